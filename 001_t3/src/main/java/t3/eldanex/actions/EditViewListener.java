/*
 * Runs the Edit View action in one of two modes, fixed by which constructor was used. Built from
 * the connections tree, it edits whatever view the tree has selected. Built from a ViewTab, it
 * edits that tab's view on that tab's connection and database.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class EditViewListener extends SelectionAdapter {

  final ViewTab tab;
  OpenConnectionsTreeView tree;

  EditViewListener(ViewTab tab) {
    this.tab = tab;
  }

  /** The tree's Edit View: edits the view selected in the connections tree. */
  EditViewListener(OpenConnectionsTreeView tree) {
    this.tab = null;
    this.tree = tree;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Tree mode is checked first because tab is null in that mode, and returning here keeps the
    // tab code below from running.
    if (tree != null) {
      tree.editSelectedView();
      return;
    }
    tab.focusOrigin = GuiConstants.TOP_LEVEL_TAB;
    tab.getAppWindow().editView(tab.getConnection(), tab.database, tab.viewInfo);
  }

}
