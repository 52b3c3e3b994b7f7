/*
 * Presenter listener that refills one table of a QueryEditorWindow each time the results change.
 */
package t3.utils.bookmarks;

import java.util.List;

import org.eclipse.swt.widgets.Table;

/**
 * Fills the window's results table with new query results.
 */
class ResultsTableHook implements PresenterListener {
  private final QueryEditorWindow owner;
  final Table table;

  ResultsTableHook(QueryEditorWindow owner, Table table) {
    this.owner = owner;
    this.table = table;
  }

  @Override
  public void onResultsChanged(List results) {
    // A disposed table is left alone; fillTable runs only on a live one.
    if (!table.isDisposed()) {
      owner.fillTable(results, table);
    }
  }
}
