/*
 * Turns edits made in a document view into MongoDB queries, updates and deletes, and runs them in
 * the background. Most edit methods first find the edited document's _id in the document tree.
 * They then build a filter and an update document and pass both to a command object, along with a
 * callback that reports back to the view. If a check fails before that point, the error goes to
 * the view and the method returns false or null. Query methods create a DocumentChange tracker,
 * submit a task to an executor, register the tracker with TaskRegistry and bind it to the view;
 * that tracker is what unregister and isRegistered later take. A few package-level helpers call
 * the collection directly on the calling thread.
 */
package app.utils.docsview;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;
import com.mongodb.internal.validator.CollectibleDocumentFieldNameValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.compare.DocumentComparator;
import t3.core.sync.ui.CopyResultView;
import t3.utils.DocumentConverter;
import t3.utils.JsonNode;
import t3.utils.ValueFormat;
import t3.utils.NamedThread;
import com.mongodb.DBObject;
import t3.utils.QueryTask;
import t3.utils.TriConsumer;
import t3.utils.analysis.ProcessingResult;
import t3.utils.analysis.ResultProcessor;
import t3.utils.concurrent.TaskExecutors;
import t3.utils.concurrent.TaskRegistry;
import app.utils.connman.MongoConnection;
import app.utils.document.ArrayValue;
import app.utils.document.DiffStatus;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.CollectionItem;
import t3.utils.export.InsertionMode;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.mongo.copy.DocumentCopyTask;
import t3.utils.mongo.cursor.CursorListener;
import t3.utils.mongo.cursor.NextPageTask;
import t3.utils.mongo.cursor.PageQueryTask;
import t3.utils.mongo.cursor.SingleDocumentTask;
import t3.utils.json.DocumentParseException;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.task.TaskRunnable;
import t3.utils.mongo.tasks.TaskRunner;
import t3.utils.jsonio.ConnectionTaskFactory;
import t3.utils.mongo.transfer.CopyViewTask;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.progress.BackgroundOp;
import t3.utils.json.JsEscaper;
import t3.utils.json.QueryValidator;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.server3t.TaskPoller;
import app.utils.docsview.ServerTaskListener;
import t3.utils.ui.UiThread;

/**
 * The only instance state is two final fields. Task and tracker bookkeeping goes through static
 * TaskRegistry calls, so every editor instance shares it.
 */
public final class MongoDocsEditor {

	/**
	 * Default check used by the public constructor; it always reports that the connection is
	 * writable.
	 */
	private final static ReadOnlyAware NO_READ_ONLY_CHECK = ()->{return false;};
	/**
	 * Passed as the reloadDocument argument of the single-document update commands built by
	 * updateFieldValue and renameField.
	 */
	private static final boolean DEFAULT_FLAG = true;

	/**
	 * Used only by copyCollection, which forwards its whole call to this factory.
	 */
	private final ConnectionTaskFactory service;
	private final ReadOnlyAware readOnlyCheck;
	
	private MongoDocsEditor(ConnectionTaskFactory service, ReadOnlyAware readOnlyCheck) {
		this.service = service;
		this.readOnlyCheck = readOnlyCheck;
	}
	
	/**
	 * Builds an editor whose isReadOnly always returns false until withReadOnlyCheck supplies
	 * another check.
	 */
	public MongoDocsEditor(ConnectionTaskFactory service) {
		this(service, NO_READ_ONLY_CHECK);
	}
	
	/**
	 * Returns a new editor with the same task factory, so the receiver keeps its old check.
	 */
	public MongoDocsEditor withReadOnlyCheck(ReadOnlyAware check) {
		return new MongoDocsEditor(service, check);
	}
	
	/**
	 * Returns false without any server call when the value is null, equal to the current value, or
	 * judged equivalent by either DocumentConverter check. Otherwise it changes the local field
	 * first, refreshes the view, and then writes in the background. For example, path "a.b" and
	 * value 5 give filter {_id: id} and update {$set: {"a.b": 5}}. A true result only means the
	 * write was queued.
	 */
	public boolean updateFieldValue(MongoConnection connection, String database, String collection,  
			DocumentsView view, 
			DocumentField field, FieldType fieldType, Object value) {
		DocumentFactory bdf = new DocumentFactory();
		Object oldValue = field.getValue();

		//TODO - consolidate checks to a common location
		if(value==null) {//ignore - should show warning dialog?
			return false;
		}
		// These checks are ordered from cheapest to most general. Any one of them matching is
		// enough to skip the write.
		if(value.equals(oldValue)) {//ignore
			return false;
		}
		// The two DocumentConverter checks catch values that differ as objects but are treated as
		// the same value, so no update is sent for them.
		if(DocumentConverter.isEquivalentValue(oldValue, value)) {
			return false;
		}
		if(DocumentConverter.isEquivalentNumeric(oldValue, value)) {
			return false;
		}

		// Without a root there is no _id to filter on. The old value is reported with the error so
		// the view can show what the field held.
		RootDocument doc = field.getRoot();
		if(doc==null) {//ignore
			Logger.debug("updateFieldValue: Empty document root!"+" ("+field.getPath()+")");
			view.setFieldError(field, oldValue, new Exception("Internal error"));
			return false;
		}
		// Null when the loaded document has no _id, which the message blames on a projection that
		// excluded it. Every update here filters on _id, so none can be sent.
		Object _id = doc.getIdValueAs(bdf);
		if(_id==null) {//ignore
			Logger.debug("updateFieldValue: No document id was found ("+field.getPath()+")");
			view.setFieldError(field, oldValue, new Exception("_id field is currently excluded."));
			return false;
		}
		
		Document query = new Document("_id", _id);
		// The full dotted path lets $set change a nested field in place without rewriting its
		// parent objects.
		Document $set = new Document("$set", new Document(field.getPath(), value));
		
		// The model and view show the new value before the server confirms it. The task below is
		// given oldValue because the field itself no longer holds it.
		field.setValue(value);
		field.setFieldType(fieldType);
		view.onDocumentLoaded(field);
		
		SetFieldValueTask task = new SetFieldValueTask(this, view, field, oldValue);

		// multi is false, so at most one document, the one matched by _id, is updated.
		UpdateTaskCommand tasks = newUpdateTask(connection, database, collection, query, $set, false, DEFAULT_FLAG);
		runTask(tasks, view, task);
		
		return true;
	}

	/**
	 * Renames a field either with a $rename update or, when a rename is already pending on the
	 * field, with RenameFieldInArrayTask. A rename to the same name, a name containing a dot, or a
	 * field whose document or _id cannot be found returns false. The first two cases make no
	 * change; the last two report an error on the field.
	 */
	public boolean renameField(MongoConnection connection, String database, String collection,  DocumentsView view, 
			DocumentField field, String newKey) {

		final String controllerTitle = "Rename failed";
		
		final String oldKey = field.getName();
		final String path = field.getPath();
		
		if(oldKey.equals(newKey)) {
			return false;
		}

		// A dot in the new name would be read as a path separator by the server, so the field
		// would move into a nested object instead of being renamed.
		if(newKey.indexOf('.')>=0) {//reject - field names cannot contain a '.'
			view.showError(controllerTitle, new Exception("Field names cannot contain a '.'"));
			return false;
		}

		RootDocument doc = field.getRoot();
		if(doc==null) {//reject
			Logger.error("rename field: Empty document root!");
			view.setFieldError(field, oldKey, new Exception("Internal error"));
			return false;
		}
		Object _id = doc.getIdValueAs(new DocumentFactory());
		if(_id==null) {//reject
			Logger.error("rename field: No document _id was found");
			view.setFieldError(field, oldKey, new Exception("_id field is currently excluded."));
			return false;
		}
		
		Document query = new Document("_id", _id);
		
		UpdateTaskCommand tasks;
		TaskRunnable successCallback;
		
		// path was read before the pending rename is set. newName is read after it, so the update
		// maps the old path to whatever getPath reports once the new key is pending.
		if(field.getPendingRename()==null) {

			field.setPendingRename(newKey);
			view.onDocumentLoaded(field);
			
			successCallback = new SetFieldTask(this, view, controllerTitle, field, oldKey);
			
			String newName = field.getPath();
			
			Document $rename = new Document("$rename", new Document(path, newName));
			tasks = newUpdateTaskForField(connection, database, collection, query, $rename, newName, DEFAULT_FLAG);
		} else {
			// This branch needs the parent's path segments and both the old and new keys. The
			// command receives them together with the two full paths.
			DocumentField parent = field.getParent();
			if(parent==null) {
				view.showError(controllerTitle, new Exception("Could not find parent of field"));
				return false;
			}

			// Segments are taken from the parent so the command can find the containing value in
			// the stored document.
			List pathSegments = parent.getPathSegments();
			
			field.setPendingRename(newKey);
			
			String newName = field.getPath();
			view.onDocumentLoaded(field);
			
			successCallback = new DocumentLoadTask(this, view, controllerTitle, field);
			tasks = new RenameFieldInArrayTask(this, query, connection, database, collection, _id, pathSegments, newKey, oldKey, path, newName);
		}
		
		runTask(tasks, view, successCallback);
		return true;
	}

