package t3.utils.swt;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WeightedSashForm;

/**
 * A {@link WeightedSashForm} under another name.
 */
public class SplitPane extends WeightedSashForm {

    /**
     * Adds nothing to WeightedSashForm; the style reaches it unchanged.
     */
    public SplitPane(Composite parent, int style) {
        super(parent, style);
    }
}
