/*
 * Sets the enabled state of the Edit menu's items each time it opens, from the menu state of the
 * docs view the builder currently finds.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;

/**
 * When the Edit menu opens, the copy items follow what the active docs view's selection allows;
 * pasting documents needs a docs view that can take new documents. Preferences stays as built.
 */
class EditMenuListener extends MenuAdapter {

   final MainMenuBuilder owner;
   final Menu menu;
   final MenuItem preferencesItem, copyValueAsTextItem, copyValueItem, copyFieldItem, copyFieldNameItem,
         copyDocumentItem, pasteDocumentItem;

   EditMenuListener(MainMenuBuilder owner, Menu menu, MenuItem preferencesItem, MenuItem copyValueAsTextItem,
                    MenuItem copyValueItem, MenuItem copyFieldItem, MenuItem copyFieldNameItem,
                    MenuItem copyDocumentItem, MenuItem pasteDocumentItem) {
      this.owner = owner;
      this.menu = menu;
      this.preferencesItem = preferencesItem;
      this.copyValueAsTextItem = copyValueAsTextItem;
      this.copyValueItem = copyValueItem;
      this.copyFieldItem = copyFieldItem;
      this.copyFieldNameItem = copyFieldNameItem;
      this.copyDocumentItem = copyDocumentItem;
      this.pasteDocumentItem = pasteDocumentItem;
      }

   @Override
   public void menuShown(MenuEvent e) {
      DocsViewPanel view = owner.findDocsView();
      // The state is read once per showing and shared by every item below, so all of them reflect
      // the same selection.
      DocsViewState state = view == null ? null : view.currentMenuState();
      // All four value and field copy items share the one isCopyValue flag, so they switch on and
      // off together; a selection with only isCopyDoc enables document copy alone.
      boolean value = state != null && state.isCopyValue();
      copyValueAsTextItem.setEnabled(value);
      copyValueItem.setEnabled(value);
      copyFieldItem.setEnabled(value);
      copyFieldNameItem.setEnabled(value);
      copyDocumentItem.setEnabled(state != null && state.isCopyDoc());
      // Paste needs a view, a state that is not read-only and isAddDoc; a writable view whose
      // selection does not allow adding documents still leaves Paste off.
      pasteDocumentItem.setEnabled(state != null && !state.isReadOnly() && state.isAddDoc());
      }
}
