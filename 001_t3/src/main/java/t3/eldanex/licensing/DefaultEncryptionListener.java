package t3.eldanex.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the key store button in sync when the default encryption button is toggled.
 */
class DefaultEncryptionListener extends SelectionAdapter {
  final PasswordEncryptionPage page;

  DefaultEncryptionListener(PasswordEncryptionPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(final SelectionEvent ev) {
    // Mirrors the other radio, because these setSelection calls do not update the group on their
    // own. Then asks the host to re-check the page.
    page.keyStoreButton.setSelection(!page.defaultEncryptionButton.getSelection());
    page.pageHost.pageChanged();
  }
}
