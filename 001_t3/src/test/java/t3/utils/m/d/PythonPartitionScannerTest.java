/*
 * Checks that PythonPartitionScanner, run by a JFace FastPartitioner, gives a quoted string, a
 * hash comment and plain code three different content types. The partitioner is connected to the
 * document before any offset is queried.
 */
package t3.utils.m.d;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.junit.jupiter.api.Test;

class PythonPartitionScannerTest {

    @Test
    void splitsPythonIntoStringAndCommentPartitions() {
        // The # inside 'a#b' must stay string content, while the # after the string starts a
        // comment that runs to the end of the line.
        String text = "x = 'a#b'  # note\ny = 1";
        IDocument doc = new Document(text);
        FastPartitioner partitioner = new FastPartitioner(new PythonPartitionScanner(), PythonPartitionScanner.PARTITION_TYPES);
        partitioner.connect(doc);
        doc.setDocumentPartitioner(partitioner);
        assertEquals(PythonPartitionScanner.STRING_CLOSED, partitioner.getContentType(text.indexOf("#b")));
        assertEquals(PythonPartitionScanner.SINGLELINE_COMMENT, partitioner.getContentType(text.indexOf("note")));
        // The second line, after the comment's newline, falls back to the default content type.
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, partitioner.getContentType(text.indexOf("y =")));
    }
}
