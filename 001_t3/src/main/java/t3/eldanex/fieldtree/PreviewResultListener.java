/*
 * Receives preview pipeline outcomes and shows them in the panel's JSON preview. Each callback
 * moves to the default display asynchronously and returns quietly if the preview widget is gone.
 * Otherwise it ends the loading state set by updatePreview. A result shows each collected record
 * as JSON text, a cleared run empties the preview, and a failure shows the exception's message.
 */
package t3.eldanex.fieldtree;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.migration.pipeline.PipelineListener;
import t3.utils.bson2.migration.pipeline.PipelineResult;
import t3.utils.export.sink.RecordCollector;
import t3.utils.widgets.SwtHelper;

class PreviewResultListener implements PipelineListener {
	final RecordCollector selectedNodes;
	final MappingPanel panel;

	PreviewResultListener(MappingPanel panel, RecordCollector selectedNodes) {
		this.panel = panel;
		this.selectedNodes = selectedNodes;
	}

	@Override
	public void onResult(PipelineResult result) {
		SwtHelper.runAsyncOnDefaultDisplay(() -> {
			DocumentFactory factory = new DocumentFactory();
			// Records are converted to JSON inside the UI runnable, before the disposal check.
			List records = (List) this.selectedNodes.getRecords().stream()
					.map(d -> factory.jsonWriter().write(d).text).collect(Collectors.toList());
			if (SwtHelper.isWidgetNullOrDisposed(this.panel.jsonPreview)) {
				return;
			}
			this.panel.jsonPreview.setLoading(false);
			this.panel.jsonPreview.setDocuments(records);
		});
	}

	@Override
	public void onCleared(PipelineResult result) {
		SwtHelper.runAsyncOnDefaultDisplay(() -> {
			if (SwtHelper.isWidgetNullOrDisposed(this.panel.jsonPreview)) {
				return;
			}
			this.panel.jsonPreview.setLoading(false);
			this.panel.jsonPreview.clear();
		});
	}

	@Override
	public void onFailure(PipelineResult result, Throwable exception) {
		SwtHelper.runAsyncOnDefaultDisplay(() -> {
			if (SwtHelper.isWidgetNullOrDisposed(this.panel.jsonPreview)) {
				return;
			}
			this.panel.jsonPreview.setLoading(false);
			this.panel.jsonPreview.setErrorMessage(exception.getMessage());
		});
	}
}
