/*
 * Converts each typed value to its text form for SQL output. Strings go through TextUtils.format,
 * byte arrays become Base64, dates become UTC timestamps, and every other type uses
 * TextUtils.asString.
 */
package app.veltavio;

import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import t3.utils.TextUtils;

/**
 * @see ValueConverter
 */
class SqlValueFormatter extends ValueConverter {

    @Override
    public Object convertString(String input) {
        return TextUtils.format(input);
    }

    @Override
    public Object convertBoolean(Boolean input) {
        return TextUtils.asString(input);
    }

    @Override
    public Object convertBytes(byte[] input) {
        // Standard Base64 with padding, so the bytes 1, 2, 3 become "AQID".
        return BaseEncoding.base64().encode(input);
    }

    @Override
    public Object convertDate(Date input) {
        // Formats in UTC whatever the JVM time zone is, to whole seconds. The epoch instant gives
        // "1970-01-01 00:00:00", and milliseconds are dropped.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(input.toInstant());
    }

    @Override
    public Object convertDouble(Double input) {
        return TextUtils.asString(input);
    }

    @Override
    public Object convertInteger(Integer input) {
        return TextUtils.asString(input);
    }

    @Override
    public Object convertJson(JsonElement input) {
        return TextUtils.asString(input);
    }

    @Override
    public Object convertLong(Long input) {
        return TextUtils.asString(input);
    }

    @Override
    public Object convertDecimal(BigDecimal input) {
        return TextUtils.asString(input);
    }
}
