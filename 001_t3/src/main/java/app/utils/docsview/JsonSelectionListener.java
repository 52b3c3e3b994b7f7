/*
 * Tells the host to refresh its selection status whenever the JSON text widget reports a selection
 * change.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class JsonSelectionListener extends SelectionAdapter {

    final ResultsViewHost host;
    final JsonView view;

    JsonSelectionListener(JsonView view, ResultsViewHost host) {

        this.view = view;
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        host.updateSelectionStatus();
    }
}
