/*
 * Starts a full scan when the full-scan button is clicked, after showing the scan panel with the
 * spinner running and laying out the content panel.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FullScanListener extends SelectionAdapter {
    final AbstractFieldPicker owner;

    FullScanListener(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.stackLayout.topControl = this.owner.scanPanel;
        this.owner.spinner.startAnimation();
        this.owner.contentPanel.layout();
        this.owner.startFullScan();
    }
}
