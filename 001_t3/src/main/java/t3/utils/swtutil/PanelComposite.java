package t3.utils.swtutil;

import org.eclipse.swt.widgets.Composite;

/**
 * A plain panel of a tab body.
 */
public class PanelComposite extends Composite {

    /**
     * Adds nothing to Composite here; the style reaches it unchanged.
     */
    public PanelComposite(Composite parent, int style) {
        super(parent, style);
    }
}
