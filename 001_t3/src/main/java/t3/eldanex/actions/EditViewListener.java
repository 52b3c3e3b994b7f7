package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class EditViewListener extends SelectionAdapter {

  final ViewTab tab;

  EditViewListener(ViewTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The focus origin is set before the edit call so the editor knows the request came from the
    // top-level tab.
    tab.focusOrigin = GuiConstants.TOP_LEVEL_TAB;
    tab.getAppWindow().editView(tab.getConnection(), tab.database, tab.viewInfo);
  }

}
