package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.license.notice.NoticeKind;
import t3.utils.m.console.ConsoleModel;
import t3.utils.dataset.CustomQueryDataset;

/**
 * Applies the query editor's text to the Mapping's custom dataset
 *
 */
class ApplyQueryListener extends SelectionAdapter
{
  final MigrationFromSqlUnitTab panel;
  final ConsoleModel queryText;

  ApplyQueryListener(MigrationFromSqlUnitTab panel, ConsoleModel queryText)
  {
    this.panel = panel;
    this.queryText = queryText;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The stale-results notice is removed and the bar hidden before the query changes, so old output never shows
    // against the new query.
    panel.resultsPanel.removeByKind(NoticeKind.RESULTS_OUT_OF_DATE);
    panel.resultsPanel.setVisible(false);
    panel.refreshItem.setEnabled(false);

    // Update the dataset's query and refresh dependent components
    CustomQueryDataset cqd = (CustomQueryDataset) panel.config.getRootDataset();
    cqd.setQuery(queryText.getText());

    panel.refresh();
  }
}
