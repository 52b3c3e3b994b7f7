package app.utils.gui;

/**
 * The {@link LoadingIndicatorSize} constants under another name.
 */
public final class LoadingImage extends LoadingIndicatorSize {

    private LoadingImage() {
        // The constructor is private, so only the inherited constants are used.
        super(0);
    }
}
