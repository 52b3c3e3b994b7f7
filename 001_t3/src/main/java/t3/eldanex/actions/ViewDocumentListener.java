/*
 * Runs View Document in one of two modes, fixed by the constructor. From the main menu, it views
 * the selected document of whichever documents view the menu builder finds. From a ViewTab
 * toolbar, it activates that tab and views its document, or explains that a single document must
 * be chosen first.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;
import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;

class ViewDocumentListener extends SelectionAdapter {

  final ViewTab tab;
  MainMenuBuilder owner;

  ViewDocumentListener(ViewTab tab) {
    this.tab = tab;
  }

  /** The main menu's View Document: views the selected document of the active documents view. */
  ViewDocumentListener(MainMenuBuilder owner) {
    this.tab = null;
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (owner != null) {
      DocsViewPanel panel = owner.findDocsView();
      // With no documents view found, the menu action does nothing.
      if (panel != null) {
        panel.viewDocument();
      }
      return;
    }
    // onActivate refreshes the content before the state is read, so the check below sees current
    // results.
    tab.onActivate();
    tab.focusOrigin = GuiConstants.TOP_LEVEL_TAB;

    DocsViewState state = tab.getDocsViewState();
    if (!state.isViewJson()) {
      MessageDialogs.showInfo(tab.getShell(),
          "View", "Please select the specific document to view.");
      return;
    }

    tab.viewDocument();
  }

}
