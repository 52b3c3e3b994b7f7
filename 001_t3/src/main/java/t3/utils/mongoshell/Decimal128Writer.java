/*
 * Emits a Decimal128.parse call on the quoted string form of the value and registers the import,
 * so the exact decimal digits are rebuilt from text rather than from a double literal.
 */
package t3.utils.mongoshell;

import org.bson.types.Decimal128;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link Decimal128} object.
 */
class Decimal128Writer extends ValueWriterBase {

    final CodeGenContext context;

    Decimal128Writer(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final Decimal128 dec = (Decimal128)value;
        context.addImport("org.bson.types.Decimal128");
        append(out, "Decimal128.parse(" + context.quote(dec.toString()) + ")");
    }
}
