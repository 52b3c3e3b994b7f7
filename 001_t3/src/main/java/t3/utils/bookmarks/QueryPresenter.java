package t3.utils.bookmarks;

import java.util.function.Consumer;

/**
 * The model behind a {@link QueryEditorWindow}: it runs the query typed in the window and tells
 * its listeners about the results and the selection.
 */
public interface QueryPresenter extends QueryEditorView {

  /** Closes the presenter; the listeners hear {@link PresenterListener#onClose()}. */
  void close();

  /** Where the presenter runs its notices to the window (the UI thread). */
  void setUiExecutor(Consumer<Runnable> executor);

  /** Runs the query again and reports the results. */
  void refreshResults();

  /** Takes the selected result (Enter or double click in the results). */
  void acceptSelection();
}
