package t3.utils.bson2;

/**
 * Applies ByteTransform after decoding and before encoding, so the text form sits on the other
 * side of the transform from the stored bytes.
 */
public class TransformingUuidCodec extends ParserUuidCodec {
    @Override
    public byte[] decode2(String data) {
        return ByteTransform.transform(super.decode2(data));
    }

    @Override
    public String encode2(byte[] buffer) {
        return super.encode2(ByteTransform.transform(buffer));
    }
}
