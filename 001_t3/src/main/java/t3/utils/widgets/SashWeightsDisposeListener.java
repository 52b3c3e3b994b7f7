package t3.utils.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Saves the weights of a sash form when it is disposed.
 */
class SashWeightsDisposeListener implements DisposeListener {
    final WeightedSashForm sashForm;
    final String prefix;

    SashWeightsDisposeListener(WeightedSashForm sashForm, String prefix) {
        this.sashForm = sashForm;
        this.prefix = prefix;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // The weights are read at dispose time, so the layout the user last left is the one saved.
        SwtHelper.saveSashWeights(sashForm, prefix);
    }
}
