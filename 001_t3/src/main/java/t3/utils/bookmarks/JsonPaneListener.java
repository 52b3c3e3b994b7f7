package t3.utils.bookmarks;

import t3.utils.m.console.ConsoleModel;

/**
 * Shows the selected result as JSON in the window's JSON pane.
 */
class JsonPaneListener implements PresenterListener {
  private final QueryEditorWindow owner;
  final ConsoleModel console;

  JsonPaneListener(QueryEditorWindow owner, ConsoleModel console) {
    this.owner = owner;
    this.console = console;
  }

  @Override
  public void onSelectionChanged() {
    // The selection notice may arrive after the console is disposed; it is then ignored.
    if (!console.isDisposed()) {
      owner.fillJsonPane(console);
    }
  }
}
