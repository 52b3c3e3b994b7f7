package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An ARRAY field whose value is an ArrayList of element fields. Elements are named by their index
 * ("0", "1", ...) and have this array as their container.
 */
public class ArrayValue extends CompositeField {

    public ArrayValue(String name) {
        super(name, FieldType.ARRAY);
        // getElements casts value to a List, so the list must be created here.
        this.value = new ArrayList();
    }

    public ArrayValue(DocumentField parent, String name) {
        super(parent, name, FieldType.ARRAY);
        this.value = new ArrayList();
    }

    /**
     * copy constructor; the copy shares the element list with the original
     */
    public ArrayValue(ArrayValue other) {
        super(other);
    }

    public List getElements() {
        return (List) value;
    }

    public List getItems() {
        return getElements();
    }

    public int size() {
        return getElements().size();
    }

    public void addElement(DocumentField element) {
        // Appending goes through insertElement so that the new element gets its links and its
        // index name.
        insertElement(getElements().size(), element);
    }

    /**
     * Inserts an element at the index and renumbers the elements from there on.
     */
    public void insertElement(int index, DocumentField element) {
        // All three links are set even when the element came from another array; it is not removed
        // from there.
        element.parent = this;
        element.root = this.root;
        element.container = this;
        getElements().add(index, element);
        // Inserting at 1 into elements "0" and "1" names the new one "1" and renames the shifted
        // one "2".
        renumber(index);
    }

    public boolean removeElement(DocumentField element) {
        // The search is by identity, so an equal but distinct field is not found and false is
        // returned.
        int index = indexOf(element);
        if (index < 0) return false;
        getElements().remove(index);
        renumber(index);
        return true;
    }

    /**
     * The element whose position is the given index text, or null if the text is no index of this array.
     */
    public DocumentField getElementByIndex(String index) {
        try {
            // "x" gives null, and so does "5" in an array of three elements.
            return getElement(Integer.parseInt(index));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public DocumentField getElement(int index) {
        List l = getElements();
        if (index < 0 || index >= l.size()) return null;
        return (DocumentField) l.get(index);
    }

    public DocumentField getFirst() {
        return getElement(0);
    }

    public DocumentField getLast() {
        // For an empty array this is getElement(-1), which returns null.
        return getElement(size() - 1);
    }

    /**
     * Removes the element at the index; the names of the elements after it stay as they were
     * until reindexElements runs.
     */
    public DocumentField removeAt(int index) {
        // Unlike getElement, an index outside the list throws IndexOutOfBoundsException, so
        // removeLast on an empty array throws too.
        return (DocumentField) getElements().remove(index);
    }

    public DocumentField removeFirst() {
        return removeAt(0);
    }

    public DocumentField removeLast() {
        return removeAt(size() - 1);
    }

    /**
     * Names every element by its position.
     */
    public void reindexElements() {
        renumber(0);
    }

    /**
     * True when the array is not empty and all its elements are objects.
     */
    public boolean isDocumentArray() {
        if (getElements().isEmpty()) return false;
        for (Object o : getElements()) {
            // Only CollectionItem elements count as objects.
            if (!(o instanceof CollectionItem)) return false;
        }
        return true;
    }

    public int indexOf(DocumentField element) {
        List l = getElements();
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == element) return i;
        }
        return -1;
    }

    protected void renumber(int from) {
        List l = getElements();
        for (int i = from; i < l.size(); i++) {
            ((DocumentField) l.get(i)).setName(Integer.toString(i));
        }
    }

    @Override
    public void addField(DocumentField field) {
        addElement(field);
    }

    @Override
    public List getChildren() {
        return (List) value;
    }

    @Override
    public DocumentField getChild(String name) {
        return getElementByIndex(name);
    }

    @Override
    public boolean hasChildren() {
        return !getElements().isEmpty();
    }

    @Override
    public int childCount() {
        return getElements().size();
    }

    @Override
    public String toString() {
        int n = 0;
        for (Object o : getElements()) {
            // Ephemeral elements are not counted, so the number shown can be lower than size().
            if (!((DocumentField) o).isEphemeral()) n++;
        }
        return "[ " + n + " elements ]";
    }

    /**
     * Elements are copied recursively, and leaf values are shared.
     */
    @Override
    public DocumentField copy() {
        // The copy is a fresh array without a parent; addElement links each element copy to it.
        ArrayValue cp = new ArrayValue(name);
        for (Object c : getElements()) {
            cp.addElement(((DocumentField) c).copy());
        }
        return cp;
    }
}
