package app.utils.document;

/**
 * A document that holds a single array, for showing an array on its own as a result. The array is
 * the document's only field and is shown as the root.
 */
public class ArrayDocument extends RootDocument {

    private final ArrayValue rootField;

    public ArrayDocument(ArrayValue array) {
        // The document is named after the array, and append makes the array its only field.
        super(array.getName());
        this.rootField = array;
        append(array);
    }

    public ArrayValue getRootField() {
        return rootField;
    }
}
