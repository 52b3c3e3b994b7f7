/*
 * Checkbox handler that enables or disables the mongorc path field and browse toolbar together,
 * following the box's new state.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongorcToggleListener extends SelectionAdapter
{
    final MongorcPanel panel;

    MongorcToggleListener(MongorcPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The selection is read after SWT has already toggled it, so it is the new value.
        boolean select = panel.useMongorcCheck.getSelection();
        panel.mongorcText.setEnabled(select);
        panel.mongorcToolBar.setEnabled(select);
    }
}
