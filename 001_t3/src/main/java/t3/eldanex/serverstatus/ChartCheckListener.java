/*
 * Mirrors one chart's check box into the dialog's shared selection bit set. On each selection
 * event, the bit at the chart's id is set to whether the box is now checked.
 */
package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

 class ChartCheckListener extends SelectionAdapter
{
  final StatusChart chart;
  final Button button;
  final ChartSelectionDialog dialog;

  ChartCheckListener(ChartSelectionDialog dialog, StatusChart chart, Button button)
  {
    this.dialog = dialog;
    this.chart=chart;
    this.button = button;
  }

  @Override
  public void widgetSelected(SelectionEvent evt)
  {
    dialog.selected.set(chart.id, button.getSelection());
   }
}
