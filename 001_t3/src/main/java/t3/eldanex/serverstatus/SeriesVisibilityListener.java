/*
 * Keeps a series' visible flag in step with its menu item. On each selection the flag is copied
 * from the item's selection state, then the view's charts are redrawn and its state-change
 * listeners notified.
 */
package t3.eldanex.serverstatus;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Handles changes in the series visibility.
 */
class SeriesVisibilityListener extends SelectionAdapter
{
  final ChartSeries series;
  final MenuItem menuItem;
  final StatusChartsView model;

  SeriesVisibilityListener(StatusChartsView model, ChartSeries series, MenuItem menuItem)
  {
    this.model = model;
    this.series = series;
    this.menuItem = menuItem;
  }

  @Override
  public void widgetSelected(SelectionEvent evt)
  {
    series.visible = menuItem.getSelection();
    model.redrawCharts();
    model.fireStateChanged();
  }
}
