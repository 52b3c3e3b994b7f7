package t3.eldanex.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the default encryption button in sync when the key store button is toggled.
 */
class KeyStoreListener extends SelectionAdapter {
  final PasswordEncryptionPage page;

  KeyStoreListener(PasswordEncryptionPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(final SelectionEvent ev) {
    // Keeps exactly one option selected, then asks the host to re-check. With the key store, that
    // depends on the password fields.
    page.defaultEncryptionButton.setSelection(!page.keyStoreButton.getSelection());
    page.pageHost.pageChanged();
  }
}
