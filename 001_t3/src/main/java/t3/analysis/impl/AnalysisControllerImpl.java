/*
 * Runs a schema analysis in the background and hands its outcome to the tab. runAnalysis wraps
 * analyze in a FutureTask, registers it in runningTasks under the tab and starts it on its own
 * thread. analyze parses the query and sort, gets a connection through the root's supplier, opens
 * a cursor chosen by the sample mode and feeds each document into an AnalysisModel. Progress, the
 * model, a cancellation or a failure all reach the tab through display.asyncExec, because the work
 * runs off the UI thread.
 */
package t3.analysis.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.analysis.ui.AnalysisController;
import app.analysis.ui.AnalysisTab;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import t3.analysis.AnalysisRoot;
import t3.analysis.SampleMode;
import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisModel;
import t3.analysis.model.AnalysisNode;
import t3.utils.NamedThread;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.DocumentParseException;
import t3.utils.json.mongo.MongoShellParser;

/**
 * Runs schema analyses: reads the chosen documents of a collection or view on a worker thread,
 * builds the field tree from them and shows it in the tab.
 */
public class AnalysisControllerImpl extends AnalysisController {

	public AnalysisControllerImpl(ConnectionManager connectionManager) {
		super(connectionManager);
	}

	@Override
	public void runAnalysis(AnalysisTab tab, Shell shell, AnalysisRoot source, String query, String sort,
			SampleMode sampleMode, int limit, boolean omitElements) {
		Display display = shell.getDisplay();
		FutureTask<Void> task = new FutureTask<>(() -> {
			try {
				AnalysisModel model = analyze(source, query, sort, sampleMode, limit, omitElements,
						(current, total) -> display.asyncExec(() -> tab.updateProgress(current, total)));
				display.asyncExec(() -> {
					tab.showResult(model);
					runCompletionCallback();
				});
			} catch (CancellationException | MongoInterruptedException e) {
				Logger.info("Schema analysis of " + source.getDatabaseName() + "." + source.getCollectionName() + " cancelled");
				display.asyncExec(tab::showInput);
			} catch (Exception e) {
				Logger.error(e, "Schema analysis failed");
				display.asyncExec(() -> {
					tab.showInput();
					// The failure is shown later on the display thread, so the dialog opens only
					// if the shell still exists by then.
					if (!shell.isDisposed()) {
						MessageDialogs.showErrorWithCause(shell, "Schema Analysis", "The analysis failed: " + e.getMessage(), e);
					}
				});
			} finally {
				unregisterTask(tab);
			}
			return null;
		});
		// The task is registered before its thread starts, so the unregisterTask in its finally
		// block cannot run before this put.
		synchronized (runningTasks) {
			runningTasks.put(tab, task);
		}
		new NamedThread(task, "Controller::runAnalysis").start();
	}

	/** Progress of a run: documents read so far and how many are expected. */
	public interface ProgressListener {
		void update(int current, long total);
	}

	/**
	 * Reads the documents the sample mode chooses and builds the field tree from them. The run
	 * stops with a CancellationException when the thread is interrupted, or with the driver's
	 * MongoInterruptedException when the interrupt comes while it waits for the server.
	 */
	public static AnalysisModel analyze(AnalysisRoot source, String query, String sort, SampleMode sampleMode,
			int limit, boolean omitElements, ProgressListener progress) throws DocumentParseException {
		Document filter = parse(query);
		Document order = parse(sort);
		// For a loaded result with no connection, the supplier tries to reconnect by name and
		// yields null if that fails.
		MongoConnection connection = source.getConnectionSupplier().get();
		if (connection == null) {
			throw new IllegalStateException("There is no connection to " + source.getDatabaseName());
		}
		MongoCollection<Document> collection = connection.getDatabase(source.getDatabaseName())
				.getCollection(source.getCollectionName());
		AnalysisModel model = new AnalysisModel(source, filter, sort, sampleMode, limit, omitElements);

		progress.update(0, 0);
		// For every mode except ALL_DOCS the expected total is the limit, which can be more than
		// the cursor actually returns.
		long total = sampleMode == SampleMode.ALL_DOCS ? collection.countDocuments(filter) : limit;
		MongoCursor<Document> cursor;
		switch (sampleMode) {
		case RANDOM_DOCS: {
			List<Document> pipeline = new ArrayList<>();
			// With an empty filter no $match stage is added, so $sample draws from the whole
			// collection.
			if (!filter.isEmpty()) {
				pipeline.add(new Document("$match", filter));
			}
			pipeline.add(new Document("$sample", new Document("size", limit)));
			cursor = collection.aggregate(pipeline).allowDiskUse(true).iterator();
			break;
		}
		case LAST_DOCS:
			// The order is reversed and the first limit documents are kept, so the last documents
			// arrive last-first.
			cursor = collection.find(filter).sort(reverse(order)).limit(limit).iterator();
			break;
		case FIRST_DOCS:
			cursor = collection.find(filter).sort(order.isEmpty() ? null : order).limit(limit).iterator();
			break;
		default:
			cursor = collection.find(filter).sort(order.isEmpty() ? null : order).iterator();
			break;
		}
		try {
			while (cursor.hasNext()) {
				if (Thread.currentThread().isInterrupted()) {
					throw new CancellationException();
				}
				model.addDocument(cursor.next());
				// Progress is reported after every hundredth document, e.g. at 100 and 200 out of
				// 250; the update after the loop reports the final 250.
				if (model.getProcessedCount() % 100 == 0) {
					progress.update(model.getProcessedCount(), total);
				}
			}
		} finally {
			cursor.close();
		}
		progress.update(model.getProcessedCount(), total);
		// For the sampled modes the filtered count is fetched here, so the model records both how
		// many documents matched and how many were read.
		model.finish(sampleMode == SampleMode.ALL_DOCS ? total : collection.countDocuments(filter),
				connection.getConnectionInfo().getUserName());
		return model;
	}

	private static Document parse(String text) throws DocumentParseException {
		// A null or blank text gives an empty document, which the callers test with isEmpty to
		// mean no filter or no order.
		if (text == null || text.trim().isEmpty()) {
			return new Document();
		}
		return new Document(new MongoShellParser().parseObject(text));
	}

	/** The opposite order; the natural order backwards when no order is given. */
	private static Document reverse(Document order) {
		if (order.isEmpty()) {
			return new Document("$natural", -1);
		}
		Document reversed = new Document();
		for (Map.Entry<String, Object> entry : order.entrySet()) {
			Object value = entry.getValue();
			// Numeric directions are negated, e.g. {a: 1, b: -1} becomes {a: -1, b: 1}; any other
			// value is kept unchanged.
			reversed.append(entry.getKey(), value instanceof Number ? -((Number) value).intValue() : value);
		}
		return reversed;
	}

	@Override
	public void onResultsLoaded(AnalysisModel model, AnalysisNode root, Optional<Exception> exception) {
		exception.ifPresent(e -> Logger.error(e, "Could not load the analysis result"));
	}

	@Override
	public void updateDetail(AnalysisModel model, AnalysisField field) {
		Logger.debug("Details of " + field.getPath() + " in " + model.getDatabaseName() + "." + model.getCollectionName());
	}
}
