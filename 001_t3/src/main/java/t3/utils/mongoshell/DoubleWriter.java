/*
 * Emits a Java literal for a Double. NaN and the infinities have no literal form, so they are
 * written as the matching Double constants instead.
 */
package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link Double} object.
 */
class DoubleWriter extends ValueWriterBase {

    final CodeGenContext context;

    DoubleWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final Double dbl = (Double)value;
        // Double.toString output such as "1.5E10" is already a valid Java double literal.
        if(dbl.isNaN())
            append(out, "Double.NaN");
        else if(dbl.isInfinite())
            append(out, dbl > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY");
        else
            append(out, dbl.toString());
    }
}
