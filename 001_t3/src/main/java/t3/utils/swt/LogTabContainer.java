package t3.utils.swt;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.TabContainer;

/**
 * The {@link TabContainer} holding log views.
 */
public class LogTabContainer extends TabContainer {

    /**
     * Both arguments reach TabContainer unchanged; nothing here is specific to logs.
     */
    public LogTabContainer(Composite parent, boolean hasTopBorder) {
        super(parent, hasTopBorder);
    }
}
