/*
 * Opens the help URL with the operating system's default handler whenever the help link is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

class HelpLinkListener extends SelectionAdapter {

  final ConnectionDialog view;

  HelpLinkListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch(Feature2.HelpUrl.getUrl());
  }
}
