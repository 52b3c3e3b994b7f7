/*
 * Handler on the bundled radio button: choosing it disables the custom path field and its browse
 * toolbar, as the PATH handler does.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetCustomListener extends SelectionAdapter
{
    final ToolPanel panel;

    ResetCustomListener(ToolPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.setCustomPathEnabled(false);
    }
}
