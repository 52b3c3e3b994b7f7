/*
 * When its button is selected, asks the owning query builder to rebuild its query through
 * refreshQuery.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateSelectionListener extends SelectionAdapter {
    final QueryBuilderComposite owner;

    UpdateSelectionListener(QueryBuilderComposite owner) { this.owner = owner; }

    @Override
    public void widgetSelected(SelectionEvent event) { owner.refreshQuery(); }
}
