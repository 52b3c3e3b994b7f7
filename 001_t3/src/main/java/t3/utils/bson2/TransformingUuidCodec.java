/*
 * Applies ByteTransform to the parser codec's bytes, after decoding and before encoding.
 */
package t3.utils.bson2;

public class TransformingUuidCodec extends ParserUuidCodec {
    @Override
    public byte[] decode(String data) {
        return ByteTransform.transform(super.decode(data));
    }

    @Override
    public String encode(byte[] buffer) {
        return super.encode(ByteTransform.transform(buffer));
    }
}
