/*
 * Callback that erases a temporary decrypted key file; close may throw IOException.
 */
package t3.utils.shell;

import java.io.IOException;

interface KeyFileCloser {
    void close() throws IOException;
}
