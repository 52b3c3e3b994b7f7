/*
 * Contract for a UUID text format: convert text to and from bytes, generate ids, and explain
 * rejected input.
 */
package t3.utils.bson2;

public abstract class UuidCodec {
    public abstract byte[] decode(String data);

    public abstract String generateId();

    public abstract String validationMessage(String data);

    public abstract String encode(byte[] buffer);

}
