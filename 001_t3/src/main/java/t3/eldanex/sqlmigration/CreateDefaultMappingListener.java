/*
 * Replaces the panel's mapping with a new default built from the query editor text. The user must
 * have an SQL connection and must confirm the loss of current edits. The code wraps the query in a
 * CustomQueryDataset named custom_query inside a new DatasetSpec and populates it from the schema
 * cache. Only after population succeeds are stale results cleared and the spec handed to the
 * metadata host and both views.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.license.notice.NoticeKind;
import app.veltavio.DatabaseException;
import t3.utils.m.console.ConsoleModel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.DatasetDocumentBuilder;
import t3.utils.dataset.DatasetSpec;

/**
 * Recreates the current default mapping based on the query currently entered within the query editor
 *
 */
class CreateDefaultMappingListener extends SelectionAdapter
{
  final MigrationFromSqlUnitTab panel;
  final ConsoleModel queryText;

  CreateDefaultMappingListener(MigrationFromSqlUnitTab panel, ConsoleModel queryText)
  {
    this.panel = panel;
    this.queryText = queryText;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {

    // With no connection the user is told to connect, and nothing in the panel changes.
    if (panel.context.getSqlConnection() == null)
    {
      MessageDialogs.showMessage(panel.getShell(), "Error while creating default mapping", "Please connect to a SQL Database and try again.");
      return;
    }

    // Prompt before creating a new default mapping
    if (MessageDialogs.confirmWithOptions(panel.getShell(), "Create New Default Mapping",
        "Creating a new default mapping will not preserve any changes to the current schema or dataset views.\n\nWould you like to continue?",
        3, "MigrationToSQL_create_new_mapping_warning", new String[]
        {
            IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL
        }, 0, 1) != 0)
    {
      // Index 0 of the options is the Yes label, so any other result, including No at index 1,
      // keeps the current mapping.
      return;
    }

    // Attempt to create default mapping
    DatasetSpec spec = new DatasetSpec(new CustomQueryDataset("custom_query", queryText.getText()));

    try
    {
      // Population runs before any panel state is touched, so a DatabaseException leaves the old
      // mapping, results and views as they were.
      new DatasetDocumentBuilder(panel.context.getSchemaCache()).populate(spec);
    }
    catch (DatabaseException ex)
    {
      MessageDialogs.showException(panel.getShell(), "Error while creating default mapping", ex);
      return;
    }

    // Invalidate any cached data
    panel.resultsPanel.removeByKind(NoticeKind.RESULTS_OUT_OF_DATE);
    panel.resultsPanel.setVisible(false);
    panel.refreshItem.setEnabled(false);

    // Apply the new default mapping
      panel.config = spec;
      // The config is assigned first, so the host and both views all receive the same new spec
      // object.
      panel.metadataHost.setImportConfiguration(panel.config);
      panel.schemaView.setMapping(panel.config);
      panel.datasetsView.setMapping(panel.config);

    panel.refresh();
  }

}
