/*
 * Emits a new Symbol call wrapping the quoted text that the symbol's toString returns, and
 * registers the Symbol import so the generated source compiles.
 */
package t3.utils.mongoshell;

import org.bson.types.Symbol;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes a {@link Symbol} object.
 */
class SymbolWriter extends ValueWriterBase {

    final CodeGenContext context;

    SymbolWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final Symbol sym = (Symbol)value;
        context.addImport("org.bson.types.Symbol");
        append(out, "new Symbol(" + context.quote(sym.toString()) + ")");
    }
}
