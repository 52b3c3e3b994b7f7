package t3.utils;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Paths typed by the user.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** Whether a file or directory exists at the path; false for text that is no path. */
    public static boolean exists(String path) {
        try {
            // Paths.get throws InvalidPathException for text that is no path, e.g. text with a NUL
            // character; that reads as false.
            return path != null && !path.trim().isEmpty() && Files.exists(Paths.get(path.trim()));
        } catch (InvalidPathException e) {
            return false;
        }
    }

    public static boolean exists(Path path) {
        return path != null && Files.exists(path);
    }

    /** The path trimmed, with a leading "~" as the user's home, and "." and ".." resolved. */
    public static String normalizePath(String path) {
        String p = path.trim();
        // Only "~" alone or before a separator is expanded; "~user" is left as is. E.g. "~/a/../b"
        // becomes the home directory plus "/b".
        if (p.equals("~") || p.startsWith("~/") || p.startsWith("~\\")) {
            p = System.getProperty("user.home") + p.substring(1);
        }
        // normalize works on the text only, without following links, and relative paths stay
        // relative. path must not be null.
        return Paths.get(p).normalize().toString();
    }

    /** Asks before a file that exists is overwritten; true when it may be written. */
    public static boolean confirmOverwrite(Shell shell, String file) {
        // Text that is no path throws InvalidPathException here.
        Path path = Paths.get(file);
        if (!Files.exists(path)) {
            return true;
        }
        return MessageDialog.openQuestion(shell, "File exists",
                "The file '" + path.getFileName() + "' already exists.\n\nDo you want to overwrite it?");
    }
}
