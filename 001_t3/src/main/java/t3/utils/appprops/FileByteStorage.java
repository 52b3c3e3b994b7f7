package t3.utils.appprops;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;

/**
 * {@link ByteStorage} implementation that persists data as is in a file.
 */
public class FileByteStorage implements ByteStorage {

    private final File file;

    /**
     * Creates a {@link FileByteStorage} with a specified file.
     *
     * @param file file where data will be persisted.
     */
    public FileByteStorage(File file) {
        this.file = file;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        writeAtomically(file, bytes);
    }

    private static void writeAtomically(File file, byte[] bytes) throws IOException {

        // The temp file is in the system temp directory, which may be on another file system than
        // the target.
        Path tmpFile = Files.createTempFile("t3", "buffer");
        Files.write(tmpFile, bytes);

        try {
            // With ATOMIC_MOVE, readers see either the old file or the complete new one.
            Files.move(tmpFile, file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // if the atomic move is not supported
            Files.move(tmpFile, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public byte[] readBytes() throws IOException {
        // Reads the whole file into memory; a missing file throws IOException.
        return FileUtils.readFileToByteArray(file);
    }
}
