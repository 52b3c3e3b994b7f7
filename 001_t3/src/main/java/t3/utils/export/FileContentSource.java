package t3.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;

import t3.utils.TextUtils;

/**
 * Source data from a file in the disk
 */
public class FileContentSource implements ContentSource {
    /**
     * Path to the input file
     */
    private final String filePath;

    /**
     * Instanciates a new content source for files
     * @param FilePath File to read
     */
    public FileContentSource(String FilePath) {
        this.filePath = FilePath;
    }

    /**
     * Opens a reader for the file
     * @return Reader to read the file
     */
    @Override
    public Reader openReader() throws IOException {
        // Each call opens a new stream, and the returned reader belongs to the caller, who closes
        // it.
        return TextUtils.createReader((new FileInputStream(filePath)), false);
    }

    /**
     * Gets the length of the file
     * @return Length of the file
     */
    @Override
    public long getLength() {
        // The length is in bytes, and it is 0 when the file does not exist.
        return new File(filePath).length();
    }
}
