package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves keyboard focus back to the active script editor when the submit control is selected.
 */
class SubmitListener extends SelectionAdapter {
  final IntelliShellComposite view;

  SubmitListener(IntelliShellComposite view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.focusActiveEditor();
  }
}
