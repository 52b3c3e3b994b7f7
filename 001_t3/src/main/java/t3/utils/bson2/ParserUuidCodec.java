package t3.utils.bson2;

/**
 * The hex codec with the names the parsers use: the 32 hex digits of a UUID, with or without
 * dashes, to its 16 bytes.
 */
public class ParserUuidCodec extends HexUuidCodec {

    public byte[] toBytes(String text) {
        return decode(text);
    }

    public byte[] hexToBytes(String text) {
        return decode(text);
    }
}
