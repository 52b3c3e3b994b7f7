package t3.store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import t3.utils.AppPaths;

/**
 * Data the application keeps for itself under an id, in a file of the user's dot directory that
 * is replaced as a whole on every write.
 */
public class TrustedDataStore {

    private final Path file;

    public TrustedDataStore(String id) {
        this.file = AppPaths.resolveInDotDirectory(id + ".store");
    }

    public synchronized void write(byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(tmp, bytes);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /** The stored bytes; an empty array when nothing was stored yet. */
    public synchronized byte[] read() throws IOException {
        return Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
    }
}
