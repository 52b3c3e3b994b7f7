package t3.utils.mongoshell;

import java.util.Map;

import t3.utils.ValueFormat;
import t3.utils.codegen.ValueCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * Generates code which writes an entry of a Map object.
 */
class MapEntryWriter extends ValueCodeGen {

    final CodeGenContext context;

    /**
     * @param context the code gen context for this generator
     * @param delegate the value writer for nested values
     */
    public MapEntryWriter(CodeGenContext context, ValueWriter delegate) {
        super(context, delegate);
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final Map.Entry entry = (Map.Entry)value;
        // The key is cast to String, so a map with any other key type fails here with
        // ClassCastException.
        append(out, context.quote((String)entry.getKey()));
        append(out, ", ");
        writeValue(entry.getValue(), out, format);
    }
}
