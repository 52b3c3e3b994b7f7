package t3.utils.appprops;

import java.io.IOException;

import t3.store.TrustedDataStore;

/**
 * {@link ByteStorage} implementation backed by a {@link TrustedDataStore} with the given id.
 */
public class BufferedByteStorage implements ByteStorage {


    private final TrustedDataStore buffer;

    /**
     * Reads and writes go straight to the TrustedDataStore; this class keeps no copy of its own.
     */
    public BufferedByteStorage(String id) {
        buffer = new TrustedDataStore(id);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        buffer.write(bytes);
    }

    @Override
    public byte[] readBytes() throws IOException {
        return buffer.read();
    }
}
