/*
 * Opens the SQL query help URL from Feature2 with the desktop's default program when the link is
 * selected. The stored editor is never used.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

class HelpLinkListener extends SelectionAdapter {
  final SqlTabPanel editor;

  HelpLinkListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch(Feature2.sqlQueryHelp.getUrl());
  }
}
