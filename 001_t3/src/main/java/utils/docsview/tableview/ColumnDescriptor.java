package utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.docsview.PathElement;
import app.utils.document.RootDocument;
import app.utils.document.FieldType;

/**
 * What a column is: the path of its field below the rows' documents, and the type of the values
 * found there.
 */
public final class ColumnDescriptor {

    /**
     * The path of a column: one element per level, each with its name and the type found at it.
     */
    public static final class Path {

        private final List<PathElement> elements;

        Path(List<PathElement> elements) {
            // Copied, then wrapped, so later changes to the caller's list do not show and callers
            // cannot modify it.
            this.elements = Collections.unmodifiableList(new ArrayList<>(elements));
        }

        public List<PathElement> getElements() {
            return elements;
        }

        @Override
        public String toString() {
            // Names are joined with dots, e.g. address and city give "address.city"; an empty path
            // gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (PathElement e : elements) {
                if (sb.length() > 0) {
                    sb.append('.');
                }
                sb.append(e.getName());
            }
            return sb.toString();
        }
    }

    private final Path path;
    private final FieldType fieldType;

    public ColumnDescriptor(List<PathElement> elements, FieldType fieldType) {
        this.path = new Path(elements);
        this.fieldType = fieldType;
    }

    public Path getPath() {
        return path;
    }

    /** The type of the column's values; for a column of mixed types, the first type seen. */
    public FieldType getFieldType() {
        return fieldType;
    }

    /** The top-level _id column of documents. */
    public boolean isIdColumn() {
        // Only a one-element path counts; a nested _id such as a._id is not the id column.
        return path.getElements().size() == 1 && RootDocument.ID_FIELD.equals(path.getElements().get(0).getName());
    }
}
