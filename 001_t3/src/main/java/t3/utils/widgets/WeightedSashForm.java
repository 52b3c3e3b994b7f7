package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * A SashForm whose weights can be saved and restored (see SwtHelper.restoreSashWeights).
 */
public class WeightedSashForm extends SashForm {

    /**
     * Adds nothing to SashForm; helpers such as SashWeightsDisposeListener take this type.
     */
    public WeightedSashForm(Composite parent, int style) {
        super(parent, style);
    }
}
