/*
 * Opens the manual link last stored by HelpPopup with the system's default handler when the
 * popup's link is clicked.
 */
package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class ManualLinkListener extends SelectionAdapter {
  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch(HelpPopup.manualUrl);
  }
}
