/*
 * Presenter listener that closes the editor window's shell when the presenter signals onClose, so
 * the shell closes only after the presenter's own close.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.widgets.Shell;

class EditorCloseHook implements PresenterListener {
  private final QueryEditorWindow owner;
  final Shell shell;

  EditorCloseHook(QueryEditorWindow owner, Shell shell) {
    this.owner = owner;
    this.shell = shell;
  }

  @Override
  public void onClose() {
    // we can safely close the window now
    shell.close();
  }
}
