/*
 * Declares what the main window, tree and tabs call on the controller: managers and registries,
 * opening and closing connections, document and index tasks, creating and removing databases and
 * collections, GridFS file search and transfer, and validator settings. Only signatures are
 * declared, so threading, blocking and error handling belong to each implementation. Several
 * methods take raw lists, functions and futures, which leaves element and result types to an
 * agreement between caller and implementer.
 */
package t3.eldanex.actions;

import app.utils.connman.MongoConnection;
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
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;

/**
 * What the window and its tabs ask of the application controller: connections, the document
 * view, collection and database tasks, GridFS files and the settings.
 */
public interface CollectionTabServer {

    StoredFunctions getStoredFunctions();

    CommandRegistry getMapReduceRunner();

    ConnectionManager getConnectionManager();

    SqlConnectionManager getSqlConnectionManager();

    MongoRoleManager getRoleManager();

    /**
     * The boolean is passed straight through from the caller; the same flag appears on
     * getOrOpenConnection and connectAsync.
     */
    MongoConnection showConnectDialog( boolean fromExternalRequest );

    /**
     * Connections come in blocking forms that return a MongoConnection and asynchronous forms that
     * return a ListenableFuture, keyed either by server UUID or by full connection info.
     */
    MongoConnection getOrOpenConnection( UUID serverId, boolean fromExternalRequest );

    ListenableFuture connectAsync( UUID serverId, boolean fromExternalRequest );

    MongoConnection connectById( UUID serverId );

    MongoConnection connectBlocking( MongoConnectionInfo connectionInfo );

    ListenableFuture connectAsyncById( UUID serverId );

    ListenableFuture startConnect( MongoConnectionInfo connectionInfo );

    /**
     * Takes the connection info together with a progress context, a server description and the
     * action to perform.
     */
    void onConnectRequested( MongoConnectionInfo connectionInfo, ConnectionContext progress, DBServerDescription serverDescription, ConnectionAction action );

    void disconnect( MongoConnection connection );

    void refreshTree( MongoConnection connection, Object expanded );

    void cancelTask( DocumentChange change );

    void unregisterAllTasks();

    void attachShell( Shell parent );

    DocumentRenderer createDefaultRenderer();

    void applyDateDisplayTimeZone();

    MongoDocsEditor getDocumentViewModel();

    OpController getOpController();

    ConnectionTaskFactory getConnectionTaskFactory();

    void clearCollections( List collections );

    void dropCollections( List collections );

    void dropCollectionsInBackground(List dropCollections);

    void dropIndexes( List indices );

    /**
     * Reports back through both a Function and a Consumer, and takes the index definition, a
     * uniqueness flag and the originalIfReplace string.
     */
    void createIndex( MongoConnection connection, String dbName, String collName, IndexDefinition indexDefinitionField, boolean isUnique, String originalIfReplace, Function onComplete, Consumer completeResult );

    void fetchIndexDefinition(MongoConnection connection, String dbName, String collName, String docId, Function callback);

    /**
     * The only method here that declares a checked exception, so callers must catch or declare
     * DocumentParseException.
     */
    RootDocument parseDocument( String rawText ) throws DocumentParseException;

    void renameCollection( CollectionNode gridFsNode );

    void renameView( ViewNode schemaNode );

    /**
     * Takes every collection option at once: capped flag, size in bytes, maximum document count,
     * two flags, storage engine options as a string, validator settings and an Optional for
     * collation.
     */
    void createCollection( DatabaseNode parent, String name, boolean isCapped, long sizeInBytes, int maxDocuments, boolean isAutoIndex, boolean isUsePowerOf2, String storageEngineOptions, ValidatorSettings validatorSettings, Optional collationOptions);

    void addGridFsBucket( DatabaseNode parent );

    void createDatabase( ConnectionNode node );

    void dropDatabases(List databases);

    /**
     * The six find methods share one shape: connection, database, a name, the target list view, a
     * search string, limit and start ints, the file field and a file type, each returning a
     * boolean; the upload date search adds isVersion and the size search adds isChunk.
     */
    boolean findFilesByName( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    boolean findFilesById( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    boolean findFilesByUploadDate( MongoConnection connection, String db, String name, FileListView fv, String term, boolean isVersion, int limit, int start, FileField fileField, int fileType );

    boolean findFilesBySize( MongoConnection connection, String db, String name, FileListView fv, String searchText, boolean isChunk, int limit, int start, FileField fileField, int fileType );

    boolean findFilesByContentType( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    boolean findFilesByMd5( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType );

    /**
     * Transfers take a list of file names; uploads add the isRecycle and isDelete flags, passed
     * through to the implementation.
     */
    void downloadFiles( MongoConnection connection, String db, String name, FileListView fv, List fileNames, String searchText );

    void deleteFiles( MongoConnection connection, String db, String name, FileListView fv, List fileNames );

    void uploadFiles( MongoConnection connection, String db, String name, FileListView fv, List fileNames, boolean isRecycle, boolean isDelete );

    void openFile( MongoConnection connection, String db, String name, FileListView fv, GridFsFileInfo fileInfo );

    void renameFile( MongoConnection connection, String db, String name, FileListView fv, GridFsFileInfo fileInfo, String searchText );

    boolean updateFileMetadata( MongoConnection connection, String db, String name, FileListView fv, GridFsFileInfo fr, String searchText );

    /**
     * Identifies the operation to cancel by its list view alone.
     */
    void cancelFileOperation( FileListView fv );

    void reloadConnections();

    Collection getOpenConnections();

    RestrictionState getRestrictionState();

    /**
     * Turns a document field into a DBRef from the MongoDB Java driver.
     */
    DBRef resolveDbRef( DocumentField documentField );

    /**
     * Validator settings are loaded with a Function callback and saved with a Consumer, both keyed
     * by connection, database and collection name.
     */
    void loadValidatorSettings(MongoConnection connection, String databaseName, String collectionName, Function onComplete);

    void saveValidatorSettings(MongoConnection connection, String databaseName, String collectionName, ValidatorSettings settings, Consumer completionResult);
}
