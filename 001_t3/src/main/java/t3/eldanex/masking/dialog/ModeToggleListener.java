/*
 * Switches the percentage panel between two pages on a selection: when the fixed-percentage button
 * is selected the first page goes on top of the stack layout, otherwise the second does. The new
 * top page is made visible before the container is relaid out, and the chosen mode is then stored
 * in the panel's fixedPercentage field for later use.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ModeToggleListener extends SelectionAdapter {
    final StackLayout stackLayout;
    final Composite firstPage;
    final Composite secondPage;
    final Composite pageContainer;
    final PercentagePanel panel;

    ModeToggleListener(PercentagePanel panel, StackLayout stackLayout, Composite firstPage, Composite secondPage, Composite pageContainer) {
        this.panel = panel;
        this.stackLayout = stackLayout;
        this.firstPage = firstPage;
        this.secondPage = secondPage;
        this.pageContainer = pageContainer;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        boolean fixedToggle = this.panel.fixedPercentageButton.getSelection();
        this.stackLayout.topControl = fixedToggle ? this.firstPage : this.secondPage;
        this.stackLayout.topControl.setVisible(true);
        this.pageContainer.layout();
        this.panel.fixedPercentage = fixedToggle;
    }
}
