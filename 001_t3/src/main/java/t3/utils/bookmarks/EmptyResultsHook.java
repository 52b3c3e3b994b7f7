/*
 * Keeps the "No matches found." label in step with the presenter: on each selection change it is
 * shown only while nothing is selected.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.widgets.Label;

class EmptyResultsHook implements PresenterListener {
  final Label spacer;
  private final QueryEditorWindow owner;

  EmptyResultsHook(QueryEditorWindow owner, Label spacer) {
    this.owner = owner;
    this.spacer = spacer;
  }

  @Override
  public void onSelectionChanged() {
    spacer.setVisible(owner.presenter.getSelected() == null);
  }
}
