/*
 * Relays comparison events to an EditorFactoryBase's labels and progress bar. Every callback but
 * onFinish queues its widget work on the display thread with asyncExec and checks disposal inside
 * the queued task, so events can arrive off the UI thread. The last message is kept so progress
 * updates can append counts to it. onFinish only stamps the result with its finish time and
 * success flag.
 */
package t3.compare2;

import java.text.NumberFormat;
import java.time.Instant;

import t3.compare.ComparisonListener;

class ProgressReporter implements ComparisonListener {

    /**
     * Last text passed to onMessage, reused by onProgress; written only inside tasks on the
     * display thread.
     */
    private String lastStatus;
    private final NumberFormat numberFormat;

    final EditorFactoryBase dialog;

    ProgressReporter(EditorFactoryBase dialog) {
        this.dialog = dialog;
        lastStatus = "";
        // Default-locale number format with grouping, so 12345 shows as 12,345 in an English
        // locale.
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
    }

    @Override
    public void onStart() {
        dialog.getDisplay().asyncExec(() -> {
            if (dialog.isDisposed()) {
                return;
            }

            dialog.statusLabel.setText("Comparing collections");
            
            dialog.configSummaryLabel.setText(dialog.configName);

            dialog.sourceServerLabel.setText(dialog.sourceConnection.getConnectionInfo().toShortString());
            dialog.sourceCollectionLabel.setText(dialog.configData.getSource().getDatabase() + "." + dialog.configData.getSource().getCollection());
            // Line breaks are dropped and tabs become spaces so a multi-line filter fits on one
            // label line.
            dialog.sourceFilterLabel.setText(dialog.configData.getSource().getFilter().replace("\n", "").replace("\r", "").replace("\t", " "));

            dialog.targetServerLabel.setText(dialog.targetConnection.getConnectionInfo().toShortString());
            dialog.targetCollectionLabel.setText(dialog.configData.getTarget().getDatabase() + "." + dialog.configData.getTarget().getCollection());
            dialog.targetFilterLabel.setText(dialog.configData.getTarget().getFilter().replace("\n", "").replace("\r", "").replace("\t", " "));

            dialog.matchFieldsLabel.setText(dialog.configData.getMatchFields().toString());
            // ALL_FIELDS shows "All fields", SPECIFIC_FIELDS lists the compare fields, and any
            // other flag lists the ignored fields.
            dialog.compareFieldsLabel.setText(dialog.configData.getFlags() == t3.compare.model.CompareFlags.ALL_FIELDS ? "All fields" : dialog.configData.getFlags() == t3.compare.model.CompareFlags.SPECIFIC_FIELDS ? dialog.configData.getCompareFields().toString() : "All fields except " + dialog.configData.getIgnoreFields());

        });
    }

    @Override
    public void onProgress(long processed, long total) {
        if (dialog.isDisposed()) {
            return;
        }

        // Progress is the processed fraction scaled by 5120, so 250 of 1000 gives 1280; a total of
        // 0 gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        int progress = (int) (((double) (processed) / (double) total) * 5120d);

        dialog.getDisplay().asyncExec(() -> {
            if (dialog.isDisposed() || dialog.statusLabel.isDisposed()) {
                return;
            }
            dialog.progressBar.setSelection(progress);
            // The status keeps the last message and appends the counts, for example "Scanning
            // (250 / 1000)".
            dialog.statusLabel.setText(lastStatus + "  (" + processed + " / " + total + ")");
        });
    }

    @Override
    public void onFinish(t3.compare.model.ComparisonResult comparison, boolean aborted) {
        // Runs on the calling thread and touches no widgets, only the result object.
        comparison.setFinishedAt(Instant.now());
        comparison.setSuccessful(!aborted);
    }

    @Override
    public void onMessage(String status) {
        if (dialog.isDisposed()) {
            return;
        }
        dialog.getDisplay().asyncExec(() -> {
            // Only the status label's disposal is checked, and only inside the queued task.
            if (dialog.statusLabel.isDisposed()) {
                return;
            }
            
            dialog.statusLabel.setText(status);
            lastStatus = status;
        });
    }

    @Override
    public void onCounts(long sourceCount, long targetCount) {
        dialog.getDisplay().asyncExec(() -> {
            // Both count labels are updated as long as the first one is not disposed.
            if (dialog.progressCountLabel.isDisposed()) {
                return;
            }

            dialog.progressCountLabel.setText(numberFormat.format(sourceCount) + " source documents to analyze");
            dialog.progressDetailLabel.setText(numberFormat.format(targetCount) + " target documents to analyze");
        });
    }
}
