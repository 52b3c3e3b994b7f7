/*
 * Listens for selection changes and asks the results view host to refresh its selection status.
 * Default selection is left to the SelectionAdapter no-op.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewSelectionAdapter extends SelectionAdapter
{
    final DocumentTreeView view;
    final ResultsViewHost actionHandler;

    ViewSelectionAdapter(DocumentTreeView view, ResultsViewHost actionHandler) { this.view = view; this.actionHandler = actionHandler; }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent)
    {
        actionHandler.updateSelectionStatus();
    }
}
