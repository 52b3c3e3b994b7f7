package app.veltavio;

import t3.utils.JsonUtils;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.Decimal128;


/**
 * Passes most values through unchanged; bytes, JSON and decimals are turned into
 * their BSON or plain object forms. Used for missing, undefined and unknown field types.
 */
class PassThroughConverter extends ValueConverter {

    @Override
    public Object convertString(String rawValue) {
        return rawValue;
    }

    @Override
    public Object convertBoolean(Boolean rawValue) {
        return rawValue;
    }

    @Override
    public Object convertBytes(byte[] rawValue) {
        // Null bytes give an empty Binary, not null.
        return rawValue != null ? new Binary(rawValue) : new Binary(new byte[0]);
    }

    @Override
    public Object convertDate(Date rawValue) {
        return rawValue;
    }

    @Override
    public Object convertDouble(Double rawValue) {
        return rawValue;
    }

    @Override
    public Object convertInteger(Integer rawValue) {
        return rawValue;
    }

    @Override
    public Object convertJson(JsonElement rawValue) {
        // A JSON null stays null.
        return rawValue == null ? null : JsonUtils.toPlainObject(rawValue);
    }

    @Override
    public Object convertLong(Long rawValue) {
        return rawValue;
    }

    @Override
    public Object convertDecimal(BigDecimal rawValue) {
        // Decimals are wrapped as BSON Decimal128.
        return new Decimal128(rawValue);
    }

}
