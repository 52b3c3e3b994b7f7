package t3.eldanex.actions;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;

/**
 * When the View menu opens, refreshing a document and stepping in or out of the table view follow
 * what the active docs view's selection allows; the view switches need a docs view and the History
 * Manager a tab with a history. The toolbar item stays enabled.
 */
class ViewMenuListener extends MenuAdapter {

   final MainMenuBuilder owner;
   final Menu menu;
   final MenuItem hideToolbarItem, refreshDocumentItem, stepIntoFieldItem, stepIntoCellItem, stepOutItem;

   ViewMenuListener(MainMenuBuilder owner, Menu menu, MenuItem hideToolbarItem, MenuItem refreshDocumentItem,
                    MenuItem stepIntoFieldItem, MenuItem stepIntoCellItem, MenuItem stepOutItem) {
      this.owner = owner;
      this.menu = menu;
      this.hideToolbarItem = hideToolbarItem;
      this.refreshDocumentItem = refreshDocumentItem;
      this.stepIntoFieldItem = stepIntoFieldItem;
      this.stepIntoCellItem = stepIntoCellItem;
      this.stepOutItem = stepOutItem;
      }

   /**
    * Everything is computed again each time the menu opens, so items follow the docs view that is
    * active at that moment.
    */
   @Override
   public void menuShown(MenuEvent e) {
      DocsViewPanel view = owner.findDocsView();
      // Without a docs view there is no state, so every item that depends on the state comes out
      // disabled.
      DocsViewState state = view == null ? null : view.currentMenuState();
      refreshDocumentItem.setEnabled(state != null && state.isRefreshDoc());
      stepIntoFieldItem.setEnabled(state != null && state.isStepInto());
      stepIntoCellItem.setEnabled(state != null && state.isStepIntoIndividually());
      stepOutItem.setEnabled(state != null && state.isStepOut());
      // With no docs view the three view switches are disabled and none of them is checked; with
      // one, exactly the current mode is checked.
      owner.treeViewItem.setEnabled(view != null);
      owner.tableViewItem.setEnabled(view != null);
      owner.jsonViewItem.setEnabled(view != null);
      owner.treeViewItem.setSelection(view != null && view.isTreeView());
      owner.tableViewItem.setSelection(view != null && view.isTableView());
      owner.jsonViewItem.setSelection(view != null && view.isJsonView());
      // the tabs ActionRefreshAll opens the history of
      AppWindow aw = owner.appWindow;
      // Enabled when the session has at least one of these four tab kinds.
      owner.historyManagerItem.setEnabled(aw.getCollectionTab(owner.session) != null || aw.getIntelliShell(owner.session) != null
            || aw.getSqlTab(owner.session) != null || aw.getAggregationComposite(owner.session) != null);
      }
}
