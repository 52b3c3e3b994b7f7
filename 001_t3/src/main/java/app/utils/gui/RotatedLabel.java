package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * A {@link RotatedText} under another name.
 */
public class RotatedLabel extends RotatedText {

    /**
     * Passes text and angle on unchanged to RotatedText.
     */
    public RotatedLabel(Composite parent, String text, float angle) {
        super(parent, text, angle);
    }
}
