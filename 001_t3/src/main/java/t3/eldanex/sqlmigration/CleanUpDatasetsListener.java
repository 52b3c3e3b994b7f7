package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button that removes the datasets the migration unit no longer uses.
 */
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
    // Removes the unused datasets on every selection; the event itself is not used.
    panel.removeUnusedDatasets();
  }
}
