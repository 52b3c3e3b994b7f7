package t3.utils.docsview.dialogs;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.docsview.DocsViewPanel;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Editor for a new document in JSON. "Add Document" hands the text to the submit handler and keeps
 * the dialog open, so several documents can be inserted one after the other; the handler reports
 * the outcome through markResult.
 */
public class NewDocumentDialog extends BaseDialog {

	/**
	 * Offset from CLIENT_ID so that it does not clash with the standard JFace button ids.
	 */
	private static final int ADD_ID = IDialogConstants.CLIENT_ID + 1;

	private final DocsViewPanel panel;
	private Consumer<String> onSubmit;
	private Text jsonText;
	private Label statusLabel;

	public NewDocumentDialog(Shell parentShell, DocsViewPanel panel) {
		super(parentShell);
		this.panel = panel;
		setTitle("Insert Document");
	}

	public void setOnSubmit(Consumer<String> onSubmit) {
		this.onSubmit = onSubmit;
	}

	/**
	 * Shows the outcome of the last submit; json is the submitted text on success and null on
	 * failure.
	 */
	public void markResult(String json, String message) {
		// The handler may report after the dialog has been closed; such a report is dropped.
		if (statusLabel == null || statusLabel.isDisposed()) {
			return;
		}
		statusLabel.setText(message);
		statusLabel.getParent().layout();
		// On success focus returns to the text for the next document. The text is left as it was
		// in either case.
		if (json != null) {
			jsonText.setFocus();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		new Label(area, SWT.NONE).setText("Document (JSON) to insert into "
				+ panel.getDatabaseName() + "." + panel.getCollectionName() + ":");
		jsonText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 500;
		data.heightHint = 300;
		jsonText.setLayoutData(data);
		jsonText.setText("{\n    \n}");
		statusLabel = new Label(area, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, ADD_ID, "Add Document", true);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Add is handled without calling super, so the dialog stays open. Without a handler,
		// pressing it only clears the status.
		if (buttonId == ADD_ID) {
			// Cleared first, so a message from an earlier submit is not left showing if the
			// handler reports nothing.
			statusLabel.setText("");
			if (onSubmit != null) {
				onSubmit.accept(jsonText.getText());
			}
		} else if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
