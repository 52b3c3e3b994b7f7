/*
 * Handler on the PATH radio button: choosing it disables the custom path field and its browse
 * toolbar.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathOptionListener extends SelectionAdapter
{
    final ToolPanel panel;

    PathOptionListener(ToolPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.setCustomPathEnabled(false);
    }
}
