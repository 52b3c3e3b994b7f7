/*
 * When the watched control gains focus, activates the application window for the editor's shell
 * and records the results tab as the editor's focus target.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class FocusGainedListener extends FocusAdapter {
  final SqlTabPanel editor;

  FocusGainedListener(SqlTabPanel dataflowQueryEditor) {
    editor = dataflowQueryEditor;
  }

  @Override
  public void focusGained(FocusEvent e) {
    this.editor.appWindow.activate(this.editor.getShell());
    this.editor.focusTarget = GuiConstants.RESULTS_TAB;
  }
}
