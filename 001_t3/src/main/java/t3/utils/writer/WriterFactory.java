/*
 * Returns a new single-line PlainWriter or a new four-space IndentedWriter on each call.
 */
package t3.utils.writer;

public class WriterFactory {
    public static TextFormatter plainWriter() {
        return new PlainWriter();
    }

    public static TextFormatter indentedWriter() {
        return new IndentedWriter();
    }
}
