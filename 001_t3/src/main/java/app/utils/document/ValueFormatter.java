package app.utils.document;

/**
 * A field adapter giving the text a field's value is shown as, in place of the default rendering.
 */
@FunctionalInterface
public interface ValueFormatter {

    /**
     * The returned text is shown in place of the field's default rendering.
     */
    String format();
}
