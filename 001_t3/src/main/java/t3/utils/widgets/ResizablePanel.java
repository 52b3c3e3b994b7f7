package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * A {@link WeightedSashForm} under another name.
 */
public class ResizablePanel extends WeightedSashForm {

    /**
     * Adds nothing to WeightedSashForm, so its weights are saved and restored the same way.
     */
    public ResizablePanel(Composite parent, int style) {
        super(parent, style);
    }
}
