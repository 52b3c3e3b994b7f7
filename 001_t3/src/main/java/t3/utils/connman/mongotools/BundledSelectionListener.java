package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing the custom executable option enables the custom path field and its browse button.
 */
class BundledSelectionListener extends SelectionAdapter
{
    final ToolPanel panel;

    BundledSelectionListener(ToolPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Reads the custom button's state, whichever button fired the event.
        panel.setCustomPathEnabled(panel.customButton.getSelection());
    }
}
