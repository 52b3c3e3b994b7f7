package app.utils.gui;

/**
 * Called when the text of a {@link HintTextBox} changes.
 */
public interface TextChangeListener {
    /**
     * Takes no argument; the text is read from the box itself.
     */
    void textChanged();
}
