package t3.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An editor tab whose content is a script kept in a file: it loads, serializes and writes its
 * text and tracks its file and whether it has unsaved changes.
 */
public interface ReportModel {

    DocumentType getDocumentType();

    /** The file the script was loaded from or saved to; null when there is none. */
    String getFilePath();

    void setFilePath(String path);

    /** The name of the script's file, or "untitled". */
    default String getFileName() {
        String path = getFilePath();
        // Only the last path element is kept, so "/a/b/q.js" gives "q.js".
        return path == null ? "untitled" : new File(path).getName();
    }

    /** Whether the script has changes that are not saved. */
    boolean isDirty();

    void setDirty(boolean dirty);

    /** Whether the script was saved to its file, so saving again needs no file choice. */
    boolean isSavedToFile();

    void setSavedToFile(boolean saved);

    /** Whether the tab still exists, so its content can be saved. */
    boolean isAlive();

    /** Whether the content can be saved: the tab still exists. */
    default boolean canSave() {
        // The default looks only at the tab's existence, not at dirtiness or a file path.
        return isAlive();
    }

    /** The script's text. */
    String serialize() throws Exception;

    /** Writes the text to the file; false when the tab is gone. */
    boolean writeFile(String path, String text) throws Exception;

    /** Shows the script from the file with the given text; false when the tab is gone. */
    boolean loadScript(String path, String text) throws Exception;

    /** Reads the file as UTF-8 and shows its script. */
    default boolean loadScript(String path) throws Exception {
        // The whole file is read at once, and malformed UTF-8 becomes replacement characters
        // rather than an error. Read failures are thrown to the caller.
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return loadScript(path, text);
    }

    /** Notes that the file was opened, e.g. for the list of recent files. */
    void logOpenedFile(String path);

    void reportError(String message, Exception e);

    /** Same as {@link #reportError(String, Exception)}. */
    default void showError(String message, Exception e) {
        reportError(message, e);
    }

    /** Same as {@link #logOpenedFile(String)}. */
    default void addRecentFile(String path) {
        logOpenedFile(path);
    }
}
