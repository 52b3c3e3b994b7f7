/*
 * Emits Java source that rebuilds a database reference as a BasicDBObject with chained $db, $ref
 * and $id appends, accepting a DBRef or a BsonDbPointer. Both inputs are reduced to a collection,
 * an optional database and an id. The id goes through the delegate writeValue, so any id type is
 * rendered by its own writer.
 */
package t3.utils.mongoshell;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.ValueFormat;
import t3.utils.codegen.ValueCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * Generates code which writes a {@link DBRef} object.
 */
class DbRefWriter extends ValueCodeGen {

    final CodeGenContext context;

    /**
     * @param context the code gen context for this generator
     * @param delegate the value writer for nested values
     */
    public DbRefWriter(CodeGenContext context, ValueWriter delegate) {
        super(context, delegate);
        this.context = context;
    }

    @Override
    public void write(Object value, StringBuilder out, ValueFormat format) {
        String collection, db = null;
        Object id;

        if(value instanceof DBRef) {
            final DBRef dbRef = (DBRef) value;
            collection = dbRef.getCollectionName();
            id = dbRef.getId();
            db = dbRef.getDatabaseName();
        }
        else if(value instanceof BsonDbPointer) {
            final BsonDbPointer dbPointer = (BsonDbPointer) value;
            String ns = dbPointer.getNamespace();
            // The namespace is split at its first dot, so "shop.orders.eu" gives database "shop"
            // and collection "orders.eu". With no dot, the whole string becomes the collection and
            // no $db line is written.
            if(ns.contains(".")) {
                db = ns.substring(0, ns.indexOf('.'));
                collection = ns.substring(ns.indexOf('.') + 1);
            }
            else
                collection = ns;
            id = dbPointer.getId();
        }
        else {
            Logger.warn("Invalid DBRef serialization: " + value);
            return;
        }

        context.addImport("com.mongodb.BasicDBObject");
        // The indent is raised twice here and lowered twice at the end, which keeps the shared
        // indent level balanced for the caller.
        increaseIndent();
        append(out, "new BasicDBObject()");
        increaseIndent();
        if(db != null){
            context.newLine(out);
            append(out, ".append(\"$db\", " + context.quote(db) + ")");
        }
        context.newLine(out);
        append(out, ".append(\"$ref\", " + context.quote(collection) + ")");
        context.newLine(out);
        append(out, ".append(\"$id\", ");
        writeValue(id, out, format);
        append(out, ")");
        decreaseIndent();
        decreaseIndent();
    }
}
