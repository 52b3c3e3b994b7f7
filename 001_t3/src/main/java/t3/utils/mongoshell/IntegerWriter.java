/*
 * Emits an Integer as its decimal text, which is already a valid Java int literal, so no import or
 * suffix is needed.
 */
package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes an {@link Integer} object.
 */
class IntegerWriter extends ValueWriterBase {

    final CodeGenContext context;

    IntegerWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final Integer i = (Integer)value;
        append(out, i.toString());
    }
}
