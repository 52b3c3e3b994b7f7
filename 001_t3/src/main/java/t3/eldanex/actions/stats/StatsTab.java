/*
 * Common base of the statistics tabs: a subclass only says what to read in fetch, and this class
 * runs the read, shows the result, and saves and restores the tab. refresh refuses while busy,
 * starts fetch and marks the operation begun. fetch's callbacks come back through onResult or
 * onFailure, which move to the UI thread to end the operation and show the document or the error.
 * getState records the subclass's tab type with the database and collection so the same kind of
 * tab can be built again.
 */
package t3.eldanex.actions.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.serverstatus.ServerStatusTabBase;
import t3.utils.QueryTask;
import t3.utils.codec.query.CollectionView;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;

/**
 * A statistics document read from the server and shown as a document; the tabs differ only in what
 * they fetch.
 */
abstract class StatsTab extends ServerStatusTabBase
{
  private final String tabType;
  private final String title;
  private final String readingMessage;

  StatsTab(Composite parent, AppWindow appWindow, MongoConnection connection, String tabType, String title, String readingMessage)
  {
    super(parent, appWindow, connection);
    this.tabType = tabType;
    this.title = title;
    this.readingMessage = readingMessage;
    titleLabel.setText(title);
  }

  void restoreFrom(StatsTabState state)
  {
    setDatabaseName((String) state.get("database"));
    setCollectionName((String) state.get("collection"));
    // The statistics are read again once the saved connection is found.
    restoreState(state, connection -> runLater(this::refresh));
  }

  /** Starts reading; the result goes to onResult, an error to onFailure. */
  abstract void fetch(Display display, MongoConnection connection, String database, String collection);

  @Override
  public void refresh()
  {
    if (busy)
    {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    // fetch only starts the read, and its callbacks reach endOperation through asyncExec. So when
    // refresh runs on the UI thread, the operation is begun here before any callback's work runs.
    fetch(getDisplay(), getConnection(), getDatabaseName(), getCollectionName());
    beginOperation(readingMessage, true, false);
    refreshPending = false;
  }

  void onFailure(Display display, Throwable error)
  {
    // Once the display is disposed no UI work can be queued, so a late result or error is dropped.
    if (display.isDisposed()) return;
    display.asyncExec(() -> {
      reportError(title, error);
      endOperation();
    });
  }

  void onResult(Display display, QueryTask result)
  {
    if (display.isDisposed()) return;
    display.asyncExec(() -> {
      endOperation();
      showResult(result, false);
    });
  }

  @Override
  public void showResult(QueryTask queryRes, boolean append)
  {
    if (isDisposed()) return;
    super.showResult(queryRes, append);
    resultsView.getTreeView().getViewer().expandAll();
  }

  /**
   * Wraps one statistics document, captioned, in a result for the view.
   */
  static QueryTask toResult(MongoConnection connection, String database, String collection, RootDocument stats, String caption)
  {
    QueryTask result = new QueryTask(CollectionView.of(connection, database, collection));
    // A null stats document yields an empty result with no listener and no caption.
    if (stats != null)
    {
      stats.setCaption(caption);
      result.addListener(stats);
    }
    return result;
  }

  @Override
  public State getState()
  {
    StatsTabState state = new StatsTabState(tabType);
    saveTabState(state);
    saveViewState(state);
    state.put("database", getDatabaseName());
    state.put("collection", getCollectionName());
    return state;
  }
}
