/*
 * Writes an ObjectId as ObjectId("...") holding its quoted 24-character hex string, and adds the
 * bson.objectid import.
 */
package t3.utils.python;

import org.bson.types.ObjectId;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class ObjectIdWriter extends ValueWriterBase {

	final PythonContext context;

	ObjectIdWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		ObjectId oid = (ObjectId)value;
		context.addImport("bson.objectid.ObjectId");
		append(sb, "ObjectId(" + context.quote(oid.toHexString()) + ")");
	}

}
