package t3.utils.swtutil;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WeightedSashForm;

/**
 * A {@link WeightedSashForm} under another name.
 */
public class SashFormPanel extends WeightedSashForm {

    /**
     * Adds nothing to WeightedSashForm; the style reaches it unchanged.
     */
    public SashFormPanel(Composite parent, int style) {
        super(parent, style);
    }
}
