/*
 * When its button is selected, runs the owning query builder's hideCallback, which must be set
 * before any click.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideBuilderListener extends SelectionAdapter {
    final QueryBuilderComposite owner;

    HideBuilderListener(QueryBuilderComposite owner) { this.owner = owner; }

    @Override
    public void widgetSelected(SelectionEvent event) { owner.hideCallback.run(); }
}
