/*
 * Reads an InputStream in chunks of at most 1024 bytes, keeping one chunk read ahead: the
 * constructor fills it, next returns it and reads the following one, and an empty chunk marks the
 * end of the stream.
 */
package t3.common.lic2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

// Iterates over the stream in chunks of up to 1024 bytes
class ByteIterator implements Iterator<byte[]> {

    private final InputStream inputStream;
    byte[] next = null;

    public ByteIterator(final InputStream inputStream) {
        this.inputStream = inputStream;
        advance();
    }

    public boolean hasNext() {
        return next.length > 0;

    }

    @Override
    public byte[] next() {
        byte[] prev = next;
        advance();
        return prev;
    }

    private void advance() {
        try {
            next = inputStream.readNBytes(1024);
        } catch (IOException ex) {
            throw new RuntimeException();
        }
    }
}
