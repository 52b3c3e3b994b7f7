/*
 * Buffers exported documents into unordered bulk writes against one target collection and resolves
 * _id clashes according to an InsertionMode. start must run first: it obtains or reuses a
 * connection, optionally drops the collection and creates it when absent. write assigns ids and
 * queues each document into a batch, and a full batch is handed to a three-thread executor.
 * Failures from those background batches are rethrown on a later write or in flush. flush waits
 * for the batches and writes the remainder; close releases whichever connection this object owns
 * and shuts the executor down.
 */
package t3.utils.export.sink;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;
import com.mongodb.bulk.BulkWriteError;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentConverter;
import t3.utils.NamedThread;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionException;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.export.InsertionMode;
import t3.utils.index.IndexDefinition;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.jsonio.ExportException;
import t3.utils.appprops.AppProperties;

/**
 * Writes documents in bulk to a target collection.
 */
public class CollectionDocumentExporter implements DocumentSink {

    /**
     * Source of a connection when none was passed in; null when the constructor received a
     * MongoConnection.
     */
    private final ConnectionHandle connectionProvider;
    /**
     * True only when start obtained the connection from connectionProvider, so close must release
     * it back to the provider.
     */
    private boolean ownsConnection = false;
    private MongoConnection targetConnection;
    private final String databaseName;
    private final String collectionName;
    private final InsertionMode existingPolicy;
    /**
     * Set by the caller when a supplied connection should be closed by close; separate from
     * ownsConnection, which covers provider-obtained connections.
     */
    private final boolean ownsTargetConnection;
    /**
     * Null until start has run; deleteAll, createIndexes and every write path dereference it.
     */
    private MongoCollection collection = null;
    /**
     * Unordered, so the server keeps applying the rest of a batch after a failure and reports
     * every failed index, which handleBulkWriteError needs to retry all clashes.
     */
    private static final BulkWriteOptions bulkOptions = new BulkWriteOptions().ordered(false);
    /**
     * The batch being filled by write; it is replaced with a fresh list whenever it is handed to a
     * background write, so the background task alone holds the old one.
     */
    private ArrayList<Document> pendingDocuments = new ArrayList<>();
    /**
     * Encoded BSON size of pendingDocuments, compared against the 8 MiB batch limit in
     * queueDocument.
     */
    private int pendingBytes = 0;
    private ThreadPoolExecutor executor;
    /**
     * Futures of background batch writes; finished ones are pruned and checked in write, and all
     * of them are awaited in flush.
     */
    private final List<CompletableFuture<Void>> pendingWrites = new ArrayList<>();

    public CollectionDocumentExporter(ConnectionHandle cp, String databaseName, String collectionName, InsertionMode existingPolicy) {
        this(cp, null, databaseName, collectionName, existingPolicy, false);
    }

    public CollectionDocumentExporter(MongoConnection targetConnection, String databaseName, String collectionName, InsertionMode existingPolicy) {
        this(null, targetConnection, databaseName, collectionName, existingPolicy, false);
    }

    public CollectionDocumentExporter(MongoConnection targetConnection, String databaseName, String collectionName, InsertionMode existingPolicy, boolean ownsTargetConnection) {
        this(null, targetConnection, databaseName, collectionName, existingPolicy, ownsTargetConnection);
    }
    
    /**
     * Exactly one connection source is allowed: the XOR check rejects both null and both set.
     */
    private CollectionDocumentExporter(ConnectionHandle cp, MongoConnection targetConnection, String databaseName, String collectionName, InsertionMode existingPolicy, boolean ownsTargetConnection) {
        Validate.isTrue((cp != null) ^ (targetConnection != null), 
                "Exactly one of the arguments 'connectionProvider' and 'targetConnection' must be non-null");
        Validate.notNull(databaseName);
        Validate.notNull(collectionName);
        Validate.notNull(existingPolicy);

        this.connectionProvider = cp;
        this.targetConnection = targetConnection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.existingPolicy = existingPolicy;
        this.executor = createExecutor();
        this.ownsTargetConnection = ownsTargetConnection;
    }

