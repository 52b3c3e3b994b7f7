package t3.eldanex.actions;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ConnectionContext;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.RestrictionState;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.MongoDocsEditor;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import org.eclipse.swt.widgets.Shell;
import t3.eldanex.ui.collection.ValidatorSettings;
import com.mongodb.DBRef;
import t3.utils.DataContext;
import t3.utils.DocumentRenderer;
import t3.utils.access.MongoRoleManager;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.FileListView;
import t3.utils.gridfs.GridFsFileInfo;
import t3.utils.index.IndexDefinition;
import t3.utils.json.DocumentParseException;
import t3.utils.jsonio.ConnectionTaskFactory;
import t3.utils.mapreduce.CommandRegistry;
import t3.utils.progress.OpController;
import t3.utils.storedjs.StoredFunctions;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.GridFsNode;
import t3.utils.tree.SchemaNode;

/**
 * What the window and its tabs ask of the application controller: connections, the document
 * view, collection and database tasks, GridFS files and the settings.
 */
public interface CollectionTabServer {

    StoredFunctions getCache();

    CommandRegistry getSettings();

    ConnectionManager getConnectionManager();

    SqlConnectionManager getConnectionFactory();

    MongoRoleManager getExecutor();

    Connection2 findHandle( boolean fromExternalRequest );

    Connection2 getOrOpenConnection( UUID serverId, boolean fromExternalRequest );

    ListenableFuture connectAsync( UUID serverId, boolean fromExternalRequest );

    Connection2 connectById( UUID serverId );

    Connection2 connectBlocking( MongoConnectionInfo connectionInfo );

    ListenableFuture connectAsyncById( UUID serverId );

    ListenableFuture startConnect( MongoConnectionInfo connectionInfo );

    void onConnectRequested( MongoConnectionInfo connectionInfo, ConnectionContext progress, DBServerDescription serverDescription, ConnectionAction action );

    void disconnect( Connection2 connection );

    void refreshTree( Connection2 connection, Object expnadded );

    void applyDocumentChange( DocumentChange change );

    void resetDocumentView();

    void attachShell( Shell parent );

    DocumentRenderer createDefaultViewOptions();

    void flushPending();

    MongoDocsEditor getDocumentViewModel();

    OpController getPreferences();

    ConnectionTaskFactory getTaskExecutor();

    void clearCollections( List collections );

    void dropCollections( List collections );

    void dropCollectionsInBackground(List dropCollections);

    void dropIndexes( List indices );

    void createIndex( Connection2 connection, String dbName, String collName, IndexDefinition indexDefinitionField, boolean isUnique, String originalIfReplace, Function onComplete, Consumer completeResult );

    void fetchDocument(Connection2 connection, String dbName, String collName, String docId, Function copler);

    RootDocument parseDocument( String rawText ) throws DocumentParseException;

    void renameCollection( GridFsNode gridFsNode );

    void renameView( SchemaNode schemaNode );

    void createCollection( CollectionNode parent, String name, boolean isCapped, long sizeInBytes, int maxDocuments, boolean isAutoIndex, boolean isUsePowerOf2, String storageEngineOptos, ValidatorSettings validatorSettings, Optional collationOptions);

    void addGridFsBucket( CollectionNode parent );

    void createDatabase( ConnectionNode node );

    void dropDatabases(List databases);

    boolean showFiles( Connection2 connection2, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    boolean showPreviousFiles( Connection2 connection2, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    boolean searchFiles( Connection2 connection2, String db, String name, FileListView fv, String term, boolean isVersion, int limit, int start, FileField fileField, int fileType );

    boolean searchPreviousFiles( Connection2 connection2, String db, String name, FileListView fv, String searchText, boolean isChunk, int limit, int start, FileField fileField, int fileType );

    boolean showNextFiles( Connection2 connection2, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    boolean showLastFiles( Connection2 connection2, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    void downloadFiles( Connection2 connection2, String db, String name, FileListView fv, List fileNames, String searchText );

    void deleteFiles( Connection2 connection2, String db, String name, FileListView fv, List fileNames );

    void updateFiles( Connection2 connection2, String db, String name, FileListView fv, List fileNames, boolean isRecycle, boolean isDelete );

    void openFile( Connection2 connection2, String db, String name, FileListView fv, GridFsFileInfo fileInfo );

    void saveFile( Connection2 connection2, String db, String name, FileListView fv, GridFsFileInfo fileInfo, String searchText );

    boolean renameFile( Connection2 connection2, String db, String name, FileListView fv, GridFsFileInfo fr, String searchText );

    void closeFileView( FileListView fv );

    void reloadConnections();

    Collection getOpenConnections();

    RestrictionState getRestrictionState();

    DBRef resolveDbRef( DocumentField documentField );

    void loadDocument(Connection2 connection, String databaseName, String collectionName, Function onComplete);

    void saveDocument(Connection2 connection, String databaseName, String collectionName, ValidatorSettings settings, Consumer completionResult);
}
