/*
 * Launches the getting-started address from Feature2 through SWT's Program.launch, which passes it
 * to the desktop's default handler for that kind of address.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

class OpenHelpListener extends SelectionAdapter {
  final AppWindow window;

  OpenHelpListener(AppWindow window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch(Feature2.gettingStarted
      .getUrl());
  }
}
