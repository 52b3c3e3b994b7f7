/*
 * Sends each selection in the column type combo to the owning editor's saveFields, so a new type
 * reaches the model at once.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ColumnTypeListener extends SelectionAdapter
{
    final BasicFieldEditor ownerPanel;

    ColumnTypeListener(BasicFieldEditor ownerPanel)
    {
        this.ownerPanel = ownerPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ownerPanel.saveFields();
    }
}
