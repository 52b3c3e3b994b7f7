package app.utils.gui;

/**
 * The sizes of the loading spinner.
 */
public class LoadingIndicatorSize {

    public static final LoadingIndicatorSize Spinner16x16 = new LoadingIndicatorSize(16);
    public static final LoadingIndicatorSize Spinner32x32 = new LoadingIndicatorSize(32);

    /** Width and height in pixels. */
    final int size;

    /**
     * Package-private, so callers outside the package can use only the listed sizes.
     */
    LoadingIndicatorSize(int size) {
        this.size = size;
    }

    /** The size as it appears in the spinner file names, e.g. "16x16". */
    public String getSizeString() {
        // For example, a size of 32 gives "32x32".
        return size + "x" + size;
    }
}
