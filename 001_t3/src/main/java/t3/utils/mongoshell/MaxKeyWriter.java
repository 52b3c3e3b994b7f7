/*
 * Emits a no-argument MaxKey constructor call and registers its import. The input value is not
 * read, since the generated expression never depends on it.
 */
package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link MaxKey} object.
 */
class MaxKeyWriter extends ValueWriterBase {

    final CodeGenContext context;

    MaxKeyWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        context.addImport("org.bson.types.MaxKey");
        append(out, "new MaxKey()");
    }
}
