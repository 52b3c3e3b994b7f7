package t3.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * File names safe for the operating system, and overwriting of files that held secrets.
 */
public final class FileNames {

    private FileNames() {
    }

    /** The characters the operating system does not allow in file names, for display. */
    public static String getReservedCharacters() {
        return PathMatcher.getReservedCharsDescription();
    }

    public static boolean containsReservedCharacter(String text) {
        return PathMatcher.containsReservedChar(text);
    }

    /** The name with every reserved character replaced by an underscore. */
    public static String sanitize(String name) {
        return PathMatcher.replaceReservedChars(name, "_");
    }

    public static String toSafeFileName(String name) {
        return sanitize(name);
    }

    /** Overwrites the whole content of the channel with zeros and forces it to disk. */
    public static void overwrite(SeekableByteChannel channel) throws IOException {
        long size = channel.size();
        // Start at the beginning, whatever position the channel had.
        channel.position(0);
        ByteBuffer zeros = ByteBuffer.allocate(8192);
        long written = 0;
        while (written < size) {
            zeros.clear();
            // The last chunk is cut to the bytes left, so the file never grows; e.g. 10000 bytes
            // are written as 8192, then 1808.
            zeros.limit((int) Math.min(zeros.capacity(), size - written));
            written += channel.write(zeros);
        }
        // Only a FileChannel can be forced; true also flushes the file's metadata.
        if (channel instanceof FileChannel) {
            ((FileChannel) channel).force(true);
        }
    }

    /** Overwrites the content of the file with zeros; the file stays in place. */
    public static void wipe(Path path) throws IOException {
        // WRITE without TRUNCATE_EXISTING keeps the size, so the old bytes are overwritten.
        // Without CREATE, a missing file throws.
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE)) {
            overwrite(channel);
        }
    }
}
