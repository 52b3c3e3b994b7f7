/*
 * Checks that the JSON validators count the documents in a stream and keep an error when a
 * document is broken or the source fails. FileJsonValidator reads a file given by its path. Each
 * file test calls validate, then closeSource, and only then reads getDocumentCount or getError, so
 * counts and errors are checked after the source is closed.
 */
package t3.utils.jsonio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.json.DocumentParseException;

class FileJsonValidatorTest {

    @TempDir
    Path dir;

    @Test
    void countsDocumentsOfAJsonFile() throws Exception {
        // Three documents, one per line, nesting an array and an object; a count of exactly 3
        // shows that inner closing brackets do not end a document.
        Path file = Files.writeString(dir.resolve("in.json"), "{\"a\": 1}\n{\"b\": [1, 2]}\n{\"c\": {\"d\": \"x\"}}\n");
        FileJsonValidator validator = new FileJsonValidator(file.toString());
        validator.validate();
        validator.closeSource();
        assertEquals(3, validator.getDocumentCount());
    }

    @Test
    void reportsBrokenDocument() throws Exception {
        // The second document has a key with no value, so validate throws DocumentParseException,
        // and getError still holds the error after the throw.
        Path file = Files.writeString(dir.resolve("bad.json"), "{\"a\": 1}\n{\"b\": }\n");
        FileJsonValidator validator = new FileJsonValidator(file.toString());
        assertThrows(DocumentParseException.class, validator::validate);
        validator.closeSource();
        assertNotNull(validator.getError());
    }

    @Test
    void countsCodeWithoutScope() throws Exception {
        // The CodeWScope value wraps a function body with its own braces; a count of 2 shows those
        // braces neither split nor end the first document.
        Path file = Files.writeString(dir.resolve("code.json"), "{\"f\": CodeWScope(function() { return 1; }), \"g\": 2}\n{\"a\": 1}\n");
        FileJsonValidator validator = new FileJsonValidator(file.toString());
        validator.validate();
        validator.closeSource();
        assertEquals(2, validator.getDocumentCount());
    }

    @Test
    void failingSourceIsReportedAsError() {
        // The first read hands out one whole document and half of another, and every later read
        // throws; the exception escapes validate unchanged and is also kept as the error.
        // closeSource returns true without doing anything.
        JsonValidator validator = new JsonValidator() {
            private boolean first = true;

            @Override
            protected String nextChunk() {
                if (!first) {
                    throw new IllegalStateException("read failed");
                }
                first = false;
                return "{\"a\": 1}\n{\"b\": ";
            }

            @Override
            public boolean closeSource() {
                return true;
            }
        };
        assertThrows(IllegalStateException.class, validator::validate);
        assertNotNull(validator.getError());
    }
}
