/*
 * Turns numbers, text, byte arrays and decimals into a Boolean by a truthiness rule, passing each
 * through convertBoolean; date and JSON inputs are not overridden, so the base class rejects them.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

class BooleanConverter extends ValueConverter {

    @Override
    public Object convertBoolean(Boolean value) {
        // A Boolean is returned as it is, null included; the other methods here never pass null
        // in.
        return value;
    }

    @Override
    public Object convertDouble(Double value) {
        // Null and zero give false; any other value gives true.
        return convertBoolean(value != null && value != 0);
    }

    @Override
    public Object convertInteger(Integer value) {
        return convertBoolean(value != null && value != 0);
    }

    @Override
    public Object convertLong(Long value) {
        return convertBoolean(value != null && value != 0);
    }

    @Override
    public Object convertString(String value) {
        // Whitespace-only text counts as false, but any other text, even "0" or "false", is true.
        return convertBoolean(!Strings.nullToEmpty(value).trim().isEmpty());
    }

    @Override
    public Object convertBytes(byte[] value) {
        return convertBoolean(value != null && value.length > 0);
    }

    @Override
    public Object convertDecimal(BigDecimal value) {
        return convertBoolean(value != null && value.signum() != 0);
    }

}
