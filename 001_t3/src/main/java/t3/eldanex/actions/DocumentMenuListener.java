/*
 * Refreshes the Document menu's items whenever it is shown, from the menu state of the docs view
 * the menu builder currently finds. The state is read fresh at each showing, so the items reflect
 * the selection at that moment rather than when the menu was built.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;

/**
 * When the Document menu opens, each item follows what the active docs view's selection allows;
 * without a docs view all are disabled.
 */
class DocumentMenuListener extends MenuAdapter {

   final MainMenuBuilder owner;
   final Menu menu;
   final MenuItem removeDocumentItem, removeFieldItem, editDocumentItem, viewDocumentItem, addFieldItem,
         renameFieldItem, editValueItem;

   DocumentMenuListener(MainMenuBuilder owner, Menu menu, MenuItem removeDocumentItem, MenuItem removeFieldItem,
                        MenuItem editDocumentItem, MenuItem viewDocumentItem, MenuItem addFieldItem,
                        MenuItem renameFieldItem, MenuItem editValueItem) {
      this.owner = owner;
      this.menu = menu;
      this.removeDocumentItem = removeDocumentItem;
      this.removeFieldItem = removeFieldItem;
      this.editDocumentItem = editDocumentItem;
      this.viewDocumentItem = viewDocumentItem;
      this.addFieldItem = addFieldItem;
      this.renameFieldItem = renameFieldItem;
      this.editValueItem = editValueItem;
      }

   @Override
   public void menuShown(MenuEvent e) {
      DocsViewPanel view = owner.findDocsView();
      // currentMenuState is never called on a null view, and each line below tests state != null
      // before any isX call, so the null case short-circuits safely through all seven items.
      DocsViewState state = view == null ? null : view.currentMenuState();
      // No item here checks isReadOnly; enabling rests on the view's flags alone, and the Edit
      // Document action checks read-only again when it runs.
      removeDocumentItem.setEnabled(state != null && state.isDeleteDoc());
      removeFieldItem.setEnabled(state != null && state.isRemoveField());
      editDocumentItem.setEnabled(state != null && state.isEditJson());
      viewDocumentItem.setEnabled(state != null && state.isViewJson());
      addFieldItem.setEnabled(state != null && state.isAddKey());
      renameFieldItem.setEnabled(state != null && state.isRenameKey());
      editValueItem.setEnabled(state != null && state.isEditValue());
      }
}
