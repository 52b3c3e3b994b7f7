/*
 * Copies the state of the rescan checkbox on the find-query page into the shared model's
 * rescanFields flag each time the box is toggled, so the flag keeps its earlier value until the
 * first click.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RescanButtonListener extends SelectionAdapter {
    final Button button;
    final FindQueryPage page;

    RescanButtonListener(FindQueryPage page, Button button) {
        this.page = page;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Reads the button's checked state at event time, so the model always reflects the latest
        // toggle.
        this.page.state.rescanFields = button.getSelection();
    }
}
