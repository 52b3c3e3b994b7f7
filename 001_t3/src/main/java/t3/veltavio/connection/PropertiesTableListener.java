package t3.veltavio.connection;

import t3.utils.table.TableListener;

/**
 * Rebuilds the custom option rows after an edit, so they stay sorted with one blank row at the
 * end for the next option, and keeps the edited row selected in the value column.
 */
class PropertiesTableListener implements TableListener
  {
  final SqlConnectionDialog dialog;

  PropertiesTableListener(SqlConnectionDialog parent)
    {
    this.dialog = parent;
    }

  @Override
  public void itemEdited(Object row)
    {
    // Each row is the option's name itself. After a rename, this is the old name, so the
    // containsKey test fails.
    String name = (String) row;
    // A renamed or removed option is no longer a row; the blank row is selected then.
    dialog.loadProperties(dialog.workingInfo.getCustomOptions().containsKey(name) ? name : null,
      dialog.propertyValueColumn);
    }
  }
