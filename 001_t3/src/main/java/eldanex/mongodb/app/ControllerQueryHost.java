/*
 * Adapts AppController to QueryHost with no state beyond the controller reference. Each member
 * forwards its arguments to one controller method and returns that result unchanged, even where
 * the two names differ.
 */
package eldanex.mongodb.app;

import org.eclipse.swt.widgets.Shell;

import t3.utils.DocumentRenderer;
import t3.utils.bookmarks.QueryHost;
import t3.utils.jsonio.ConnectionTaskFactory;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.MongoDocsEditor;
import app.utils.document.RootDocument;
import t3.utils.json.DocumentParseException;
import t3.utils.progress.OpController;

/**
 * The main controller seen as the host of the query editors and result views. The controller
 * does not implement {@link QueryHost} itself, so this view delegates every member to the
 * controller's own name for it.
 */
final class ControllerQueryHost implements QueryHost {

  private final AppController controller;

  ControllerQueryHost(AppController controller) {
    this.controller = controller;
  }

  @Override
  public void setDocument(DocumentChange document) {
    // The change is handed to the controller's cancelTask, and that call is all this method does.
    controller.cancelTask(document);
  }

  @Override
  public void close() {
    // Closing the host comes down to the controller's unregisterAllTasks.
    controller.unregisterAllTasks();
  }

  @Override
  public ConnectionManager getConnection() {
    return controller.getConnectionManager();
  }

  @Override
  public SqlConnectionManager getConnectionState() {
    return controller.getSqlConnectionManager();
  }

  @Override
  public void setShell(Shell appWindow) {
    controller.attachShell(appWindow);
  }

  @Override
  public MongoDocsEditor getDocumentsView() {
    return controller.getDocumentViewModel();
  }

  @Override
  public ConnectionTaskFactory getSchema() {
    // getSchema answers with the controller's connection task factory.
    return controller.getConnectionTaskFactory();
  }

  @Override
  public OpController getSettings() {
    return controller.getOpController();
  }

  @Override
  public RootDocument loadDocument(String origDocKey) throws DocumentParseException {
    // The key goes unchanged to parseDocument, whose DocumentParseException reaches the caller.
    return controller.parseDocument(origDocKey);
  }

  @Override
  public DocumentRenderer getQueryHistory() {
    // Every call goes to createDefaultRenderer, and nothing is cached here.
    return controller.createDefaultRenderer();
  }
}
