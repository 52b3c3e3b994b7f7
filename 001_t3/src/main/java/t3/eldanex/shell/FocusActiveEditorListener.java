package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves keyboard focus back to the active script editor when a tab of the editor folder is selected.
 */
class FocusActiveEditorListener extends SelectionAdapter {
  final IntelliShellComposite view;

  FocusActiveEditorListener(IntelliShellComposite view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Gives keyboard focus back to the active editor, so typing continues there after a tab
    // switch.
    view.focusActiveEditor();
  }
}
