/*
 * Handles the outcome of a transfer job whose records feed the preview panel. Cancel, completion
 * and error each queue their work through SwtHelper.runAsyncOnDefaultDisplay. Each one then checks
 * that the preview panel still exists and clears its busy state. Completion formats every record
 * in the RecordCollector as a line of text and shows the lines. Cancel clears the panel, and error
 * shows the throwable's message.
 */
package t3.eldanex.sqlmigration;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.bson2.DocumentFactory;
import t3.utils.transfer.job.TransferProgress;
import t3.utils.transfer.job.TransferListener;
import t3.utils.export.sink.RecordCollector;
import t3.utils.widgets.SwtHelper;

class MappingLoadCallback implements TransferListener
{

  final RecordCollector graph;
  final MigrationFromSqlUnitTab panel;

  MappingLoadCallback(MigrationFromSqlUnitTab panel, RecordCollector graph)
  {
    this.panel = panel;
    this.graph = graph;
  }

  @Override
  public void onCancel(TransferProgress e)
  {
    SwtHelper.runAsyncOnDefaultDisplay(() -> {
      // The panel may be disposed by the time the queued task runs, so it is checked before use.
      if (!SwtHelper.isWidgetNullOrDisposed(panel.previewPanel))
      {
        panel.previewPanel.setBusy(false);
        panel.previewPanel.clear();
      }
    });
  }

  @Override
  public void onComplete(TransferProgress e)
  {
    SwtHelper.runAsyncOnDefaultDisplay(() -> {

      // Convert each record to its text form
      DocumentFactory docFactory = new DocumentFactory();

      // Each collected record becomes one line: the text field of DocumentFactory's formatted
      // result.
      List lines = graph.getRecords().stream().map(m -> {
        return docFactory.format(m).text;
      }).collect(Collectors.toList());

      if (!SwtHelper.isWidgetNullOrDisposed(panel.previewPanel))
      {
        panel.previewPanel.setBusy(false);
        panel.previewPanel.setLines(lines);
      }

    });
  }

  @Override
  public void onError(TransferProgress e, Throwable t)
  {
    SwtHelper.runAsyncOnDefaultDisplay(() -> {
      if (!SwtHelper.isWidgetNullOrDisposed(panel.previewPanel))
      {
        panel.previewPanel.setBusy(false);
        // Only the message is shown; a throwable with no message passes null here.
        panel.previewPanel.setErrorMessage(t.getMessage());
      }
    });
  }

}
