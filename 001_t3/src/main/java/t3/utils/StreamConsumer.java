package t3.utils;

import java.io.IOException;

/**
 * Reads from or writes to a stream it is given; it does not close the stream.
 */
@FunctionalInterface
public interface StreamConsumer<T> {

    /**
     * The stream stays open; closing it is left to whoever opened it.
     */
    void accept(T stream) throws IOException;
}
