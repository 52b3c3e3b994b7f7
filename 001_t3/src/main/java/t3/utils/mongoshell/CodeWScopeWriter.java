/*
 * Emits Java source that rebuilds a JavaScript-with-scope value as a new CodeWScope call,
 * accepting either a CodeWScope or a CodeWithScope. Both inputs are reduced to a code string and a
 * Document scope. The scope is then written through the inherited writeValue delegate, so nested
 * values use their own writers while imports are registered on the shared context.
 */
package t3.utils.mongoshell;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.ValueFormat;
import t3.utils.codegen.ValueCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * Generates code which writes a {@link CodeWScope} object.
 */
class CodeWScopeWriter extends ValueCodeGen {

    final CodeGenContext context;

    /**
     * @param context the code gen context for this generator
     * @param delegate the value writer for nested values
     */
    public CodeWScopeWriter(CodeGenContext context, ValueWriter delegate) {
        super(context, delegate);
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        String code;
        Document scope;
        if(value instanceof CodeWScope) {
            final CodeWScope codeWScope = (CodeWScope) value;
            code = codeWScope.getCode();
            // The CodeWScope scope is copied into a Document so both branches hand the delegate
            // the same type.
            scope = new Document(codeWScope.getScope().toMap());
        }
        else if(value instanceof CodeWithScope){
            final CodeWithScope codeWScope = (CodeWithScope) value;
            code = codeWScope.getCode();
            scope = codeWScope.getScope();
        }
        else{
            // Any other type logs a warning and returns before anything is appended.
            Logger.warn("Invalid CodeWScope serialization: " + value);
            return;
        }

        context.addImport("org.bson.types.CodeWScope");
        increaseIndent();
        append(out, "new CodeWScope(");
        increaseIndent();
        context.newLine(out);
        append(out, context.quote(code) + ",");
        context.newLine(out);
        writeValue(scope, out, format);
        decreaseIndent();
        context.newLine(out);
        append(out, ")");
        decreaseIndent();
    }
}
