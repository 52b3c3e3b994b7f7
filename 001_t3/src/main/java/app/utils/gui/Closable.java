package app.utils.gui;

/**
 * A tab content that may refuse to be closed, e.g. while it holds unsaved changes.
 */
public interface Closable {

    /**
     * Whether the content may be closed now; with prompt set the user may be asked first.
     */
    default boolean canClose(boolean prompt) {
        // By default a content may always be closed, without asking.
        return true;
    }

    /**
     * Whether the content agrees to be closed: always when unsaved changes are to be ignored, else as
     * {@link #canClose(boolean)} decides after asking the user. The caller disposes the tab.
     */
    default boolean tryClose(boolean ignoreUnsaved) {
        // With ignoreUnsaved set, canClose is never called, so the user is not asked.
        return ignoreUnsaved || canClose(true);
    }
}
