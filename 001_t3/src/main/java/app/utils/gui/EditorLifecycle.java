/*
 * Declares the reset, modified and valid checks that an editor offers.
 */
package app.utils.gui;

public interface EditorLifecycle {
    public void reset();

    public boolean isModified();

    public boolean isValid();
}
