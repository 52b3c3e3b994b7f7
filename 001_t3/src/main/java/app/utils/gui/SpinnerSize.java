package app.utils.gui;

/**
 * The {@link LoadingIndicatorSize} constants under another name.
 */
public final class SpinnerSize extends LoadingIndicatorSize {

    /**
     * Private, so the class serves only for its inherited constants.
     */
    private SpinnerSize() {
        super(0);
    }
}
