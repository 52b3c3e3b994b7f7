/*
 * Base for panels that each add themselves as a tab in a TabContainer. The constructor lays out
 * the panel, creates a tab item without a close button that holds it, and titles the tab from
 * getTabTitle.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.al.tabs.ComposablePanel;

public abstract class TabPanel extends ComposablePanel {

    protected CTabItem tabItem;

    public TabPanel(TabContainer parent) {
        super(parent, SWT.NONE);

        setLayout(LayoutBuilder.create()
                .spacing(5, 5)
                .margins(0, 0)
                .build());

        setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .build());

        tabItem = SwtHelper.createTabItem(parent, SWT.NONE);
        tabItem.setShowClose(false);
        tabItem.setControl(this);
        // getTabTitle runs inside this constructor, before a subclass's own field initializers, so
        // it must not depend on them.
        tabItem.setText(getTabTitle());
    }

    public void refresh() {
    }

    public void setActive(boolean control) {
    }

    /**
     * Disposing the tab item removes the tab, while refresh and setActive are empty hooks.
     */
    public void close() {
        tabItem.dispose();
    }

    public abstract String getTabTitle();
}
