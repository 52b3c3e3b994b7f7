package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.codegen.ContainerCodeGen;
import t3.utils.values.containers.ContainerAdapter;
import t3.utils.bson2.containers.ContainerSpec;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * Generates code which writes an array object, using a {@link ContainerAdapter} to abstract the instance to write
 */
class ArrayWriter extends ContainerCodeGen {

    final CodeGenContext context;

    /**
     * @param context the code gen context for this generator
     * @param delegate the value writer for nested values
     * @param adapter the adapter for abstracting the instance to write
     */
    public ArrayWriter(CodeGenContext context, ValueWriter delegate, ContainerAdapter adapter) {
        super(context, delegate, adapter);
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final ContainerSpec code = adapt(value);
        context.addImport("java.util.Arrays");

        // An empty list comes out as "Arrays.asList()" on one line; each indent below depends on
        // the same size check.
        if(code.size() > 0)
            increaseIndent();
        append(out, "Arrays.asList(");
        if(code.size() > 0){
            increaseIndent();
            context.newLine(out);
        }

        int i = 0;
        for (Object item : code) {
            writeValue(item, out, format);
            // Commas go only between items, so the last item is never followed by a comma.
            if(++i < code.size()) {
                append(out, ",");
                context.newLine(out);
            }
        }
        if(code.size() > 0){
            // Unindent before the final newline so the closing parenthesis lines up with the
            // opening call.
            decreaseIndent();
            context.newLine(out);
        }
        append(out, ")");
        if(code.size() > 0)
            decreaseIndent();
    }
}
