package t3.utils.mongo.schema;

/**
 * Where in a query document the cursor is: the dotted path of the enclosing object ("" at the top
 * level) and whether a key or a value is being typed.
 */
public class CompletionContext {

    private final String path;
    private final boolean key;

    /**
     * key is true while a key is typed and false while a value is typed.
     */
    public CompletionContext(String path, boolean key) {
        this.path = path;
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public boolean isKey() {
        return key;
    }
}
