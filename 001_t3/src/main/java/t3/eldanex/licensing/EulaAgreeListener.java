package t3.eldanex.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the EULA page's state when the "I agree" button is pressed.
 */
class EulaAgreeListener extends SelectionAdapter {
  final EulaPage page;

  EulaAgreeListener(EulaPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(final SelectionEvent ev) {
    // SWT also fires selection when a radio is deselected, so only act when it becomes selected.
    if (page.agreeButton.getSelection()) {
      page.setAccepted(true);
    }
  }
}