	/**
	 * Looks up the document again by its _id, with limit 1, and hands the result to
	 * DocumentLookupCallback together with the document shown now. It returns null, after telling
	 * the view, when the shown document has no _id.
	 */
	public DocumentChange refreshDocument(MongoConnection connection, String database, String collection, RootDocument doc, DocumentsView view) {
		Object _id = doc.getIdValueAs(new DocumentFactory());
		if(_id==null) {
			String message = "_id field is currently excluded.";
			view.showError("Failed to retrieve document", new Exception(message));
			Logger.debug("refreshDocument: " + message + " (" + doc.toString());
			return null;
		}
		Document query = new Document("_id", _id);
		Logger.debug("q={0}", query);
		CollectionCursor queryBuilder = QueryBuilder.create(connection, database, collection).setQuery(query).setLimit(1).build();
		DocumentChange tracker = new DocumentChange(queryBuilder);
		DocumentLookupCallback callback = new DocumentLookupCallback(this, view, tracker, _id, doc);
		SingleDocumentTask task = new SingleDocumentTask(connection, queryBuilder, callback);
		// Submit, register and bind happen in this order so the tracker is registered with a real
		// future and task before the view is tied to it.
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	/**
	 * Parses the JSON without the validation mode that validateJson uses. If the document has no
	 * _id, a fresh ObjectId is added on the client side. The method returns true once the insert
	 * is queued. A failure reaches errorHandler with both the exception and the parsed document.
	 */
	public boolean insertDocument(MongoConnection connection, String database, String collection, String json,
			BiConsumer errorHandler) throws DocumentParseException {
		RootDocument doc = new ExtendedJsonParser().parseDocument(json, false);
		// When _id is absent this move has nothing to act on, and the ObjectId field added below
		// is placed by addField.
		doc.moveToFront("_id");
		if(doc.getChild("_id")==null) {
			doc.addField(new DocumentField("_id", FieldType.OBJECT_ID, new ObjectId()));
		}
		Document document = BsonConverter.toDocument(doc);
		TaskRunner.runInBackground(new InsertDocumentTask(this, connection, database, collection, document),
				(Consumer<Throwable>) e -> errorHandler.accept(e, doc));
		return true;
	}

	/**
	 * Each caller in this class passes true for resetView.
	 */
	private CursorListener newCursorListener(DocumentsView view, DocumentChange tracker, boolean resetView) {
		return new QueryResultCallback(this, view, tracker, resetView);
	}

	// offset of the first document on the last page
	private static int lastPageOffset(long count, int pageSize) {
		// The count is cast to int below, so anything above Integer.MAX_VALUE is refused instead
		// of wrapping. For example, count 45 and page size 20 give 2 full pages plus a remainder
		// of 5, so 3 pages and offset 40. A count of 40 gives 2 pages and offset 20.
		if(count > 2147483647L) {
			throw new IllegalArgumentException("Current query returns too many documents (more than 2147483647). Cannot skip to the end.\n\nPlease refine your query.");
		}
		int total = (int) count;
		int pages = total / pageSize;
		if(total % pageSize > 0) {
			pages++;
		}
		return (pages - 1) * pageSize;
	}

	/**
	 * An offset of -1 means "go to the last page". The count needed for that runs on the calling
	 * thread, before any task is submitted. The log line prints the raw offset, so it shows -1 in
	 * that case.
	 */
	public DocumentChange runQuery(MongoConnection connection, String database, String collection, String query, String projection,
			String sort, int skip, int limit, int pageSize, int offset, DocumentsView view) throws Exception {
		Logger.debug(String.format("starting new query (%d , %d): query=%s projection=%s sort=%s skip=%d limit=%d",
				offset, offset + pageSize - 1, query, projection, sort, skip, limit));
		CollectionCursor queryBuilder = QueryBuilder.create(connection, database, collection).setQueryAndProjection(query, projection)
				.setSort(sort).setSkip(skip).setLimit(limit).build();
		int start = offset;
		if(offset == -1) {
			start = lastPageOffset(queryBuilder.count(), pageSize);
		}
		DocumentChange tracker = new DocumentChange(queryBuilder);
		CursorListener listener = newCursorListener(view, tracker, true);
		PageQueryTask task = new PageQueryTask(connection, queryBuilder, start, pageSize, start, listener);
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	public DocumentChange startQuery(MongoConnection connection, CollectionCursor definition, int pageSize, int offset, DocumentsView view) {
		// Clamping the page size to at least 1 keeps the division and modulo below from dividing
		// by zero.
		int size = Math.max(pageSize, 1);
		long start = offset;
		// Same last-page rule as lastPageOffset, done in long arithmetic and then cast to int for
		// the task. For example, a count of 101 with size 25 gives 5 pages and start 100.
		if(offset == -1) {
			long count = definition.count();
			long pages = count / size;
			if(count % size > 0L) {
				pages += 1L;
			}
			start = (pages - 1L) * size;
		}
		Logger.debug(String.format("starting new query (%d , %d)", start, size));
		DocumentChange tracker = new DocumentChange(definition);
		CursorListener listener = newCursorListener(view, tracker, true);
		PageQueryTask task = new PageQueryTask(connection, definition, (int) start, size, (int) start, listener);
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	public DocumentChange fetchPage(MongoConnection connection, CollectionCursor definition, int start, int pageSize, int end,
			DocumentsView view) {
		// Returns null when there is no query definition, without creating a tracker or submitting
		// a task.
		if(definition == null) {
			return null;
		}
		Logger.debug(String.format("retrieving next page (%d , %d)", start, end));
		DocumentChange tracker = new DocumentChange(definition);
		CursorListener listener = newCursorListener(view, tracker, true);
		NextPageTask task = new NextPageTask(connection, definition, start, pageSize, end, listener);
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	/**
	 * Same pattern as runQuery, but with limit 1 and a task that delivers a single document.
	 */
	public DocumentChange findOne(MongoConnection connection, String database, String collection, String query, String projection,
			DocumentsView view) throws DocumentParseException {
		CollectionCursor queryBuilder = QueryBuilder.create(connection, database, collection).setQueryAndProjection(query, projection).setLimit(1).build();
		DocumentChange tracker = new DocumentChange(queryBuilder);
		CursorListener listener = newCursorListener(view, tracker, true);
		SingleDocumentTask task = new SingleDocumentTask(connection, queryBuilder, listener);
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	/**
	 * Fetches by _id with limit 1. Unlike refreshDocument, it gives the result to the caller's
	 * consumer through FindFirstCallback instead of updating a shown document.
	 */
	public DocumentChange getDocument(MongoConnection connection, String database, String collection, Object _id, DocumentsView view,
			BiConsumer consumer) {
		Document query = new Document("_id", _id);
		Logger.debug("getDoc: q={0}", query);
		CollectionCursor queryBuilder = QueryBuilder.create(connection, database, collection).setQuery(query).setLimit(1).build();
		DocumentChange tracker = new DocumentChange(queryBuilder);
		FindFirstCallback callback = new FindFirstCallback(this, view, tracker, consumer);
		SingleDocumentTask task = new SingleDocumentTask(connection, queryBuilder, callback);
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	public DocumentChange countDocuments(MongoConnection connection, String database, String collection, String query, int skip,
			int limit, TaskErrorHandler handler, TriConsumer callback) throws DocumentParseException {
		// A parse failure is thrown from here, before any task or tracker exists.
		Document document = QueryValidator.parseQuery(query);
		return countDocuments(QueryBuilder.create(connection, database, collection).setQuery(document).setSkip(skip).setLimit(limit).build(),
				handler, callback);
	}

	public DocumentChange countDocuments(CollectionCursor definition, TaskErrorHandler handler, TriConsumer callback) {
		DocumentChange tracker = new DocumentChange(definition);
		// A one-element array lets the command, running on the worker thread, store the count in
		// the same slot the result callback reads later.
		long[] count = {0L};
		ClockReadTask command = new ClockReadTask(this, count, definition);
		CountResultCallback resultCallback = new CountResultCallback(this, callback, tracker, count);
		// No task object is registered here, only the tracker and the future that TaskRunner
		// returns.
		TaskRegistry.register(tracker, TaskRunner.submit(TaskExecutors.QUERY_EXECUTOR, command, handler, resultCallback), null);
		return tracker;
	}

	public DocumentChange processResults(CollectionCursor definition, ResultProcessor processor, TaskErrorHandler handler,
			BiConsumer consumer) {
		DocumentChange tracker = new DocumentChange(definition);
		// Same shared-slot pattern as countDocuments: the command fills the slot and the callback
		// reads it.
		ProcessingResult[] results = {null};
		ProcessResultsCommand command = new ProcessResultsCommand(this, processor, definition, results);
		ProcessResultsCallback callback = new ProcessResultsCallback(this, tracker, consumer, results);
		TaskRegistry.register(tracker, TaskRunner.submit(TaskExecutors.QUERY_EXECUTOR, command, handler, callback), null);
		return tracker;
	}

	/**
	 * Builds the message shown when reading current operations fails, wrapping the server's error
	 * text with a hint about the user's roles.
	 */
	final String currentOpsErrorMessage(String error) {
		return "Could not read current system operations.\n\nDatabase error:  " + error
				+ "\n\nPlease make sure your user's roles include sufficient privileges to view current operations.";
	}

	public DocumentChange showCurrentOperations(MongoConnection connection, String database, DocumentsView view, boolean refresh,
			boolean allOperations, DBObject filter, Runnable onFinished) {
		String[] errorMessage = {null};
		// A null database becomes an empty string. The collection name only labels the cursor
		// definition that the tracker and buffer are built from.
		CollectionCursor queryBuilder = QueryBuilder.create(connection, database == null ? "" : database, "Current Operations").build();
		DocumentChange tracker = new DocumentChange(queryBuilder);
		QueryTask buffer = new QueryTask(queryBuilder);
		// errorMessage is a shared slot: the command writes the server error there, and
		// ShowTaskMonitorTask reads it to decide what to show.
		CurrentOpsTask command = new CurrentOpsTask(this, connection, filter, allOperations, database, errorMessage, buffer, tracker);
		ShowTaskMonitorTask callback = new ShowTaskMonitorTask(this, view, tracker, errorMessage, refresh, buffer, onFinished);
		// The view itself is passed as the task's error handler.
		TaskRegistry.register(tracker, TaskRunner.submit(TaskExecutors.QUERY_EXECUTOR, command, view, callback), null);
		return tracker;
	}

	public boolean runCollectionCommand(MongoConnection connection, String database, String collection, String command,
			DocumentsView view) {
		// Always returns true. The outcome of the command reaches the view through
		// CollectionCommandCallback.
		runTask(new CollectionCommand(this, connection, database, collection, command, view), view, new CollectionCommandCallback(this, view));
		return true;
	}

	private ServerTaskListener newServerTaskListener(BackgroundOp serverView, DocumentChange tracker) {
		return new ServerTaskListener(this, serverView, tracker);
	}

	public DocumentChange copyCollection(MongoConnection source, String sourceDatabase, String sourceCollection, TransferView view,
			MongoConnection target, String targetDatabase, String targetCollection, InsertionMode mode, boolean overwrite,
			boolean copyIndexes) {
		// Copying whole collections is left entirely to the task factory given at construction.
		return service.copyCollection(source, sourceDatabase, sourceCollection, view, target, targetDatabase, targetCollection, mode,
				overwrite, copyIndexes);
	}

	public DocumentChange copyViews(MongoConnection source, TransferView view, MongoConnection target, String database,
			String collection, String targetDatabase, String targetName) {
		// This tracker is created without a query definition because a view copy has no cursor to
		// show.
		DocumentChange tracker = new DocumentChange();
		// Runs on the UI thread. The tracker is unregistered first in every case, and the result
		// is shown only if the view still treats this tracker as its active task, so an older copy
		// cannot overwrite a newer one.
		BiConsumer consumer = (BiConsumer<Throwable, String>) (error, viewName) -> UiThread.runLater(() -> {
			unregister(tracker);
			if(!view.isActiveTask(tracker)) {
				return;
			}
			if(error != null) {
				view.showFailure("Copy Views", error);
			} else {
				view.showCompleted("Copy View", viewName);
			}
		});
		CopyViewTask task = new CopyViewTask(target, source, database, collection, targetDatabase, targetName, consumer);
		// View copies go to TRANSFER_EXECUTOR, not the query executor.
		Future future = TaskExecutors.TRANSFER_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	public DocumentChange runServerTask(String request, BackgroundOp serverView) {
		DocumentChange tracker = new DocumentChange();
		// The owner is set before the poller is submitted, so the view is tied to this tracker
		// before any listener call can arrive.
		serverView.setOwner(tracker);
		TaskPoller task = new TaskPoller(newServerTaskListener(serverView, tracker), request);
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(serverView, task, future, tracker);
		return tracker;
	}

	public DocumentChange runTransfer(TransferView view, TransferRunner task) {
		DocumentChange tracker = new DocumentChange();
		// The caller builds the runner; this method only schedules it on TRANSFER_EXECUTOR and
		// ties it to the view.
		Future future = TaskExecutors.TRANSFER_EXECUTOR.submit(task);
		TaskRegistry.register(tracker, future, task);
		TaskBinder.bind(view, task, future, tracker);
		return tracker;
	}

	/**
	 * Never returns false: input that does not parse makes the parser throw
	 * DocumentParseException, and anything else returns true.
	 */
	public boolean validateJson(String json) throws DocumentParseException {
		new ExtendedJsonParser().parseDocument(json, true);
		return true;
	}

	public String toJson(DocumentField field, ValueFormat style) {
		// Serializes the field in the given style and returns only the text of the resulting JSON
		// node.
		return new DocumentFactory().getJsonWriter().write(field, style).text;
	}

	public DocumentChange copyDocuments(List selection, List documents, InsertionMode options, boolean overwrite, MongoConnection source,
			String sourceDatabase, String sourceCollection, MongoConnection target, String targetDatabase, String targetCollection,
			CopyResultView resultView, boolean showResult, boolean refreshTarget) {
		DocumentChange tracker = new DocumentChange();
		DocumentCopyTask copyTask = new DocumentCopyTask(selection, documents, options, overwrite, source, sourceDatabase,
				sourceCollection, target, targetDatabase, targetCollection);
		CopyDocumentsCallback callback = new CopyDocumentsCallback(this, tracker, resultView, copyTask, selection, options, documents,
				refreshTarget, showResult);
		// The copy task is wrapped in DelegatingTask and then in a Runnable that reports to
		// resultView and the callback. The tracker is still registered and bound with copyTask
		// itself, not with the wrapper.
		Runnable runnable = TaskRunner.toRunnable(new DelegatingTask(this, copyTask), resultView, callback);
		Future future = TaskExecutors.QUERY_EXECUTOR.submit(runnable);
		TaskRegistry.register(tracker, future, copyTask);
		TaskBinder.bind(resultView, copyTask, future, tracker);
		return tracker;
	}

	public boolean copyField(DocumentField field, InsertionMode options, Object value, MongoConnection source, String sourceDatabase,
			String sourceCollection, MongoConnection target, String targetDatabase, String targetCollection, CopyResultView resultView,
			boolean showResult) {
		// Needs the root document, its _id and its collection name. If any is missing, the method
		// returns false without reporting anything to the view.
		RootDocument doc = field.getRoot();
		if(doc == null) {
			return false;
		}
		Object _id = doc.getIdValueAs(new DocumentFactory());
		String collectionName = doc.getCollectionName();
		if(_id != null && collectionName != null) {
			runTask(new CopyFieldCommand(this, source, sourceDatabase, sourceCollection, collectionName, _id, field, target,
					targetDatabase, targetCollection, value), resultView, new CopyFieldTask(this, resultView, showResult, field));
			return true;
		}
		return false;
	}

	public boolean copyFields(List fields, InsertionMode options, Object value, MongoConnection source, String sourceDatabase,
			String sourceCollection, MongoConnection target, String targetDatabase, String targetCollection, CopyResultView resultView,
			boolean showResult) {
		if(fields.isEmpty()) {
			return false;
		}
		// The root of the first field is taken for the whole list, so every field is copied under
		// that document's _id.
		RootDocument doc = ((DocumentField) fields.get(0)).getRoot();
		if(doc == null) {
			return false;
		}
		Object _id = doc.getIdValueAs(new DocumentFactory());
		String collectionName = doc.getCollectionName();
		if(_id != null && collectionName != null) {
			runTask(new CopyFieldsCommand(this, source, sourceDatabase, sourceCollection, collectionName, _id, fields, target,
					targetDatabase, targetCollection, value), resultView, new CopyArrayElementsTask(this, resultView, showResult, fields));
			return true;
		}
		return false;
	}

	public boolean deleteDocument(MongoConnection connection, String database, String collection, RootDocument doc,
			Consumer errorHandler) {
		// Returns false when the document has no _id. Otherwise the delete is queued by _id and
		// the method returns true, before the server has answered.
		Object _id = doc.getIdValueAs(new DocumentFactory());
		if(_id == null) {
			return false;
		}
		Document query = new Document("_id", _id);
		Logger.debug(query);
		TaskRunner.runInBackground(new DeleteDocumentsTask(this, connection, database, collection, query), errorHandler);
		return true;
	}

	public void saveBinaryToFile(DocumentField field, File file, Consumer errorHandler, Runnable onSaved) {
		if(field == null) {
			return;
		}
		// Only BINARY fields whose value is a raw byte array or a BSON Binary are written. Any
		// other case returns without calling either callback.
		if(field.getFieldType() != FieldType.BINARY) {
			return;
		}
		Object value = field.getValue();
		byte[] bytes;
		if(value instanceof byte[]) {
			bytes = (byte[]) value;
		} else {
			if(!(value instanceof Binary)) {
				return;
			}
			bytes = ((Binary) value).getData();
		}
		// The write runs on its own named thread, so both callbacks run on that thread and not on
		// the UI thread. onSaved is called only after the stream wrote and closed without an
		// exception.
		new NamedThread(() -> {
			try (FileOutputStream stream = new FileOutputStream(file)) {
				stream.write(bytes);
			} catch (Exception e) {
				errorHandler.accept(e);
				return;
			}
			onSaved.run();
		}, "DocsViewControllerMongo::writeBinaryFieldToFile").start();
	}

	public boolean loadBinaryFromFile(MongoConnection connection, String database, String collection, DocumentsView view,
			DocumentField field, File file, Consumer errorHandler) {
		String title = "Load binary value from file";
		if(field == null) {
			view.showError(title, new Exception("No field found to edit"));
			Logger.error("No field found to edit.");
			return false;
		}
		String path = field.getPath();
		DocumentField parent = field.getParent();
		if(parent == null) {
			view.showError(title, new Exception("Field has no parent"));
			Logger.error("The field to edit has no parent.");
			return false;
		}
		// The _id is found through the parent. A field without a parent is refused above before
		// this call.
		Object _id = parent.evaluate(new DocumentFactory());
		if(_id == null) {
			view.showError(title, new Exception("_id field is currently excluded."));
			Logger.error("The current document has no _id.");
			return false;
		}
		Document query = new Document("_id", _id);
		Logger.debug("q=" + query.toString());
		runTask(new LoadBinaryCommand(this, file, errorHandler, field, path, connection, database, collection, query), view,
				new UpdateDocumentTask(this, view, title, field));
		return true;
	}

	/**
	 * Sets newField's value at a path built from field, the segments of path from pathStart on,
	 * and newField's name. For example, field path "a" with segments [b, c] and name "d" gives
	 * "a.b.c.d". With an empty field path it gives "b.c.d". For the current document only, it
	 * first finds the deepest part of that path that already exists. If that part is not an
	 * object, it may set it to an empty object before adding the value.
	 */
	public boolean addNewValue(MongoConnection connection, String database, String collection, DocumentsView view, DocumentField field,
			List path, int pathStart, DocumentField newField, DocumentScope scope, String query, Function confirmCreateParent) {
		String title = "Set Value";
		Object _id = field.evaluate(new DocumentFactory());
		if(_id == null) {
			String message = "_id field is currently excluded.";
			view.showError(title, new Exception(message));
			Logger.debug("addNewValue: " + message + ": " + field.getPath());
			return false;
		}
		int size = path.size();
		boolean createParent = false;
		Document createParentUpdate;
		if(scope == DocumentScope.CURRENT_DOCUMENT) {
			// walk down the path to the deepest existing parent
			DocumentField parent = field;
			for(int i = pathStart; i < size; i++) {
				DocumentField segment = (DocumentField) path.get(i);
				DocumentField child = null;
				// An object parent is looked up by the segment's name.
				if(parent instanceof CollectionItem) {
					child = parent.getChild(segment.getName());
				} else if(parent instanceof ArrayValue) {
					// In an array the segment name is an index. A numeric name with no element,
					// such as "3" when the array has 2 elements, stops with a message saying 4
					// elements would be needed. A name that is not numeric makes the parse fail,
					// and the parent is created instead.
					child = ((ArrayValue) parent).getElementByIndex(segment.getName());
					if(child == null) {
						try {
							int required = Integer.parseInt(segment.getName()) + 1;
							view.showMessage("Unsupported Operation",
									"The parent of the selected cell points to an array at '" + parent.getPath() + "' with "
									+ ((ArrayValue) parent).getElements().size()
									+ " element(s).\n\nTo add a value here would require us to extend the array for you, which we currently do not support.\n\nYou can manually extend the array to have at least "
									+ required + " element(s) and then try again.");
							return false;
						} catch (Exception e) {
							createParent = true;
						}
					}
				} else {
					createParent = true;
				}
				// The walk stops at the first missing child, leaving parent as the deepest value
				// that exists on the path.
				if(createParent || child == null) {
					break;
				}
				parent = child;
			}
			// The walk can also end on an existing value that is not an object, such as an array,
			// and a new field cannot be added to that either.
			if(parent != null && !(parent instanceof CollectionItem)) {
				createParent = true;
			}
			if(createParent) {
				// The confirm function can cancel the whole edit before anything is sent. Its
				// result is cast to Boolean.
				if(confirmCreateParent != null && !(Boolean) confirmCreateParent.apply(parent)) {
					return false;
				}
				// This $set replaces whatever the deepest existing value held, such as a scalar or
				// an array, with an empty object, so the new field can be set under it.
				createParentUpdate = new Document("$set", new Document(parent.getPath(), new Document()));
			} else {
				createParentUpdate = null;
			}
		} else {
			createParentUpdate = null;
		}
		StringBuilder builder = new StringBuilder();
		String fieldPathPrefix = field.getPath();
		if(!fieldPathPrefix.isEmpty()) {
			builder.append(fieldPathPrefix);
			builder.append('.');
		}
		for(int i = pathStart; i < size; i++) {
			builder.append(((DocumentField) path.get(i)).getName());
			builder.append('.');
		}
		builder.append(newField.getName());
		String fieldPath = builder.toString();
		Document idQuery = new Document("_id", _id);
		Document selector;
		boolean multi;
		// Every scope except CURRENT_DOCUMENT updates many documents. Both RESULT_SET scopes
		// reparse the user's query text and report a parse error on the view.
		switch(scope) {
			case CURRENT_DOCUMENT:
				selector = new Document("_id", _id);
				multi = false;
				break;
			case RESULT_SET_WITH_FIELD_PRESENT:
				{
					Document parsedQuery;
					try {
						parsedQuery = BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(query, false));
					} catch (DocumentParseException e) {
						view.showErrorDetails(title, "Current query is invalid:\n" + query, e);
						return false;
					}
					// The $exists filter uses the full path of the new field, so this scope
					// changes only matching documents that already have that field.
					Document existsFilter = new Document(fieldPath, new Document("$exists", 1));
					selector = new Document("$and", Arrays.asList(new Document[]{parsedQuery, existsFilter}));
					multi = true;
					break;
				}
			case RESULT_SET:
				try {
					selector = BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(query, false));
					multi = true;
					break;
				} catch (DocumentParseException e) {
					view.showErrorDetails(title, "Current query is invalid:\n" + query, e);
					return false;
				}
			case ALL_DOCUMENTS:
				selector = new Document();
				multi = true;
				break;
			case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
				selector = new Document(fieldPath, new Document("$exists", 1));
				multi = true;
				break;
			default:
				multi = false;
				selector = null;
				break;
		}
		// Only the default branch leaves the selector null, and the method then returns false
		// without sending anything.
		if(selector == null) {
			return false;
		}
		Document update = new Document("$set", new Document(fieldPath, newField.getValue()));
		// createParentUpdate, which may be null, is passed together with the _id-only query, while
		// the value update uses the scope's selector.
		runTask(new AddValueCommand(this, connection, database, collection, createParentUpdate, idQuery, selector, update, multi), view,
				new UpdateValueTask(this, view, title, multi, fieldPath, field));
		return true;
	}

	/**
	 * Sets a field's value across the chosen scope. With convertTypes it also rewrites differently
	 * typed values of that field across the scope, on a worker thread. The _id of a top-level
	 * field cannot be edited, and a field with no parent or no _id is refused before any update is
	 * built.
	 */
	public boolean editValue(MongoConnection connection, String database, String collection, DocumentsView view, DocumentField field,
			String query, Object value, DocumentScope scope, boolean convertTypes) {
		String title = "Edit Value";
		if(field == null) {
			view.showError(title, new Exception("No field found to edit"));
			Logger.error("No field found to edit");
			return false;
		}
		String path = field.getPath();
		DocumentField parent = field.getParent();
		if(parent == null) {
			view.showError(title, new Exception("Field has no parent"));
			Logger.error("edit value: field has no parent");
			return false;
		}
		// isDocumentChild restricts this refusal to the top-level _id, so a nested field named _id
		// can still be edited.
		if(field.isDocumentChild() && field.getName().equals("_id")) {
			view.showError(title, new Exception("_id field cannot be changed"));
			return false;
		}
		Object _id = parent.evaluate(new DocumentFactory());
		if(_id == null) {
			view.showError(title, new Exception("_id field is currently excluded."));
			Logger.error("edit value: document has no ID");
			return false;
		}
		Document selector = null;
		boolean multi;
		// Same scope rules as in addNewValue, except that the $exists filters use the edited
		// field's own path.
		switch(scope) {
			case CURRENT_DOCUMENT:
				selector = new Document("_id", _id);
				multi = false;
				break;
			case RESULT_SET_WITH_FIELD_PRESENT:
				{
					Document parsedQuery;
					try {
						parsedQuery = BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(query, false));
					} catch (DocumentParseException e) {
						view.showErrorDetails(title, "Current query is invalid:\n" + query, e);
						return false;
					}
					Document existsFilter = new Document(path, new Document("$exists", 1));
					selector = new Document("$and", Arrays.asList(new Document[]{parsedQuery, existsFilter}));
					multi = true;
					break;
				}
			case RESULT_SET:
				try {
					selector = BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(query, false));
					multi = true;
					break;
				} catch (DocumentParseException e) {
					view.showErrorDetails(title, "Current query is invalid:\n" + query, e);
					return false;
				}
			case ALL_DOCUMENTS:
				selector = new Document();
				multi = true;
				break;
			case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
				selector = new Document(path, new Document("$exists", 1));
				multi = true;
				break;
			default:
				multi = false;
				break;
		}
		TaskRunnable callback = newEditValueCallback(view, field, title, path, multi);
		// With type conversion the method returns true right away. The scan and all updates happen
		// on the worker thread, and results are reported through the conversion callback.
		if(convertTypes) {
			final Document conversionFilter = selector;
			// converts each distinct stored value to the new value's type, or sets the new value where no conversion exists
			new NamedThread(() -> {
				Set converted = new LinkedHashSet<>();
				FindIterable iterable = getCollection(connection, database, collection).find(conversionFilter);
				// Documents are fetched from the server in batches of 1000 while the cursor is
				// read.
				iterable.batchSize(1000);
				MongoCursor cursor = iterable.iterator();
				DocumentFactory factory = new DocumentFactory();
				List tasks = new ArrayList<>();
				// the edited document takes the typed value first, so no conversion below matches it
				// again and it is counted once
				tasks.add(newUpdateTask(connection, database, collection, new Document("_id", _id),
						new Document("$set", new Document(path, value)), false, false));
				// Types that cannot be converted get one update per type, matched on the server
				// with $type and the type's Mongo type id. Further documents of an already seen
				// type add no new task.
				Set seenTypes = new HashSet<>();
				int count = 0;
				try {
				while(cursor.hasNext()) {
					count++;
					// Reads the edited path from each scanned document. A missing or unreachable
					// path yields null, and null's type is then looked up like any other.
					Object current = nextValueAtPath(path, cursor);
					FieldType type = factory.getFieldType(current);
					if(!DocumentFactory.isConvertible(type)) {
						if(!seenTypes.contains(type)) {
							seenTypes.add(type);
							tasks.add(newUpdateTask(connection, database, collection,
									new Document("$and",
									Arrays.asList(new Document[]{conversionFilter,
									new Document(path, new Document("$type", type.getMongoTypeId()))})),
									new Document("$set", new Document(path, value)), true, false));
						}
						continue;
					}
					// Values already of the target type are left alone. converted ensures that
					// each distinct stored value gets only one update, since that update matches
					// every document holding the value.
					if(factory.getFieldType(value).equals(type) || converted.contains(current)) {
						continue;
					}
					// When the factory returns no converted value, the update falls back to
					// setting the new value itself.
					Object convertedValue = factory.convert(factory.getFieldType(current), current, factory.getFieldType(value));
					converted.add(current);
					Document update;
					if(convertedValue != null) {
						update = new Document("$set", new Document(path, convertedValue));
					} else {
						update = new Document("$set", new Document(path, value));
					}
					tasks.add(newUpdateTask(connection, database, collection, new Document("$and",
							Arrays.asList(new Document[]{conversionFilter, new Document(path, current)})), update, true, false));
				}
				} finally {
					// The cursor is closed in finally so it is released even if reading or
					// building a task throws.
					cursor.close();
				}
				// count is the number of documents scanned, not the number of update tasks. The
				// two are passed to the callback separately.
				runTasks(tasks, view, newConversionCallback(view, title, path, count, tasks));
			}, "DocsEditor::field_conversion_worker").start();
			return true;
		}
		// The document is reloaded only for a single-document edit (reloadDocument is !multi).
		runTask(newUpdateTask(connection, database, collection, selector, new Document("$set", new Document(path, value)), multi, !multi),
				view, callback);
		return true;
	}

	private TaskRunnable newEditValueCallback(DocumentsView view, DocumentField field, String title, String path, boolean multi) {
		return new UpdateValueTask(this, view, title, multi, path, field);
	}

	private TaskRunnable newConversionCallback(DocumentsView view, String title, String path, int count, List tasks) {
		return new ValueUpdateTask(this, view, title, tasks, count, path);
	}

	// value at a dotted path in the cursor's next document
	private Object nextValueAtPath(String path, MongoCursor cursor) {
		// For example, path "a.b" with {a: {b: 5}} gives 5. With {a: {}} it gives null, because
		// the missing b stops the loop. With {a: [1]} it gives null, because a list is not a
		// Document.
		Object value = cursor.next();
		// The path is split on dots. A missing segment yields null. A non-document value in the
		// middle of the path also yields null.
		for(String name : path.split("\\.")) {
			if(!(value instanceof Document)) {
				return null;
			}
			value = ((Document) value).get(name);
			if(value == null) {
				break;
			}
		}
		return value;
	}

	/**
	 * Resolves the collection fresh from the connection on each call; nothing is cached.
	 */
	final MongoCollection getCollection(MongoConnection connection, String database, String collection) {
		return connection.getDatabase(database).getCollection(collection);
	}

	/**
	 * Renames a field within the chosen scope. The field must have an object parent and the
	 * document an _id. A rename to the current name returns false. If a rename is already pending
	 * on the field, the call is handed to renameField, which acts on the current document only,
	 * whatever the scope.
	 */
	public boolean renameFieldInScope(MongoConnection connection, String database, String collection, DocumentsView view,
			DocumentField field, String query, String newName, DocumentScope scope) {
		String title = "Rename Field";
		DocumentField parent = field.getParent();
		if(!(parent instanceof CollectionItem)) {
			view.showError(title, new Exception("Field has no Object parent"));
			return false;
		}
		Object _id = parent.evaluate(new DocumentFactory());
		if(_id == null) {
			view.showError(title, new Exception("_id field is currently excluded."));
			return false;
		}
		boolean pendingRename = field.getPendingRename() != null;
		String parentPath = parent.getPath();
		// For example, parent "a" and new name "x" give "a.x"; a top-level parent with an empty
		// path gives just "x".
		String newPath = parentPath.isEmpty() ? newName : parentPath + "." + newName;
		if(field.getName().equals(newName)) {
			return false;
		}
		if(pendingRename) {
			return renameField(connection, database, collection, view, field, newName);
		}
		Document selector;
		boolean multi;
		if(scope == DocumentScope.CURRENT_DOCUMENT) {
			selector = new Document("_id", _id);
			multi = false;
		} else {
			// Any scope other than CURRENT_DOCUMENT or RESULT_SET takes this branch with only the
			// two filters, so every such scope covers the whole collection.
			Document existsFilter = new Document(field.getPath(), new Document("$exists", 1));
			// $rename does not work on fields inside arrays, so documents whose parent path holds
			// a non-empty array are excluded.
			Document notArrayFilter = notArrayQuery(parentPath);
			if(scope == DocumentScope.RESULT_SET) {
				try {
					selector = BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(query, false));
				} catch (DocumentParseException e) {
					view.showErrorDetails(title, "Current query is invalid:\n" + query, e);
					return false;
				}
				// The user's query is kept whole as one condition of the $and.
				selector = new Document("$and", Arrays.asList(new Document[]{selector, existsFilter, notArrayFilter}));
			} else {
				selector = new Document("$and", Arrays.asList(new Document[]{existsFilter, notArrayFilter}));
			}
			multi = true;
		}
		Document rename = new Document("$rename", new Document(field.getPath(), newPath));
		runTask(new RenameFieldCommand(this, connection, database, collection, selector, rename, multi), view,
				new RenameKeyTask(this, view, title, multi, newPath, field, newName));
		return true;
	}

	/**
	 * Returns the new field's full path once the update is queued, or null when the document has
	 * no _id or the query does not parse.
	 */
	public String addField(MongoConnection connection, String database, String collection, DocumentsView view, CollectionItem parent,
			String query, FieldType type, String name, Object value, DocumentScope scope) {
		String title = "Add Field";
		Object _id = parent.evaluate(new DocumentFactory());
		if(_id == null) {
			view.showError(title, new Exception("_id field is currently excluded."));
			return null;
		}
		String parentPath = parent.getPath();
		String fieldPath = parentPath.isEmpty() ? name : parentPath + "." + name;
		boolean multi;
		Document selector;
		if(scope == DocumentScope.CURRENT_DOCUMENT) {
			multi = false;
			selector = new Document("_id", _id);
		} else {
			multi = true;
			// For multi-document scopes, only documents that lack the field and whose parent path
			// is an object are changed. This keeps $set from overwriting an existing value.
			selector = missingFieldQuery(parentPath, name);
			if(scope == DocumentScope.RESULT_SET) {
				Document parsedQuery;
				try {
					parsedQuery = BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(query, false));
				} catch (DocumentParseException e) {
					view.showErrorDetails(title, "Current query is invalid:\n" + query, e);
					return null;
				}
				// The parsed query and the missing-field selector are combined with $and.
				selector = new Document("$and", Arrays.asList(new Document[]{selector, parsedQuery}));
			}
		}
		Document update = new Document("$set", new Document(fieldPath, value));
		UpdateTaskCommand task;
		TaskRunnable callback;
		// A single-document add also builds the new field locally, so AddKeyTask can attach it to
		// the parent. A multi-document add reports only the path it set.
		if(!multi) {
			DocumentField newField = createField(name, type, value);
			task = newUpdateTaskForField(connection, database, collection, selector, update, fieldPath, true);
			callback = new AddKeyTask(this, view, title, parent, newField);
		} else {
			task = newUpdateTask(connection, database, collection, selector, update, true, false);
			callback = new AddFieldTask(this, view, title, fieldPath);
		}
		runTask(task, view, callback);
		return fieldPath;
	}

	/**
	 * Removes a field from one document or from many. A null query means only this document. Any
	 * other query, even an empty one, means every document it matches, and an empty string becomes
	 * "{}", which matches every document in the collection.
	 */
	public boolean removeField(MongoConnection connection, String database, String collection, DocumentsView view, DocumentField field,
			String query) {
		String title = "Remove Field";
		if(!(field.getParent() instanceof CollectionItem)) {
			view.showError(title, new Exception("Removed field has no object parent"));
			return false;
		}
		DocumentFactory factory = new DocumentFactory();
		boolean multi = query != null;
		Document selector;
		if(query == null) {
			Object _id = field.evaluate(factory);
			if(_id == null) {
				view.showError(title, new Exception("_id field is currently excluded."));
				return false;
			}
			selector = new Document("_id", _id);
		} else {
			String json = query.isEmpty() ? "{}" : query;
			try {
				// Document.parse here, unlike the ExtendedJsonParser used elsewhere in this class,
				// reads the query with the driver's own parser.
				selector = Document.parse(json);
			} catch (Exception e) {
				view.showErrorDetails(title, "error parsing query", e);
				return false;
			}
		}
		// $unset ignores the value given, so the empty string only fills the slot.
		Document unset = new Document("$unset", new Document(field.getPath(), ""));
		RemoveKeyTask callback = new RemoveKeyTask(this, view, title, multi, field);
		runTask(newUpdateTask(connection, database, collection, selector, unset, multi, true), view, callback);
		return true;
	}

	public boolean deleteSelection(MongoConnection connection, String database, String collection, TriConsumer callback,
			Function confirm, List selection) {
		// Deletes the selected whole documents by _id with one $in filter, and passes the partly
		// selected documents, with their fields and array elements, to the command. The confirm
		// function sees the counts before anything runs. A failure reaches the callback with both
		// groups.
		LinkedHashSet documents = new LinkedHashSet<>();
		LinkedHashMap partial = new LinkedHashMap<>();
		SelectionStats stats = new SelectionStats();
		groupSelection(selection, documents, partial, stats);
		List ids = new ArrayList<>();
		DocumentFactory factory = new DocumentFactory();
		for(RootDocument doc : (LinkedHashSet<RootDocument>) documents) {
			Object _id = doc.evaluate(factory);
			if(_id != null) {
				ids.add(_id);
			}
		}
		// The query is null when no whole document with an _id was selected; then only the partial
		// selections are given to the command.
		Document query = ids.isEmpty() ? null : new Document("_id", new Document("$in", ids));
		Logger.debug(query);
		if(confirm != null && !(Boolean) confirm.apply(stats)) {
			return false;
		}
		TaskRunner.runInBackground(new DeleteSelectionCommand(this, connection, database, collection, query, partial, factory),
				(Consumer<Throwable>) e -> callback.accept(e, documents, partial));
		return true;
	}

	public void deleteMany(MongoConnection connection, String database, String collection, String query, TaskErrorHandler handler,
			Function onResult, BiConsumer onDone) throws DocumentParseException {
		Document filter;
		// A blank query becomes a null filter. Its meaning is left to DeleteManyTask.
		if(StringUtils.isBlank(query)) {
			filter = null;
		} else {
			filter = BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(query, false));
		}
		// The parsed filter, possibly null, goes to DeleteManyTask. Results are passed to onResult
		// and onDone through RemoveAllDocumentsCallback.
		runTask(new DeleteManyTask(this, filter, connection, database, collection), handler, new RemoveAllDocumentsCallback(this, onDone, onResult));
	}

