/*
 * Opens the link that was clicked. For an SWT Link the event text is the href of that link, and it
 * goes to the system's default handler.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class OpenLinkListener extends SelectionAdapter {

  final ConnectionDialog view;

  OpenLinkListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    Program.launch(evt.text);
  }
}
