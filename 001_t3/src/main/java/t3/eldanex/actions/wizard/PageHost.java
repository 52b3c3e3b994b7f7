package t3.eldanex.actions.wizard;

/**
 * The dialog that holds a wizard page; a page tells it when its input changed, so the dialog can
 * update its buttons.
 */
public interface PageHost {

    /**
     * Call this after the page's input has changed. The dialog reads the input back at once and
     * uses it to recheck Next and Back.
     */
    void pageChanged();
}
