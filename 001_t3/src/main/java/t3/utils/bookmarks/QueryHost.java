/*
 * Interface the query window uses to reach its host: it passes document changes, close requests
 * and the application shell outward, pulls connection managers and other host services through
 * getters, and loads a document by key, a call declared to throw DocumentParseException.
 */
package t3.utils.bookmarks;

import org.eclipse.swt.widgets.Shell;

import t3.utils.DocumentRenderer;
import t3.utils.jsonio.ConnectionTaskFactory;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.MongoDocsEditor;
import app.utils.document.RootDocument;
import t3.utils.json.DocumentParseException;
import t3.utils.progress.OpController;

/**
 * Hooks for query window to interact with its environment
 */
public interface QueryHost {

  void setDocument(DocumentChange document);

  void close();

  ConnectionManager getConnection();

  SqlConnectionManager getConnectionState();

  void setShell(Shell appWindow);

  MongoDocsEditor getDocumentsView();

  ConnectionTaskFactory getSchema();

  OpController getSettings();

  RootDocument loadDocument(String origDocKey)
      throws DocumentParseException;

  DocumentRenderer getQueryHistory();

}
