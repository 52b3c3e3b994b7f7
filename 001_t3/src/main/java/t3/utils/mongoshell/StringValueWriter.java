/*
 * Emits a String as a Java string literal by passing it through the context's quote method; no
 * import is registered because String lives in java.lang.
 */
package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link String} object.
 */
class StringValueWriter extends ValueWriterBase {

    final CodeGenContext context;

    StringValueWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final String string = (String)value;
        append(out, context.quote(string));
    }
}
