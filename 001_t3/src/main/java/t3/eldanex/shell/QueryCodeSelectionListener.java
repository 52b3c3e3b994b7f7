/*
 * When its button is selected, asks the result tab folder to open or select the Query Code tab for
 * its query page.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryCodeSelectionListener extends SelectionAdapter {
    final QueryResultPage owner;

    QueryCodeSelectionListener(QueryResultPage owner) { this.owner = owner; }

    @Override
    public void widgetSelected(SelectionEvent event) { owner.resultTabFolder.showCodeTab(owner); }
}