	public void update(MongoConnection connection, String database, String collection, String query, String update, boolean upsert,
			boolean multi, TaskErrorHandler handler, Function onResult, BiConsumer onDone) throws DocumentParseException {
		Document filter = QueryValidator.parseQuery(query);
		Document updateDocument = QueryValidator.parseUpdate(update);
		Logger.debug("update: q=" + filter + " u=" + updateDocument + " upsert=" + upsert + " multi=" + multi);
		// When either the filter or the update comes back null from parsing, nothing is run and no
		// callback is called.
		if(filter != null && updateDocument != null) {
			runTask(new UpdateManyCommand(this, connection, database, collection, multi, upsert, filter, updateDocument), handler,
					new UpdateAllDocumentsCallback(this, onDone, onResult));
		}
	}

	public String formatForClipboard(DocumentField field, FieldName format) {
		if(field == null) {
			return null;
		}
		DocumentFactory factory = new DocumentFactory();
		try {
			String text;
			// An unknown format is logged and falls back to JSON with the full path. Any
			// serialization exception is logged and gives null.
			switch(format) {
				case VALUE_AS_TEXT:
					text = factory.toText(field);
					break;
				case VALUE:
					text = factory.getJsonWriter().write(field, ValueFormat.FIELD_VALUE_ONLY).text;
					break;
				case FIELD:
					text = factory.getJsonWriter().write(field, ValueFormat.FIELD_WITH_FULL_PATHNAME).text;
					break;
				case FIELD_NAME:
					// The path is escaped as a field name instead of being written as JSON.
					text = JsEscaper.FIELD_NAME_ESCAPER.escape(field.getPath());
					break;
				default:
					Logger.warn("Unhandled copy format {0}, default to JSON with full path", format);
					text = factory.getJsonWriter().write(field, ValueFormat.FIELD_WITH_FULL_PATHNAME).text;
					break;
			}
			return text;
		} catch (Exception e) {
			Logger.error("Failed to serialize to clipboard from tree: " + e.getMessage());
			return null;
		}
	}

