package app.veltavio;

/**
 * Thrown when a converter has no rule for the kind of value it is given.
 */
public class UnsupportedConversionException extends ConversionException {

    private static final long serialVersionUID = 1L;

    /**
     * No message; the type alone tells it apart from a failed conversion.
     */
    public UnsupportedConversionException() {
    }
}
