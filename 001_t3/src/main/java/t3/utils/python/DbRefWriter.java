/*
 * Writes a DBRef or a BsonDbPointer as a Python DBRef(collection, id[, database]) call, with the
 * id written through the base writer. The context's line counter decides the layout: the call
 * stays on one line unless writing the id, or starting it, moved the output to a new line.
 */
package t3.utils.python;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.ValueFormat;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codegen.ValueCodeGen;

class DbRefWriter extends ValueCodeGen {

	final PythonContext context;

	public DbRefWriter(PythonContext context, ValueWriter baseWriter) {
		super(context, baseWriter);
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Object id;
		String ref, db = null;
		if(value instanceof DBRef) {
			DBRef dbRef = (DBRef)value;
			ref = dbRef.getCollectionName();
			id = dbRef.getId();
			db = dbRef.getDatabaseName();
		} else if (value instanceof BsonDbPointer) {
			BsonDbPointer dbRef = (BsonDbPointer)value;
			ref = dbRef.getNamespace();
			// A namespace of the form "db.collection" carries the database name
			if(ref.contains(".")) {
				// Only the first dot splits the namespace, so "shop.orders.archive" gives database
				// shop and collection orders.archive. A namespace without a dot leaves db null and
				// omits the third argument.
				db = ref.substring(0, ref.indexOf('.'));
				ref = ref.substring(ref.indexOf('.') + 1);
			}
			id = dbRef.getId();
		} else {
			Logger.warn("Invalid DBRef serialization: " + value);
			return;
		}
		context.addImport("bson.dbref.DBRef");
		append(sb, "DBRef(");
		increaseIndent();
		append(sb, context.quote(ref) + ", ");
		// The current line is recorded so later steps can tell whether the id spilled onto further
		// lines.
		int lineNumber = context.getLineNumber();
		if(context.hasContent(id)) {
			context.startNewLine(sb);
		}
		writeValue(id, sb, flags);
		if(db != null) {
			append(sb, ", ");
			// Once the output has grown past the recorded line, the database name and the closing
			// parenthesis each start a new line to match the multi-line id.
			if(context.getLineNumber() > lineNumber) context.startNewLine(sb);
			append(sb, context.quote(db));
		}
		decreaseIndent();
		if(context.getLineNumber() > lineNumber) context.startNewLine(sb);
		append(sb, ")");
	}

}