    /**
     * Three fixed threads and a SynchronousQueue mean no task waits in a queue; when all three are
     * busy, CallerRunsPolicy runs the bulk write on the calling thread, which stalls write until
     * that batch completes and caps how many batches are in flight.
     */
    private ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(
                        3, //int corePoolSize
                        3, //int maximumPoolSize
                        0L, //long keepAliveTime
                        TimeUnit.MILLISECONDS, //TimeUnit unit
                        new SynchronousQueue<>(), //BlockingQueue<Runnable> workQueue
                        r -> new NamedThread(r, "Acme bulk insertion thread"), //ThreadFactory threadFactory
                        new ThreadPoolExecutor.CallerRunsPolicy()); //RejectedExecutionHandler handler
    } 

    @Override
    public void start() {
        // Recomputed by connectToTarget: it becomes true again only if this call obtains a new
        // connection from the provider.
        ownsConnection = false;
        // close shuts the executor down, so a sink that is started again after close gets a new
        // one.
        if (executor.isShutdown()) {
            executor = createExecutor();
        }
        try {
            // The connection must exist before prepareCollection, which queries and creates
            // through it; a failure in either step surfaces as ExportException.
            connectToTarget();
            prepareCollection();
        } catch (Exception ex) {
            throw new ExportException(ex);
        } 
    }
   
    /**
     * Hook for subclasses to pass other creation options; by default it creates the collection
     * with default options if it is missing.
     */
    protected void prepareCollection() {
        createCollection(new CreateCollectionOptions());
    }
        
    protected final void createCollection(CreateCollectionOptions options) {
        // collectionExists matches names case-insensitively, so an existing collection that
        // differs only in case also prevents creation.
        if (collectionExists()) {
            return;
        }

        targetConnection.getMongoClient().getDatabase(databaseName).createCollection(collectionName, options);
    }

    private void connectToTarget() {
        try {
            if (targetConnection == null) {
                // Only reached when the provider constructor was used; the resulting connection is
                // then owned and released in close.
                targetConnection = connectionProvider.connect();
                if (targetConnection == null) {
                     throw new ConnectionException("Connection not available.");
                }
                ownsConnection = true;
            }

            MongoDatabase target = targetConnection.getDatabase(databaseName);

            // Dropping happens here, before prepareCollection, so start leaves an empty, recreated
            // collection.
            if (existingPolicy == InsertionMode.DROP_EXISTING_COLLECTION) {
                MongoCollection oldCollection = target.getCollection(collectionName);
                oldCollection.drop();
            }

            collection = target.getCollection(collectionName);
        } catch (MongoSocketException ex) {
            throw new ExportException("Connection error to target database!", ex);
        } catch (MongoException ex) {
            throw new ExportException("Target database error!", ex);
        } catch (IllegalStateException ex) {
            throw new ExportException("Connection to target database was closed!", ex);
        } catch (ConnectionException ex) {
            throw new ExportException("Couldn't connect to target!", ex);
        } catch (Exception ex) {
            Logger.error(ex, "An error occurred while connecting to target database");
            throw new ExportException("An error occurred while connecting to target database", ex);
        }
    }

    /**
     * Called with an unordered batch whose errors carry their index into failedBatch. Any error
     * other than a duplicate _id aborts with that error's message; otherwise only the clashing
     * documents are resent through writeDocuments, which applies the insertion mode. Anything
     * thrown here, including an ExportException from the retry, is wrapped in a new
     * ExportException.
     */
    private void handleBulkWriteError(MongoBulkWriteException ex, List<Document> failedBatch, SkipListener skipListener) throws ExportException {
        try {
            Optional<BulkWriteError> firstError = ex.getWriteErrors().stream().filter(err -> !isDuplicateIdError(err)).findFirst();
            if (firstError.isPresent()) {
                throw new ExportException(firstError.get().getMessage());
            }
            // Example: in a batch of five where indexes 1 and 3 clash on _id, the retry list holds
            // the second and fourth documents.
            List<Document> failedDocs = ex.getWriteErrors().stream().map((err) -> failedBatch.get(err.getIndex())).collect(Collectors.toList());
            writeDocuments(failedDocs, skipListener); //retry with updates
        } catch (Throwable ex1) {
            throw new ExportException(ex1);
        }
    }
    
    /**
     * Code 11000 is the server's duplicate-key error. Only a clash on the index named _id_ counts,
     * and a message that cannot be parsed is treated as an _id clash, so the batch is retried
     * rather than aborted.
     */
    private boolean isDuplicateIdError(BulkWriteError err) {
        if (err.getCode() != 11000) {
            return false;
        }
        
        try {
            String dupKey = parseDuplicateKeyName(err.getMessage());
            return "_id_".equals(dupKey);
        } catch (Exception ex) {
            Logger.debug(ex);
            return true;
        }
    }

    /**
     * For 'index: testdb2.tc_person.$col1_1 dup key: { : 1.0 }' the optional group 1 takes
     * 'testdb2.tc_person.$' and 'col1_1' is returned. For 'index: _id_ dup key: { ... }' group 1
     * cannot match, since it needs two dots, and '_id_' is returned. A non-matching message throws
     * IllegalArgumentException.
     */
    static String parseDuplicateKeyName(String errMessage) {
        //e.x. 'Bulk write operation error on server localhost:27016. Write errors: [BulkWriteError{index=1, code=11000, message='E11000 duplicate key error index: testdb2.tc_person.$col1_1 dup key: { : 1.0 }', details={}}]. '
        Pattern p = Pattern.compile(".* index: ([^.]+[.][^.]+[.][$]?)?(.*) dup key: \\{ .* \\}.*");
        Matcher m = p.matcher(errMessage);
        if (m.matches())
            return m.group(2); //e.x. 'col_1', '$col_1', '_id_'

        throw new IllegalArgumentException(String.format("Could not parse error message: %s", errMessage));
    }
    
    public void deleteAll() {
        collection.deleteMany(new Document());
    }

    private boolean collectionExists() {
        for (String collName : targetConnection.getDatabase(databaseName).listCollectionNames()) {
            if (collName.equalsIgnoreCase(collectionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies to the target every source index whose name the target lacks; indexes with matching
     * names are left as they are, whatever their keys. Requires start to have set collection.
     */
    public void createIndexes(MongoCollection sourceCollection) {
        Set<Document> targetIndexes = new LinkedHashSet<>();
        collection.listIndexes().into(targetIndexes);
        Set<String> existingIndexNames = targetIndexes.stream().map((t) -> t.getString("name")).collect(Collectors.toSet());
        
        Logger.debug("Already existing indexes: {0}", existingIndexNames);

        Set<Document> sourceIndexes = new LinkedHashSet<>();
        sourceCollection.listIndexes().into(sourceIndexes);

        List<Document> newIndexes = sourceIndexes.stream().filter((t) -> !existingIndexNames.contains(t.getString("name"))).collect(Collectors.toList());

        // Index version 2 is requested from servers at 3.4 or later, and version 1 otherwise.
        int version = targetConnection.isEffectiveVersionOrLater(ServerVersion.of(3,4))? 2: 1;
        for (Document indexSpec : newIndexes) {
            try {
                createIndex(collection, indexSpec, version);
            } catch (Exception ex) {
                // A featureCompatibilityVersion rejection downgrades to version 1 and retries
                // once. Because version stays 1, all later indexes in the loop are also created as
                // version 1. Other failures stop the loop and propagate.
                if (ex.getMessage().contains("featureCompatibilityVersion") && version > 1) {
                    Logger.debug(ex, "failed to create an index with version {0}, downgrading to version 1 and retrying", version);
                    version = 1;
                    createIndex(collection, indexSpec, version);
                } else {
                    throw ex;
                }
            }
        }
    }

    private void createIndex(MongoCollection collection, Document indexSpec, int version) {
        IndexDefinition idx = buildIndexDocument(indexSpec, version);
        collection.createIndex(BsonConverter.toDocument(idx.getDocFields()), idx.toIndexOptions());
    }

    /**
     * Works on a converted copy of the source spec. A present v field is overwritten with
     * newVersion, but an absent v is not added. A 2dsphereIndexVersion of 3 is dropped, and the
     * index is marked to build in the background.
     */
    private IndexDefinition buildIndexDocument(Document indexSpec, int newVersion){
        RootDocument d = BsonConverter.toRootField(indexSpec);
        
        //set the index version
        DocumentField idxVersionField = d.getField("v");
        if (idxVersionField != null) {
            idxVersionField.setValue(newVersion);
        }
        
        //drop 2dsphere index version 3
        if (d.getField("2dsphereIndexVersion") != null) {
            Object idx2dsphere = d.getFieldValue("2dsphereIndexVersion");
            if (idx2dsphere instanceof Number && ((Number)idx2dsphere).intValue()==3) {
                d.removeField("2dsphereIndexVersion");
            }
        }
        
        IndexDefinition idx = new IndexDefinition();
        idx.normalizeKeys(d);
        d.removeField("ns");
        idx.setBackground(true);
        
        Logger.debug("creating index: {0}", new DocumentFactory().toJson(d));
        
        return idx;
    }    
    
    /**
     * Resends documents that clashed on _id, synchronously on the calling thread. ABORT fails
     * naming the first clashing _id, and SKIP reports the count to skipListener and writes
     * nothing. INSERT_WITH_NEW_ID_ON_CLASH gives each document a fresh id and inserts it, and
     * OVERWRITE_EXISTING replaces by _id with upsert. Other modes insert the documents again
     * unchanged.
     */
    private void writeDocuments(List<Document> docs, SkipListener skipListener) throws ExportException {
        if (docs.isEmpty()) {
            return;
        }

        if (existingPolicy == InsertionMode.ABORT) {
            String message = "The target collection already contains object with _id:\n" + docs.get(0).get("_id").toString();
            throw new ExportException(message, null);
        } else if (existingPolicy == InsertionMode.OVERWRITE_EXISTING) {
            //OK
        } else if (existingPolicy == InsertionMode.SKIP) {
            skipListener.documentsSkipped(docs.size());
            return;
        } else if (existingPolicy == InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH){
            docs.forEach((doc) -> {
                // Mutates the documents in place, so the new ids are what the following insert
                // writes.
                doc.put("_id", newId());
            });
        }

        List<WriteModel<Document>> bulkWrits = toWriteModels(docs);
        if (bulkWrits == null || bulkWrits.isEmpty()) {
            Logger.debug("Null or empty write option, bulk write will not start");
            return;
        }
        
        try {
            collection.bulkWrite(bulkWrits, bulkOptions);
        } catch (Throwable ex) {
            throw new ExportException(ex);
        }
    }

    private List<WriteModel<Document>> insertModels(List<Document> docs) {
        List<WriteModel<Document>> inserts = new ArrayList<>(docs.size());
        for (Document doc : docs) {
            inserts.add(new InsertOneModel(doc));
        }
        return inserts;
    }
    
    private List<WriteModel<Document>> replaceModels(List<Document> docs) {
        List<WriteModel<Document>> updates = new ArrayList<>(docs.size());
        for (Document doc : docs) {
            Document filter = new Document("_id", doc.get("_id"));
            updates.add(new ReplaceOneModel(filter, doc, new ReplaceOptions().upsert(true)));
        }
        return updates;
    }
    
    /**
     * OVERWRITE_EXISTING writes every document as an upserting replace keyed by _id, so clashes
     * overwrite. Every other mode uses plain inserts, so clashes come back as bulk write errors.
     */
    private List<WriteModel<Document>> toWriteModels(List<Document> docs) {
        if (InsertionMode.OVERWRITE_EXISTING.equals(existingPolicy)) {
            return replaceModels(docs);
        }
        return insertModels(docs);
    }

    /**
     * Before queueing, every finished background batch is removed and joined, so a failure from an
     * earlier batch is thrown here, on a later call.
     */
    @Override
    public void write(RootDocument idx, Document data, SkipListener skipListener) {
        //remove completed tasks and review exceptions if any
        for (Iterator<CompletableFuture<Void>> iterator = pendingWrites.iterator(); iterator.hasNext();) {
            CompletableFuture<Void> task = iterator.next();
            if (task.isDone()) {
                // Removed before awaitFuture so that a failed future is not checked again after
                // its exception has been thrown.
                iterator.remove();
                awaitFuture(task);
            }
        }
        
        // ALWAYS_INSERT_WITH_NEW_ID replaces any existing _id; in other modes an id is added only
        // when the key is absent.
        if (InsertionMode.ALWAYS_INSERT_WITH_NEW_ID == existingPolicy || !data.containsKey("_id")) {
            data.put("_id", newId());
        } 
        
        // A document with an explicit null _id is not written and counts as one skipped document.
        if (data.containsKey("_id") && (data.get("_id") == null)) {
            skipListener.skipDocument();
            return;
        }
        
        pendingWrites.add(queueDocument(data, skipListener));
    }

    /**
     * The id type comes from the application's default id setting; ObjectId is used for any value
     * not listed.
     */
    private Object newId() {
        switch (AppProperties.getInstance().getDefaultIdType()) {
            case STRING_OBJECT_ID:
                return new ObjectId().toString();
            case STRING_UUID:
                return UUID.randomUUID().toString();
            case UUID:
                return UUID.randomUUID();
            default:
                return new ObjectId();
        }
    }

    /**
     * Byte length of the document encoded as BSON with the shared codec; the batch limit is
     * measured in this unit.
     */
    private int sizeOf(Document d) {
        DocumentCodec watchedDocCodec = DocumentConverter.getCodec();       
        RawBsonDocument rawDoc = new RawBsonDocument(d, watchedDocCodec);
        return rawDoc.getByteBuffer().remaining();
    }
    
    //accumulate small docs to limit number of queries
    private CompletableFuture<Void> queueDocument(Document data, SkipListener skipListener) {
        // A batch closes at 1000 documents or 8 MiB of encoded BSON, whichever comes first.
        int MAX_DOCS_SIZE = 1000;
        int MAX_RAW_SIZE = 8 * 1024 * 1024;
        // Returned unchanged when this document only joins the batch, so write always receives a
        // future, here an already completed one.
        CompletableFuture<Void> result = CompletableFuture.completedFuture(null);

        int dataSize;
        try {
            dataSize = sizeOf(data);
        } catch (IllegalArgumentException largeDoc) { //too large
            dataSize = MAX_RAW_SIZE * 2;
        }
        
        // Example: with 400 documents holding 8,000,000 bytes, a 500,000-byte document makes
        // 8,500,000 > 8,388,608, so the 400 are sent and the new document opens the next batch.
        // The isEmpty check stops a single oversized first document from sending an empty batch.
        if ((pendingDocuments.size() >= MAX_DOCS_SIZE || (pendingBytes + dataSize) > MAX_RAW_SIZE)
                && !pendingDocuments.isEmpty()) {
            // The field is pointed at a fresh list before the task starts, so the background write
            // and later calls to write never share a list.
            ArrayList<Document> tasksDocs = pendingDocuments;
            pendingDocuments = new ArrayList<>();
            pendingBytes = 0;
            
            //do bulkWrite asynchronously to allow processing of next batch
            result = CompletableFuture.runAsync(() -> {
                List<WriteModel<Document>> models = toWriteModels(tasksDocs);
                Logger.debug("Submitting bulkWrite operation");
                try {
                    collection.bulkWrite(models, bulkOptions);
                } catch (ExportException ex) {
                    throw ex;
                } catch (MongoBulkWriteException ex) {
                    // Clash handling runs on the executor thread, or on the caller's thread under
                    // CallerRunsPolicy, and finishes before the future completes.
                    handleBulkWriteError(ex, tasksDocs, skipListener);
                } catch (MongoSocketException ex) {
                    throw new ExportException("Connection error to target database!", ex);
                } catch (MongoException ex) {
                    throw new ExportException("Target database error!", ex);
                } catch (IllegalStateException ex) {
                    throw new ExportException("Connection to target database was closed!", ex);
                } catch (Exception ex) {
                    throw new ExportException("An error occurred while writing to target database", ex);
                }
            },
            executor);
        }
        
        pendingDocuments.add(data);
        pendingBytes += dataSize;
        
        return result;
    }

    @Override
    public void flush(SkipListener skipListener) throws ExportException {
        // Blocks until every background batch is done. The first failure is thrown and stops the
        // wait, leaving the remainder below unwritten.
        pendingWrites.forEach(CollectionDocumentExporter::awaitFuture);

        if (pendingDocuments.isEmpty())
            return;

        // The remainder is written synchronously on the calling thread.
        List<WriteModel<Document>> models = toWriteModels(pendingDocuments);
        try {
            collection.bulkWrite(models, bulkOptions);
        } catch (ExportException ex) {
            throw ex;
        } catch (MongoBulkWriteException ex) {
            handleBulkWriteError(ex, pendingDocuments, skipListener);
        } catch (MongoSocketException ex) {
            throw new ExportException("Connection error to target database!", ex);
        } catch (MongoException ex) {
            throw new ExportException("Target database error!", ex);
        } catch (IllegalStateException ex) {
            throw new ExportException("Connection to target database was closed!", ex);
        } catch (IllegalArgumentException ex) {
            throw new ExportException("Illegal argument", ex);
        } catch (Exception ex) {
            throw new ExportException("An error occurred while writing to target database", ex);
        } finally {
            // In finally so the buffer is emptied even after a failure. It must stay after the
            // catch blocks because handleBulkWriteError reads pendingDocuments by index.
            pendingDocuments.clear();
            pendingBytes = 0;
        }
    }

    @Override
    public void close() {
        // A supplied connection is closed only when the caller passed ownsTargetConnection; a
        // connection obtained from the provider is released instead.
        if (ownsTargetConnection) {
            Logger.debug("DocumentExporterToCollection: closing target connection");
            targetConnection.close();
        }
        if (ownsConnection && connectionProvider!=null) {
            connectionProvider.release();
        }
        // shutdown accepts no new batches but does not wait for running ones; calling flush first
        // is what waits for outstanding writes.
        executor.shutdown();
    }

    /**
     * join wraps task failures in CompletionException. An ExportException cause is rethrown as is
     * so its message reaches the caller, and other causes are wrapped.
     */
    private static void awaitFuture(CompletableFuture<?> task) throws ExportException {
        try {
            task.join(); //throws CancellationException, CompletionException
        } catch (CancellationException ex) {
            throw new ExportException("Operation cancelled", ex);
        } catch (CompletionException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof ExportException) {
                throw (ExportException)cause;
            } else {
                throw new ExportException(cause != null? cause: ex);
            }
        } catch (ExportException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new ExportException(ex);
        }
    }
}
