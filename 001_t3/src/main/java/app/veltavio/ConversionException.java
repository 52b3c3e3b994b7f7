package app.veltavio;

/**
 * Thrown when a SQL value cannot be converted to the wanted MongoDB type.
 */
public class ConversionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Without a message, as the converters throw it.
     */
    public ConversionException() {
    }

    public ConversionException(String message) {
        super(message);
    }
}
