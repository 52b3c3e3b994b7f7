/*
 * Emits a no-argument MinKey constructor call and registers its import. The input value is not
 * read, since the generated expression never depends on it.
 */
package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link MinKey} object.
 */
class MinKeyWriter extends ValueWriterBase {

    final CodeGenContext context;

    MinKeyWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        context.addImport("org.bson.types.MinKey");
        append(out, "new MinKey()");
    }
}
