package t3.utils.bson2;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

public class HexUuidCodec extends UuidCodec {
    @Override
    public byte[] decode(String data) {
        // Anything other than hex digits, such as dashes or braces, is stripped before the length
        // check, so any separators are accepted.
        data = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");

        // Exactly 32 hex digits, that is 16 bytes, are required.
        if (data.length() != 32)
            throw new IllegalArgumentException("data");

        byte[] buffer = BaseEncoding.base16().decode(data);
        return buffer;
    }

    @Override
    public String generateId() {
        UUID uuid;

        uuid = UUID.randomUUID();
        // Matches what decode accepts: 32 upper-case hex digits with no dashes.
        return uuid.toString().replace("-", "").toUpperCase();
    }

    @Override
    public String validationMessage(String data) {
        String message;
        int count;

        // Counts digits the same way decode does, so the reported count is the length that failed
        // the check.
        data = data.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
        count = data.length();

        message = String.format("Expected 32 valid characters, detected %d.", count);

        return message;
    }

    @Override
    public String encode(byte[] buffer) {
        return BaseEncoding.base16().encode(buffer);
    }


}
