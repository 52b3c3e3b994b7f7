/*
 * Checks that the file-system helper from AppContext creates a directory two levels below a fresh
 * temporary folder and returns the very path it was given.
 */
package t3.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppContextTest {

    @Test
    void ensureDirectoryCreatesMissingParents(@TempDir Path temp) throws Exception {
        Path dir = temp.resolve("a").resolve("b");
        assertEquals(dir, AppContext.fileSystem().ensureDirectory(dir));
        assertTrue(Files.isDirectory(dir));
    }
}
