package t3.eldanex.quickstart;

import org.eclipse.swt.widgets.Composite;

import t3.utils.al.tabs.ComposablePanel;

/**
 * Base class for welcome tabs; subclasses may override onShown.
 */
public abstract class AbstractWelcomeTab extends ComposablePanel {

    protected AbstractWelcomeTab(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public boolean setFocus() {
        // Always reports success, whatever the superclass returned.
        super.setFocus();
        return true;
    }
    
    /**
     * Feature specific actions to be carried out when welcome tab is shown
     */
    public void onShown() {
        // default: do nothing
    }
}
