/*
 * Selection handler with no state of its own that passes every selection on to the chart view
 * model's refresh.
 */
package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter
{
  final StatusChartsView model;

  RefreshListener(StatusChartsView model)
  {
    this.model = model;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    model.refresh();
  }
}
