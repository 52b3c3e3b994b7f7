package t3.utils.appprops;

import java.io.IOException;

/**
 * Where a property store keeps its bytes.
 */
public interface ByteStorage {

    void write(byte[] bytes) throws IOException;

    /**
     * PropertyStore treats an empty array as an empty store, and an IOException as nothing stored
     * yet.
     */
    byte[] readBytes() throws IOException;
}
