package utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import app.utils.docsview.PathElement;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * A column of the table view: the field found at a path below each row's document, or (for a
 * column of array values) the row's value itself.
 */
public final class DocsField {

    /** The header of the column that shows the elements of an array of plain values. */
    public static final String VALUE_COLUMN = "[value]";

    private final String name;
    private final List<String> path;
    private final SortColumn sortColumn;
    private final ColumnDescriptor meta;

    DocsField(List<String> path, FieldType type, SortColumn sortColumn) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.sortColumn = sortColumn;
        // The array-value column is named [value] whatever its path; others join the path with
        // dots, e.g. a and b give a.b.
        this.name = sortColumn == SortColumn.ArrayValue ? VALUE_COLUMN : String.join(".", path);
        List<PathElement> elements = new ArrayList<>();
        for (String element : path) {
            elements.add(new PathElement(element, null));
        }
        // Only the last element carries the type; earlier levels get null.
        if (!elements.isEmpty()) {
            PathElement last = elements.remove(elements.size() - 1);
            elements.add(new PathElement(last.getName(), type));
        }
        this.meta = new ColumnDescriptor(elements, type);
    }

    public String getName() {
        return name;
    }

    /** The field names from the row's document down to the column's field. */
    public List<String> getPathNames() {
        return path;
    }

    public ColumnDescriptor getMeta() {
        return meta;
    }

    public SortColumn getSortColumn() {
        return sortColumn;
    }

    /** The cell of the row: the field at the column's path, if the row's document has it. */
    public Optional<DocumentField> getFieldIn(DocsRow row) {
        if (row == null || row.getField() == null) {
            return Optional.empty();
        }
        DocumentField field = row.getField();
        if (sortColumn == SortColumn.ArrayValue) {
            // The array-value column shows the row's value itself, and only when it is plain;
            // objects and arrays give an empty cell.
            return isContainer(field) ? Optional.empty() : Optional.of(field);
        }
        for (String element : path) {
            // The walk stops at any non-container, so a path through a string or number yields no
            // cell.
            if (!isContainer(field)) {
                return Optional.empty();
            }
            field = field.getChild(element);
            if (field == null) {
                return Optional.empty();
            }
        }
        return Optional.of(field);
    }

    /** The cell of the row when it holds an object or an array (a value one can step into). */
    public Optional<DocumentField> findValueIn(DocsRow row) {
        // Empty for plain values as well as missing ones.
        return getFieldIn(row).filter(DocsField::isContainer);
    }

    /** The text of a cell that has no field: empty. */
    public String getTextIn(DocsRow row) {
        // A field holding null gives the text "null"; only a missing field gives empty text.
        return getFieldIn(row).map(f -> String.valueOf(f.getValue())).orElse("");
    }

    static boolean isContainer(DocumentField field) {
        FieldType type = field.getFieldType();
        return type == FieldType.OBJECT || type == FieldType.DOCUMENT || type == FieldType.ARRAY
                || type == FieldType.ARRAY_DOCUMENT || type == FieldType.COLLECTION;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DocsField)) {
            return false;
        }
        DocsField other = (DocsField) o;
        // Name and type are ignored, so columns with the same path and sort column are equal even
        // when seen with different types.
        return sortColumn == other.sortColumn && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, sortColumn);
    }

    @Override
    public String toString() {
        return name;
    }
}
