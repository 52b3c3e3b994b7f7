package app.utils.document;

import java.util.Comparator;

/**
 * Orders fields by name, ignoring case first; names that are whole numbers (array indexes) come
 * first and in numeric order.
 */
public class FieldComparator implements Comparator<DocumentField> {

    @Override
    public int compare(DocumentField a, DocumentField b) {
        // A null name sorts as the empty string, i.e. before every other non-index name.
        String n1 = a.getName() == null ? "" : a.getName();
        String n2 = b.getName() == null ? "" : b.getName();
        boolean num1 = isIndex(n1), num2 = isIndex(n2);
        if (num1 && num2) {
            // Comparing length first gives numeric order without parsing, so "9" sorts before "10"
            // and no name is too long to compare. Equal lengths compare as text.
            int c = Integer.compare(n1.length(), n2.length());
            return c != 0 ? c : n1.compareTo(n2);
        }
        if (num1) return -1;
        if (num2) return 1;
        int c = n1.compareToIgnoreCase(n2);
        // Names differing only in case still get a fixed order, e.g. "A" before "a", so distinct
        // names never compare equal.
        return c != 0 ? c : n1.compareTo(n2);
    }

    private static boolean isIndex(String name) {
        if (name.isEmpty()) return false;
        for (int i = 0; i < name.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits.
            if (!Character.isDigit(name.charAt(i))) return false;
        }
        return true;
    }
}
