/*
 * Performs double dispatch for one cell. The cell's value type selects a visit method, which reads
 * the raw value in that form and passes it to the converter chosen for the target field type. For
 * example, an INT32 cell bound for a BOOLEAN field reaches BooleanConverter.convertInteger, and 5
 * becomes true.
 */
package app.veltavio;

import t3.veltavio.schema.Value;
import t3.veltavio.schema.ValueVisitor;

class FieldValueVisitor implements ValueVisitor {

    final ValueConverter converter;
    final Value column;
    final DocumentConverter parent;

    FieldValueVisitor(DocumentConverter parent, ValueConverter converter, Value column) {
        this.parent = parent;
        this.converter = converter;
        this.column = column;
    }

    @Override
    public Object visitString() {
        return converter.convertString(column.asString());
    }

    @Override
    public Object visitBool() {
        return converter.convertBoolean(column.asBoolean());
    }

    @Override
    public Object visitBytes() {
        return converter.convertBytes(column.asBytes());
    }

    @Override
    public Object visitTimestamp() {
        // Only timestamps need the connection context, reached through the parent converter.
        return converter.convertDate(column.toDate(parent.context));
    }

    @Override
    public Object visitDouble() {
        return converter.convertDouble(column.asDouble());
    }

    @Override
    public Object visitInt32() {
        return converter.convertInteger(column.asInteger());
    }

    @Override
    public Object visitInt64() {
        return converter.convertLong(column.asLong());
    }

    @Override
    public Object visitJson() {
        return converter.convertJson(column.asJson());
    }

    @Override
    public Object visitDecimal() {
        return converter.convertDecimal(column.asBigDecimal());
    }
    
}
