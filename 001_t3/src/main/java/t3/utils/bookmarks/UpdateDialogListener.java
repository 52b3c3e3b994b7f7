package t3.utils.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateDialogListener extends SelectionAdapter {
  final QueryEditor owner;

  UpdateDialogListener(QueryEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.prepareAction();
    owner.openUpdateDialog(false);
  }
}