	public String selectionToClipboard(List selection) {
		// Whole documents are joined by a newline, and partial items by a comma and a newline. For
		// example, document A plus field x of document B gives A's JSON, then ",\n", then x's
		// JSON. Partial items follow all whole documents.
		LinkedHashSet documents = new LinkedHashSet<>();
		LinkedHashMap partial = new LinkedHashMap<>();
		DocumentFactory factory = new DocumentFactory();
		groupSelection(selection, documents, partial, null);
		try {
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			for(RootDocument doc : (LinkedHashSet<RootDocument>) documents) {
				JsonNode json = factory.getJsonWriter().writeField(doc);
				if(!first) {
					builder.append('\n');
				}
				builder.append(json.text);
				first = false;
			}
			for(RootDocument doc : (Set<RootDocument>) partial.keySet()) {
				Pair pair = (Pair) partial.get(doc);
				for(DocumentField field : (List<DocumentField>) pair.getFirst()) {
					JsonNode json = factory.getJsonWriter().writeField(field);
					if(!first) {
						builder.append(",\n");
					}
					builder.append(json.text);
					first = false;
				}
				// Array elements are written by index, after the document's plain fields. The
				// order of arrays comes from a HashMap.
				for(ArrayValue array : (Set<ArrayValue>) ((Map) pair.getSecond()).keySet()) {
					for(Integer index : (List<Integer>) ((Map) pair.getSecond()).get(array)) {
						JsonNode json = factory.getJsonWriter().writeField(array.getElement(index));
						if(!first) {
							builder.append(",\n");
						}
						builder.append(json.text);
						first = false;
					}
				}
			}
			return builder.toString();
		} catch (Exception e) {
			Logger.error("Failed to serialize selected items to clipboard: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Rewrites each selected array first and then removes all selected fields with one $unset. It
	 * throws IllegalStateException if any array write or the field removal modifies nothing;
	 * otherwise it returns 1. With no fields it returns 1 right after the arrays.
	 */
	int removeSelectedItems(MongoCollection collection, Object _id, Map arrayElements, List fields) {
		for(ArrayValue array : (Set<ArrayValue>) arrayElements.keySet()) {
			List indexes = (List) arrayElements.get(array);
			if(indexes != null && removeArrayElements(collection, _id, array, indexes) < 1L) {
				throw new IllegalStateException("Could not remove array elements");
			}
		}
		if(fields.isEmpty()) {
			return 1;
		}
		Document unsetFields = new Document();
		for(DocumentField field : (List<DocumentField>) fields) {
			unsetFields.put(field.getPath(), "");
		}
		Document update = new Document("$unset", unsetFields);
		Document query = new Document("_id", _id);
		Logger.debug(query);
		Logger.debug(update);
		UpdateResult result = updateDocuments(collection, false, false, query, update);
		Logger.debug(result.toString());
		if(result.getModifiedCount() < 1L) {
			throw new IllegalStateException("Could not remove fields");
		}
		return 1;
	}

	long removeArrayElements(MongoCollection collection, Object _id, ArrayValue array, List indexes) {
		// Sorts the caller's list in place. Reads the stored document, removes the elements
		// locally and writes the whole array back with $set.
		Collections.sort(indexes);
		List pathSegments = array.getPathSegments();
		Document query = new Document("_id", _id);
		Document stored = (Document) collection.find(query).first();
		if(stored == null) {
			throw new IllegalArgumentException("Could not find document with id '" + _id + "'");
		}
		Object value = DocumentFactory.getValueAtPath(stored, pathSegments);
		if(!(value instanceof List)) {
			throw new IllegalArgumentException("Could not find array in document with id '" + _id + "'");
		}
		List elements = (List) value;
		// remove from the highest index down so the lower indexes stay valid
		for(int i = indexes.size() - 1; i >= 0; i--) {
			// Removing the highest index first keeps the lower ones valid; for example [1, 3]
			// removes index 3 and then 1. intValue makes the call pick List.remove(int), not
			// remove(Object).
			elements.remove(((Integer) indexes.get(i)).intValue());
		}
		Document update = new Document("$set", new Document(array.getPath(), elements));
		Logger.debug(query);
		Logger.debug(update);
		return updateDocuments(collection, false, false, query, update).getModifiedCount();
	}

	public boolean pushElement(MongoConnection connection, String database, String collection, DocumentsView view, ArrayValue array,
			FieldType type, Object value) {
		DocumentFactory factory = new DocumentFactory();
		String title = "Failed to add element";
		Object _id = array.evaluate(factory);
		if(_id == null) {
			view.showError(title, new Exception("_id field is currently excluded."));
			return false;
		}
		Document query = new Document("_id", _id);
		// $push appends the value to the end of the array at this path.
		Document push = new Document("$push", new Document(array.getPath(), value));
		// The local element gets an empty name. For array and object types it starts empty and
		// ignores value, as createField builds it.
		DocumentField element = createField("", type, value);
		AddElementTask callback = new AddElementTask(this, view, title, array, element);
		runTask(newUpdateTask(connection, database, collection, query, push, false, true), view, callback);
		return true;
	}

	public boolean popElement(MongoConnection connection, String database, String collection, DocumentsView view, ArrayValue array,
			boolean last) {
		DocumentFactory factory = new DocumentFactory();
		String title = "Failed to remove element";
		Object _id = array.evaluate(factory);
		if(_id == null) {
			view.showError(title, new Exception("_id field is currently excluded."));
			return false;
		}
		Document query = new Document("_id", _id);
		// In $pop, 1 removes the last element and -1 the first.
		Document pop = new Document("$pop", new Document(array.getPath(), last ? 1 : -1));
		RemoveElementTask callback = new RemoveElementTask(this, view, title, last, array);
		runTask(newUpdateTask(connection, database, collection, query, pop, false, true), view, callback);
		return true;
	}

	public boolean removeElement(MongoConnection connection, String database, String collection, DocumentsView view, ArrayValue array,
			String elementName) {
		DocumentFactory factory = new DocumentFactory();
		String title = "Failed to remove element";
		Object _id = array.evaluate(factory);
		if(_id == null) {
			String message = "_id field is currently excluded.";
			view.showError(title, new Exception(message));
			Logger.debug("removeElement: " + message + ": " + array.getPath());
			return false;
		}
		RemoveElementAtIndexTask callback = new RemoveElementAtIndexTask(this, view, title, elementName, array);
		List pathSegments = array.getPathSegments();
		// Removal by element name is left to RemoveElementCommand, which is given both the array's
		// path segments and the local array.
		runTask(new RemoveElementCommand(this, connection, database, collection, _id, pathSegments, elementName, array), view, callback);
		return true;
	}

	public boolean replaceDocument(MongoConnection connection, String database, String collection, DocumentsView view,
			RootDocument original, String json) throws DocumentParseException {
		// UpdateJsonTask fills this slot, and ReplaceDocumentTask reads the same slot after the
		// task ends.
		RootDocument[] result = new RootDocument[1];
		ReplaceDocumentTask callback = new ReplaceDocumentTask(this, view, original, result);
		RootDocument edited = new ExtendedJsonParser().parseDocument(json, false);
		edited.moveToFront("_id");
		// The view's showMessage is passed so updateFromJson-style problems are reported as
		// messages with a title and text.
		BiConsumer messageHandler = (BiConsumer<String, String>) view::showMessage;
		runTask(new UpdateJsonTask(this, connection, database, collection, original, edited, messageHandler, result), view,
				callback);
		return true;
	}

	/**
	 * Writes an edited copy of a document back to the server. It returns the number of documents
	 * modified, or the number deleted when _id changed, or 0 when nothing was written. A missing
	 * original _id or a name the driver's validator rejects is reported through onError. Without
	 * an _id change, only the differences are sent, as one $unset and one $set.
	 */
	public long updateFromJson(MongoConnection connection, String database, String collection, RootDocument original, RootDocument edited,
			BiConsumer onError) {
		DocumentFactory factory = new DocumentFactory();
		Object _id = original.getIdValueAs(factory);
		Object editedId = edited.getIdValueAs(factory);
		if(_id == null) {
			Logger.debug("updateFromJson: No document id");
			onError.accept("Couldn't store document", "_id field is currently excluded.");
			return 0L;
		}
		CollectibleDocumentFieldNameValidator validator = new CollectibleDocumentFieldNameValidator();
		for(DocumentField field : edited.getFields()) {
			String name = field.getName();
			if(!validator.validate(name)) {
				onError.accept("Updating Document", "Invalid field name: " + name);
				return 0L;
			}
		}
		// a changed _id needs a full replacement
		boolean replace = editedId != null && !editedId.equals(_id);
		Document update;
		if(replace) {
			update = BsonConverter.toDocument(edited);
		} else {
			// If the edit removed _id, the original's _id is put back at the front. The comparison
			// then treats it as unchanged, and it is neither set nor unset.
			if(!edited.hasField("_id")) {
				DocumentField idField = original.getIdNode();
				edited.addField(new DocumentField("_id", idField.getFieldType(), idField.getValue()));
				edited.moveToFront("_id");
			}
			// A false result means no difference was found, and nothing is written. The loops
			// below read each field's match mode after this comparison runs.
			if(!new DocumentComparator(true).compare(original, edited)) {
				Logger.info("updateFromJson: No changes found");
				return 0L;
			}
			Document unsetFields = new Document();
			// Fields found only on the original side are unset.
			for(DocumentField field : original.getFields()) {
				if(field.getMatchMode() == DiffStatus.SOURCE_ONLY_SOURCE_SIDE) {
					unsetFields.append(field.getPath(), "");
				}
			}
			Document setFields = new Document();
			// Fields only on the edited side, and any field not IDENTICAL, are set by path to
			// their whole value. Arrays and objects are therefore replaced entirely, just like
			// scalars.
			for(DocumentField field : edited.getFields()) {
				if(field.getMatchMode() == DiffStatus.TARGET_ONLY_TARGET_SIDE) {
					setFields.append(field.getPath(), factory.toBsonValue(field));
					continue;
				}
				if(field.getMatchMode() != DiffStatus.IDENTICAL) {
					if(field.getFieldType() == FieldType.ARRAY) {
						setFields.append(field.getPath(), factory.toBsonValue(field));
						continue;
					}
					if(field.getFieldType() == FieldType.OBJECT) {
						setFields.append(field.getPath(), factory.toBsonValue(field));
						continue;
					}
					setFields.append(field.getPath(), factory.toBsonValue(field));
				}
			}
			update = new Document();
			if(unsetFields.size() > 0) {
				update.append("$unset", unsetFields);
			}
			if(setFields.size() > 0) {
				update.append("$set", setFields);
			}
			// Guards against sending an empty update document, which the server would reject.
			if(update.size() == 0) {
				Logger.error("updateFromJson: Update document is empty");
				return 0L;
			}
		}
		Document query = new Document("_id", _id);
		MongoCollection mongoCollection = getCollection(connection, database, collection);
		UpdateResult result;
		if(replace) {
			// The server refuses to change _id in place, so the edited document is inserted under
			// its new _id and the original then deleted; the count is of documents deleted.
			mongoCollection.insertOne(update);
			return mongoCollection.deleteOne(query).getDeletedCount();
		} else {
			result = mongoCollection.updateOne(query, update);
		}
		long modifiedCount = result.getModifiedCount();
		// A modified count below 1 is logged as an error but still returned.
		if(modifiedCount < 1L) {
			Logger.error("UpdateFromJson: " + result.toString());
		} else {
			Logger.debug(result.toString());
		}
		return modifiedCount;
	}

	/**
	 * Logs the filter and update and wraps them in an UpdateCommand. The update is not run here.
	 */
	private UpdateTaskCommand newUpdateTask(MongoConnection connection, String database, String collection, Document query,
			Document update, boolean multi, boolean reloadDocument) {
		Logger.debug("q=" + query.toString());
		Logger.debug("u=" + update.toString());
		return new UpdateCommand(this, connection, database, collection, multi, query, update, reloadDocument);
	}

	/**
	 * Runs on the calling thread. multi chooses updateMany or updateOne, and upsert is passed
	 * through the options.
	 */
	UpdateResult updateDocuments(MongoCollection collection, boolean multi, boolean upsert, Document query, Document update) {
		UpdateOptions options = new UpdateOptions().upsert(upsert);
		UpdateResult result;
		if(multi) {
			result = collection.updateMany(query, update, options);
		} else {
			result = collection.updateOne(query, update, options);
		}
		return result;
	}

	/**
	 * Like newUpdateTask, but it also passes the field's path to FieldUpdateCommand.
	 */
	private UpdateTaskCommand newUpdateTaskForField(MongoConnection connection, String database, String collection, Document query,
			Document update, String fieldPath, boolean reloadDocument) {
		Logger.debug("q=" + query.toString());
		Logger.debug("u=" + update.toString());
		return new FieldUpdateCommand(this, connection, database, collection, query, fieldPath, update, reloadDocument);
	}

	private void runTask(AbstractTask task, TaskErrorHandler handler, TaskRunnable callback) {
		// TaskRunner runs the task, sends failures to handler and success to callback. Nothing is
		// registered with TaskRegistry.
		TaskRunner.execute(task, handler, callback);
	}

	private void runTasks(List tasks, TaskErrorHandler handler, TaskRunnable callback) {
		TaskRunner.executeAll(tasks, handler, callback);
	}

	// matches documents where the field is missing and its parent is an object
	private static Document missingFieldQuery(String parentPath, String name) {
		String path;
		if(parentPath.isEmpty()) {
			path = name;
		} else {
			path = parentPath + "." + name;
		}
		Document missing = new Document(path, new Document("$exists", 0));
		if(parentPath.isEmpty()) {
			return missing;
		}
		Document parentIsObject = objectParentQuery(parentPath);
		return new Document("$and", Arrays.asList(new Document[]{missing, parentIsObject}));
	}

	private static Document objectParentQuery(String path) {
		// An empty path is the document itself, which is always an object, so the filter matches
		// everything.
		if(path.isEmpty()) {
			return new Document();
		}
		// BSON type 3 is an embedded document
		Document isObject = new Document(path, new Document("$type", 3));
		Document notArray = notArrayQuery(path);
		// $type 3 also matches an array that contains embedded documents, so the not-array
		// condition is needed to keep such arrays out.
		return new Document("$and", Arrays.asList(new Document[]{isObject, notArray}));
	}

	// excludes documents where the path holds a non-empty array
	private static Document notArrayQuery(String path) {
		// $elemMatch with $exists matches any array with at least one element. Negating it lets
		// empty arrays and values that are not arrays through.
		return new Document(path,
				new Document("$not", new Document("$elemMatch", new Document("$exists", 1))));
	}

	/**
	 * The callback factory is given the tracker before the task is submitted, so the callback can
	 * refer to the tracker that will own it.
	 */
	public DocumentChange submitTask(AbstractTask task, TaskErrorHandler handler, Function callbackFactory) {
		DocumentChange tracker = new DocumentChange();
		TaskRegistry.register(tracker,
				TaskRunner.submit(TaskExecutors.QUERY_EXECUTOR, task, handler, (TaskRunnable) callbackFactory.apply(tracker)), null);
		return tracker;
	}

	public void unregister(DocumentChange tracker) {
		TaskRegistry.unregister(tracker);
	}

	public boolean isRegistered(DocumentChange tracker) {
		return TaskRegistry.isRegistered(tracker);
	}

	public void unregisterAll() {
		TaskRegistry.unregisterAll();
	}

	public boolean isReadOnly() {
		return readOnlyCheck.isReadOnly();
	}

	/**
	 * Arrays and objects start empty and ignore value. Every other type gets the given value.
	 */
	private static DocumentField createField(String name, FieldType type, Object value) {
		switch(type) {
			case ARRAY:
				return new ArrayValue(name);
			case OBJECT:
				return new CollectionItem(name);
			default:
				{
					DocumentField field = new DocumentField(name, type);
					field.setValue(value);
					return field;
				}
		}
	}

	// splits a selection into whole documents and, per document, selected fields and array elements
	private void groupSelection(List selection, LinkedHashSet documents, LinkedHashMap partial, SelectionStats stats) {
		// Fields are grouped by root document in the order first seen. Fields without a root are
		// dropped.
		LinkedHashMap fieldsByDocument = new LinkedHashMap<>();
		for(DocumentField field : (List<DocumentField>) selection) {
			if(field instanceof RootDocument) {
				documents.add((RootDocument) field);
				continue;
			}
			RootDocument root = field.getRoot();
			if(root != null) {
				((List) fieldsByDocument.computeIfAbsent(root, (Function<RootDocument, List>) key -> new ArrayList<>())).add(field);
			}
		}
		// A document selected as a whole takes over any fields also selected inside it, so those
		// fields are not handled twice.
		for(RootDocument doc : (LinkedHashSet<RootDocument>) documents) {
			fieldsByDocument.remove(doc);
		}
		int itemCount = 0;
		for(RootDocument doc : (Set<RootDocument>) fieldsByDocument.keySet()) {
			Pair pair = splitSelection((List) fieldsByDocument.get(doc));
			partial.put(doc, pair);
			// The item count adds up the top-level fields and the array indexes of each partly
			// selected document. stats is optional, and selectionToClipboard passes null.
			itemCount += ((List) pair.getFirst()).size();
			for(ArrayValue array : (Set<ArrayValue>) ((Map) pair.getSecond()).keySet()) {
				itemCount += ((List) ((Map) pair.getSecond()).get(array)).size();
			}
		}
		int documentCount = documents.size();
		int partialDocumentCount = partial.size();
		if(stats != null) {
			stats.documentCount = documentCount;
			stats.fieldCount = itemCount;
			stats.partialDocumentCount = partialDocumentCount;
		}
	}

	public static LinkedHashSet getRootDocuments(List fields) {
		// Drops null fields and fields without a root. The LinkedHashSet merges repeated roots
		// while keeping the order in which they first appear.
		return (LinkedHashSet) ((List<DocumentField>) fields).stream().filter(Objects::nonNull).map(DocumentField::getRoot)
				.filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	// drops fields nested in other selected fields and collects array elements by index
	private Pair splitSelection(List fields) {
		List topLevel = new ArrayList<>();
		for(DocumentField field : (List<DocumentField>) fields) {
			boolean nested = false;
			for(DocumentField other : (List<DocumentField>) fields) {
				// Each field is checked against every other field, so n selected fields cost n
				// squared checks.
				if(field.isDescendantOf(other)) {
					nested = true;
					break;
				}
			}
			if(!nested) {
				topLevel.add(field);
			}
		}
		Map elements = new HashMap<>();
		int i = 0;
		while(i < topLevel.size()) {
			DocumentField field = (DocumentField) topLevel.get(i);
			// Array children leave the top-level list and are stored as indexes under their array.
			// The counter stays put after a removal because the next item has moved into slot i.
			// Children whose parent is not an ArrayValue, or whose name is not numeric, are
			// dropped.
			if(field.isArrayChild()) {
				topLevel.remove(i);
				if(!(field.getParent() instanceof ArrayValue)) {
					continue;
				}
				List indexes = (List) elements.computeIfAbsent((ArrayValue) field.getParent(),
						(Function<ArrayValue, List>) array -> new ArrayList<>());
				try {
					indexes.add(Integer.parseInt(field.getName()));
					continue;
				} catch (NumberFormatException e) {
					continue;
				}
			}
			i++;
		}
		return new Pair(topLevel, elements);
	}
}
