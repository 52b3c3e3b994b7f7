package utils.docsview.tableview;

import java.util.Objects;

import app.utils.document.FieldType;

/**
 * A column the user added to the table for a field the documents do not have yet.
 */
public final class ExtraColumn {

    private final String label;
    private final FieldType type;

    public ExtraColumn(String label, FieldType type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public FieldType getType() {
        return type;
    }

    /**
     * Equal when label and type both match, so one label with two types makes two distinct columns
     * in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExtraColumn)) {
            return false;
        }
        ExtraColumn other = (ExtraColumn) o;
        return Objects.equals(label, other.label) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, type);
    }
}
