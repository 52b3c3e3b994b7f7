package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CleanUpDatasetsListener extends SelectionAdapter
{
  final MigrationFromSqlUnitTab panel;

  CleanUpDatasetsListener(MigrationFromSqlUnitTab panel)
  {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Rebuilds the panel's config on every selection; the event itself is not used.
    panel.reloadConfig();
  }
}
