/*
 * When its button is selected, asks the result tab folder to open or select the Explain tab for
 * its query page.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainSelectionListener extends SelectionAdapter {
    final QueryResultPage owner;

    ExplainSelectionListener(QueryResultPage owner) { this.owner = owner; }

    @Override
    public void widgetSelected(SelectionEvent event) { owner.resultTabFolder.showExplainTab(owner); }
}
