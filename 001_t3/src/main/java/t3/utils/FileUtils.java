package t3.utils;

import java.nio.file.Path;
import java.util.Locale;

/**
 * File checks by name.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Whether the file name says it is gzip compressed (".gz"). */
    public static boolean isCompressed(Path path) {
        Path name = path.getFileName();
        // getFileName is null for a root path. Locale.ROOT keeps case folding independent of the
        // user's locale, so ".GZ" matches too.
        return name != null && name.toString().toLowerCase(Locale.ROOT).endsWith(".gz");
    }
}
