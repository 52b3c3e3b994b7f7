package t3.utils.export.formatoptions;

import java.io.IOException;

import t3.utils.JsonNode;

/**
 * Writes JSON documents one after another: each on its own line(s), separated by commas when the
 * options ask for them or the documents form an array, inside [ ] for an array.
 */
public class JsonStreamWriter {

    private final JsonFormatOptions options;
    private final TextSink sink;
    /**
     * Decides whether the opening bracket or a separator comes before the next document.
     */
    private boolean first = true;

    public JsonStreamWriter(JsonFormatOptions options, TextSink sink) {
        this.options = options;
        this.sink = sink;
    }

    public void write(JsonNode node) throws IOException {
        if (first) {
            if (options.exportAsArray) {
                sink.write("[");
                sink.newline();
            }
        } else {
            // The comma ends the previous document's line before the newline. Two documents in an
            // array give "[", doc1 ",", doc2, then "]" from finish.
            if (options.exportAsArray || options.commasBetweenDocuments) {
                sink.write(",");
            }
            sink.newline();
        }
        sink.write(node.text);
        first = false;
    }

    /**
     * Ends the last line, and closes the array (an empty one when nothing was written).
     */
    public void finish() throws IOException {
        if (options.exportAsArray) {
            // With nothing written, the output is "[]" followed by a newline.
            if (first) {
                sink.write("[");
            } else {
                sink.newline();
            }
            sink.write("]");
            sink.newline();
        } else if (!first) {
            sink.newline();
        }
    }
}
