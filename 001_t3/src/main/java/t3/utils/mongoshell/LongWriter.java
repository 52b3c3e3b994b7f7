/*
 * Emits a Long as a Java literal with an L suffix: 5000000000 becomes 5000000000L, which is needed
 * because values beyond the int range would not compile without it.
 */
package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link Long} object.
 */
class LongWriter extends ValueWriterBase {

    final CodeGenContext context;

    LongWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final Long lng = (Long)value;
        append(out, lng.toString() + "L");
    }
}
