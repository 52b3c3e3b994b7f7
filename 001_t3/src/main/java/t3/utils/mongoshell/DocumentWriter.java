package t3.utils.mongoshell;

import t3.utils.ValueFormat;
import t3.utils.codegen.ContainerCodeGen;
import t3.utils.values.containers.ContainerAdapter;
import t3.utils.bson2.containers.ContainerSpec;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * Generates code which writes a generic "document" object, i.e. an object with fields to be
 * written as a child document, using a {@link ContainerAdapter}.
 */
class DocumentWriter extends ContainerCodeGen {

    final CodeGenContext context;

    /**
     * @param context the code gen context for this generator
     * @param delegate the value writer for nested values
     * @param adapter the adapter for abstracting the instance to write
     */
    public DocumentWriter(CodeGenContext context, ValueWriter delegate, ContainerAdapter adapter) {
        super(context, delegate, adapter);
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final ContainerSpec code = adapt(value);

        context.addImport("com.mongodb.BasicDBObject");
        // An empty container stays on one line as "new BasicDBObject()" with no indent change; the
        // size checks further down have to agree with this one.
        if(code.size() > 0)
            increaseIndent();
        append(out, "new BasicDBObject()");
        if(code.size() > 0)
            increaseIndent();

        for (Object entry : code) {
            context.newLine(out);
            append(out, ".append(");
            // The line count is recorded before the entry is written, so it can tell whether the
            // value ran onto several lines.
            final int d = context.lineCount();
            writeValue(entry, out, format);
            // break before the closing parenthesis if the value spanned multiple lines
            if(context.lineCount() > d)
                context.newLine(out);
            append(out, ")");
        }
        // Unindent only when both indents above ran, so the depth stays balanced.
        if(code.size() > 0) {
            decreaseIndent();
            decreaseIndent();
        }
    }
}
