/*
 * Context-menu handler that refreshes the owning server status tab when it is chosen, then logs a
 * debug message.
 */
package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class RefreshAction extends SelectionAdapter
{
  final ServerStatusTabBase tab;

  RefreshAction(ServerStatusTabBase tab)
  {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent evt)
  {
    tab.refresh();
    Logger.debug("All refreshed");
  }
}
