/*
 * Panel placed in the tab's content area while an analysis runs. The caller feeds it text through
 * setMessage and a percentage from 0 to 100 through setProgress. Its Cancel button asks the
 * application window to cancel this tab's task.
 */
package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Shown while an analysis runs: a message, a progress bar and a button that cancels the run.
 */
class ProgressPanel extends Composite {

	final Label messageLabel;
	final ProgressBar progressBar;
	final Button cancelButton;

	ProgressPanel(AnalysisTab tab) {
		super(tab.contentArea, SWT.NONE);
		setLayout(new GridLayout(1, false));

		messageLabel = new Label(this, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		progressBar = new ProgressBar(this, SWT.SMOOTH);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		cancelButton = new Button(this, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.addListener(SWT.Selection, e -> {
			// Disabling the button first means a second click cannot ask to cancel again while the
			// cancel is under way.
			cancelButton.setEnabled(false);
			setMessage("Cancelling ...");
			tab.appWindow.cancelTask(tab);
		});
	}

	void setMessage(String message) {
		messageLabel.setText(message);
		// Relays out the panel so the wrapped label gets the height its new text needs.
		layout(true);
	}

	void setProgress(int percent) {
		progressBar.setSelection(percent);
	}
}
