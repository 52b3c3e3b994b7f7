package t3.utils.export.target;

import org.eclipse.swt.widgets.Composite;

/**
 * Connection panel of an export target; with createNow false the caller calls createContents.
 */
public class TargetConnectionPanel extends ConnectionPanel {

    public TargetConnectionPanel(Composite parent, TargetConnectionListener listener, boolean createNow) {
        // onSourceChanged answers the Connect click and onTargetChanged the Disconnect click.
        super(parent, listener::onSourceChanged, listener::onTargetChanged);
        if (createNow) {
            createContents();
        }
    }
}
