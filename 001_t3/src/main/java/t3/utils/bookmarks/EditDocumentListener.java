/*
 * Selection handler that starts editing one document in a QueryEditor, but only when the editor is
 * writable and the selection is one editable document.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewState;
import t3.utils.gui.dialogs.MessageDialogs;

class EditDocumentListener extends SelectionAdapter {
  final QueryEditor owner;

  EditDocumentListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.prepareAction();
    DocsViewState selectedItems = owner.currentMenuState();
    if (owner.rejectIfReadOnly("document modification")) {
      return;
    }
    // When isEditJson is false the selection is not a single document, so the user gets a note
    // instead of an editor.
    if (!selectedItems.isEditJson()) {
      MessageDialogs.showInformation(owner.getShell(), "Edit", "Please select the specific document to edit.");
      return;
    }
    owner.editDocument();
  }
}
