/*
 * Builds BSON ObjectIds from text or bytes, checking the input first so that bad input raises
 * ConversionException instead of the constructor's own error.
 */
package app.veltavio;

import org.bson.types.ObjectId;

/**
 * Targets ObjectId: 24 hex digits of text or 12 bytes.
 */
class ObjectIdConverter extends ValueConverter {

    @Override
    public Object convertString(String value) {
        if (!ObjectId.isValid(value)) {
            throw new ConversionException();
        }
        return new ObjectId(value);
    }

    @Override
    public Object convertBytes(byte[] value) {
        if (value.length != 12) {
            throw new ConversionException();
        }
        return new ObjectId(value);
    }
}
