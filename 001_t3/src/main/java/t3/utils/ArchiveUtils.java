package t3.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Archive file checks.
 */
public final class ArchiveUtils {

    private ArchiveUtils() {
    }

    /** Whether the file starts with the gzip magic bytes 1F 8B; false when it cannot be read. */
    public static boolean isGzipped(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            return in.read() == 0x1f && in.read() == 0x8b;
        } catch (IOException e) {
            return false;
        }
    }
}
