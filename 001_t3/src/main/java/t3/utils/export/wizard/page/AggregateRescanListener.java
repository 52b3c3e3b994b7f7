/*
 * Copies the rescan checkbox's tick state into the page's shared model, as model.rescanFields,
 * each time the box is toggled.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AggregateRescanListener extends SelectionAdapter {

    final Button button;
    final AggregateQueryPage page;

    AggregateRescanListener(AggregateQueryPage page, Button button) {
        this.page = page;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.model.rescanFields = button.getSelection();
    }
}
