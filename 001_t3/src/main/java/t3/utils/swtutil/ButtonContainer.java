package t3.utils.swtutil;

import org.eclipse.swt.widgets.Composite;

/**
 * A row of buttons that takes its parent's colors under a theme.
 */
public class ButtonContainer extends Composite {

    /**
     * Adds nothing to Composite here; the style reaches it unchanged.
     */
    public ButtonContainer(Composite parent, int style) {
        super(parent, style);
    }
}
