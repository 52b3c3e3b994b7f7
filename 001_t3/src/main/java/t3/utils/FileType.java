package t3.utils;

/**
 * A kind of file offered in open and save dialogs: its name and its extension patterns.
 */
public class FileType {

    public static final FileType JAVASCRIPT = new FileType("JavaScript", "*.js");
    public static final FileType SQL = new FileType("SQL", "*.sql");
    public static final FileType ALL = new FileType("All files", "*.*");

    private final String name;
    private final String[] extensions;

    public FileType(String name, String... extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    /** Patterns such as "*.js". */
    public String[] getExtensions() {
        // A copy, so shared constants such as ALL cannot be changed through the returned array.
        return extensions.clone();
    }
}
