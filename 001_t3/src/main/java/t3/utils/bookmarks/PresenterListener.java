package t3.utils.bookmarks;

import java.util.List;

/**
 * Hears the changes of a {@link QueryPresenter}; a listener overrides the ones it follows.
 */
public interface PresenterListener {

  /** The presenter was closed. */
  default void onClose() {
  }

  /** Another result was selected (or none). */
  default void onSelectionChanged() {
  }

  /** The results of the query changed. */
  default void onResultsChanged(List results) {
  }
}
