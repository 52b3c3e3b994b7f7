/*
 * Emits a new ObjectId call built from the id's 24-character hex string, which that constructor
 * accepts, and registers the ObjectId import so the generated source compiles.
 */
package t3.utils.mongoshell;

import org.bson.types.ObjectId;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Generates code which writes an {@link ObjectId} object.
 */
class ObjectIdWriter extends ValueWriterBase {

    final CodeGenContext context;

    ObjectIdWriter(CodeGenContext context) {
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        final ObjectId id = (ObjectId)value;
        context.addImport("org.bson.types.ObjectId");
        append(out, "new ObjectId(" + context.quote(id.toHexString()) + ")");
    }
}
