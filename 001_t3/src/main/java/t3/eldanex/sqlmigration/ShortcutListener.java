/*
 * Runs the first of the given edit operations that the schema view has a handler for, trying the
 * actions in list order.
 */
package t3.eldanex.sqlmigration;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShortcutListener extends SelectionAdapter
{

  final List actions;
  final MigrationFromSqlUnitTab panel;

  ShortcutListener(MigrationFromSqlUnitTab panel, List actions)
  {
    this.panel = panel;
    this.actions = actions;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    Map handlers = panel.schemaView.getOperationHandlers();
    for (EditOperation action : (List<EditOperation>) actions)
    {
      if (handlers.containsKey(action))
      {
        ((Runnable) handlers.get(action)).run();
        // Stopping here means at most one handler runs per selection, even when several actions
        // have handlers.
        break;
      }
    }
  }

}
