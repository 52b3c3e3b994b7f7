package app.veltavio;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

/**
 * Targets BSON binary data: bytes are wrapped as they are, text is read as Base64.
 */
class BinaryConverter extends ValueConverter {

    @Override
    public Object convertBytes(byte[] value) {
        // Bytes are wrapped as they are, with the default binary subtype.
        return new Binary(value);
    }

    @Override
    public Object convertString(String value) {
        try {
            return new Binary(BaseEncoding.base64().decode(value));
        } catch (IllegalArgumentException ex) {
            throw new ConversionException();
        }
    }
}
