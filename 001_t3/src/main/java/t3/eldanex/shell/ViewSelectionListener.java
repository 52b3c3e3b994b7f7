/*
 * When its button is selected, toggles the query builder shown in the owning shell editor panel.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewSelectionListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    ViewSelectionListener(ShellEditorPanel owner) { this.owner = owner; }

    @Override
    public void widgetSelected(SelectionEvent event) { owner.toggleQueryBuilder(); }
}
