package app.analysis.ui;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisRoot;
import t3.analysis.SampleMode;
import report.document.DocumentGenerator;
import report.document.ExportListener;
import report.document.ReportWriter;
import report.document.FileExporter;
import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisModel;
import t3.analysis.model.AnalysisNode;
import t3.utils.NamedThread;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.FileOpener;

/**
 * Controller class that decouples the analysis logic from the UI
 */
public abstract class AnalysisController {
	private Runnable completionCallback = null;
	protected ConnectionManager connectionManager;

	public AnalysisController(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	protected BiConsumer<AnalysisModel, String> resultsCallback;

	/**
	 * Lookup table that tracks running analysis tasks
	 */
	protected HashMap<AnalysisTab, FutureTask<Void>> runningTasks = new HashMap<>();

	/**
	 * Removes the task from the lookup table when finished
	 * 
	 * @param tab	The tab reference
	 */
	public void unregisterTask(AnalysisTab tab) {
		// Removal happens under the map's own lock because tasks finish on worker threads while
		// the UI thread may be registering or cancelling.
		synchronized(runningTasks) {
			FutureTask<Void> task = runningTasks.remove(tab);
			// A missing entry is only logged, so unregistering twice or for a tab that never ran
			// is harmless.
			if (task == null) {
				Logger.warn("No associated analysis task");
			}				
		}
	}
	
	/**
	 * Cancels the running analysis task
	 * 
	 * @param tab	The tab reference
	 */
	public void cancelTask(AnalysisTab tab) {
		synchronized(runningTasks) {
			// The lookup stays under the lock so the task cannot be removed between the lookup and
			// the cancel.
			FutureTask<Void> task = runningTasks.get(tab);
			if (task == null) {
				return;
			}
			// Passing true interrupts the worker thread as well as marking the task cancelled.
			task.cancel(true);
		}
	}

	/**
	 * Starts running the analysis engine
	 * 
	 * @param tab			The analysis tab
	 * @param shell			The shell window
	 * @param source		The root data source
	 * @param query			The query JSON expression
	 * @param sort			The optional sort JSON expression
	 * @param sampleMode	The sample mode for the run
	 * @param limit			The optional limit on the number of documents
	 * @param omitElements	Whether to omit individual array elements from the analysis
	 */
	public abstract void runAnalysis(AnalysisTab tab, Shell shell, AnalysisRoot source, String query, String sort, SampleMode sampleMode,
			int limit, boolean omitElements);
	
	/**
	 * Asynchronously loads an analysis result instance 
	 * 
	 * @param model			Analysis model instance
	 * @param root			Root of the results tree
	 * @param exception		Non-null if an exception occurred
	 */
	public abstract void onResultsLoaded(AnalysisModel model, AnalysisNode root, Optional<Exception> exception);

	/**
	 * Updates the detail pane for the given field
	 * 
	 * @param model		Analysis model instance
	 * @param field		Analysis field
	 */
	public abstract void updateDetail(AnalysisModel model, AnalysisField field);
	
	/**
	 * Exports the analysis results to the specified file path
	 * 
	 * @param model		Analysis model instance
	 * @param filePath	Output file path
	 * @param listener	Progress listener instance
	 * @return			Async task instance
	 */
	public CompletableFuture<Void> exportToFile(AnalysisModel model, String filePath, ExportListener listener) {
		FileExporter exporter = new FileExporter(model);
		File outputFile = new File(filePath);
		return exporter.export(outputFile, listener);
	}
	
	/**
	 * Generates a documentation file from the analysis results
	 * 
	 * @param composite			SWT parent composite
	 * @param model				Analysis model instance
	 * @param filePath			Output file path
	 * @param listener			Progress listener instance
	 * @return			Async task instance
	 */
	public CompletableFuture<Void> exportWithProgress(Composite composite, AnalysisModel model, String filePath, ExportListener listener) {
		DocumentGenerator generator = new DocumentGenerator(model);
		ReportWriter options = new ReportWriter();
		File outputFile = new File(filePath);
		return generator.generate(composite, options, outputFile, listener);
	}

	/**
	 * Shows a message dialog with the choice of opening the file or its location
	 * 
	 * @param shell		Shell instance
	 * @param title		Shell title
	 * @param filePath	Target file path
	 */
	public void showDocGeneratedDialog(Shell shell, String title, String filePath) {
		// The dialog is skipped when the window has already closed, for example when generation
		// finishes after the user quits.
		if (shell.isDisposed()) {
			return;
		}
		
		// The ampersands mark mnemonic keys; the index of each choice is what the branches below
		// test, so reordering this array changes which action runs.
		String[] choices = new String[] { "&OK", "Open file &location", "Open &file" };
		int result = MessageDialogs.open(shell, title, "Documentation file successfully generated.", SWT.ICON_INFORMATION, choices, 0);
		
		// Choice 1 reveals the file in its folder; choice 2 hands the path to the platform's
		// default program; choice 0 does nothing.
		if (1 == result) {
			try {				
				FileOpener.open(Paths.get(filePath));
			} catch (Exception e) {
				MessageDialogs.showException(shell, title, e);
			}
		} else if (2 == result) {
			Program.launch(filePath);
		}
	}

	/**
	 * Saves model to disk
	 * @param model				Analysis model instance
	 * @param directory			Directory to save to
	 * @param filename			File name to be saved as
	 * @param shell				Shell to display error on if encountered
	 */
	public void saveResults(AnalysisModel model, String directory, String filename, Shell shell) {
		// The path is joined with the platform separator; a directory that already ends with a
		// separator ends up with two.
		String savePath = directory + System.getProperty("file.separator") + filename;
		Display display = shell.getDisplay();
		
		// Saving runs off the UI thread, so errors must go back through the display to show a
		// dialog.
		Thread t = new NamedThread(() -> {
			// Locking the model keeps the write from overlapping other code that also synchronizes
			// on the same model.
			synchronized(model) {
				try {
					model.saveTo(savePath);
					// After a successful save the model keeps the directory as its query and the
					// file name as its sort, matching how loadResults stores them.
					model.setQuery(directory);
					model.setSort(filename);
				} catch (Exception e) {
					Logger.debug(e);
					
					// Once the display is disposed, asyncExec would throw, so the error is only
					// logged.
					if (display.isDisposed()) {
						return;
					}
					
					display.asyncExec(() -> {
						// The shell may close between scheduling and running, so it is checked
						// again on the UI thread.
						if (shell.isDisposed()) {
							return;
						}
						
						MessageDialogs.showException(shell, "Save Results", "Couldn't save analysis results to " + savePath, e);
					});
				}
			}
		}, "Controller::saveResults");
		t.start();
	}

	/**
	 * Loads a set of analysis results from disk asynchronously
	 * 
	 * @param query			Directory containing the results file
	 * @param sort			File name of the results file
	 * @param callback		BiCallback callback accepting an AnalysisModel instance and an Exception
	 */
	public void loadResults(String query, String sort, BiConsumer callback) {
		// Here the query and sort parameters are the directory and file name, not a query and sort
		// expression.
		String path = query + System.getProperty("file.separator") + sort;
		Runnable r = new OpenResultsTask(this, path, query, sort, callback);
		Thread t = new NamedThread(r, "Controller::openResults");
		t.start();
	}
	

	/**
	 * Executes the completion callback
	 */
	public void runCompletionCallback() {
		// Without a callback set, this is a no-op.
		if (completionCallback != null) {
			completionCallback.run();
		}
	}

	/**
	 * @param callback the completionCallback to set
	 */
	public void setCompletionCallback(Runnable callback) {
		this.completionCallback = callback;
	}
	
	/**
	 * @return the connectionManager
	 */
	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * Assigns the results callback to execute on save/load
	 * 
	 * @param callback	The results callback
	 */
	public void setResultsCallback(BiConsumer<AnalysisModel, String> callback) {
		resultsCallback = callback;
	}
}
