/*
 * Loads a saved analysis model from a path on the thread running this task and reports to a
 * callback. The callback receives (model, null) on success or (null, exception) when loading
 * throws IllegalArgumentException.
 */
package app.analysis.ui;

import java.util.function.BiConsumer;

import t3.analysis.model.AnalysisModel;

/**
 * Task to load analysis results from a file on disk
 */
class OpenResultsTask implements Runnable {

	final String analysisPath;
	final String query;
	final String sort;
	final BiConsumer resultsCallback;
	final AnalysisController owner;

	OpenResultsTask(AnalysisController owner, String analysisPath, String query, String sort, BiConsumer resultsCallback) {
		this.owner = owner;
		this.analysisPath = analysisPath;
		this.query = query;
		this.sort = sort;
		this.resultsCallback = resultsCallback;
	}

	@Override
	public void run() {
		AnalysisModel model = null;
		IllegalArgumentException ex = null;
		
		try {
			model = AnalysisModel.load(analysisPath);
		} catch (IllegalArgumentException e) {
			ex = e;
		}
		
		// Query and sort are set only after a successful load; other exception types are not
		// caught here.
		if (model != null) {
			model.setQuery(query);
			model.setSort(sort);
		}
		
		resultsCallback.accept(model, ex);
	}
}
