package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewState;
import t3.utils.gui.dialogs.MessageDialogs;

class ViewDocumentListener extends SelectionAdapter {
  final QueryEditor owner;

  ViewDocumentListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.prepareAction();
    DocsViewState selectedItems = owner.currentMenuState();
    if (!selectedItems.isViewJson()) {
      MessageDialogs.showInformation(owner.getShell(), "View", "Please select the specific document to view.");
      return;
    }
    owner.viewDocument();
  }
}
