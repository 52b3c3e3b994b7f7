package t3.eldanex.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the EULA page's state when the "I don't agree" button is pressed.
 */
class EulaDeclineListener extends SelectionAdapter {
  final EulaPage page;

  EulaDeclineListener(EulaPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(final SelectionEvent ev) {
    // Ignores the deselection event that SWT sends for the radio losing its selection.
    if (page.declineButton.getSelection()) {
      page.setAccepted(false);
    }
  }
}
