/*
 * Collects a query, an update, and two options for an update operation. Before open, the caller
 * sets the search query (context), the query for the selected documents, the update text and the
 * starting scope. The radio buttons only switch which text fills the query field; the update field
 * keeps its own text. On OK both trimmed texts are validated, query first, and only then are all
 * four results stored together for the getters.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.DocumentParseException;
import t3.utils.json.JsonValidatable;

/**
 * Asks for an update: which documents (those matching the current search query, or the
 * selected ones, editable as a query), the update to apply, and whether to update all matching
 * documents and insert one when none matches. Both texts must be valid JSON.
 */
public class UpdateDialog extends Dialog {

	private final JsonValidatable validator;
	private String context = "";
	private String queryText = "";
	private String updateText = "";
	/**
	 * This is only the starting radio choice; it is not part of the result.
	 */
	private UpdateScope scope = UpdateScope.SEARCH_QUERY;

	private String queryJson = "";
	private String updateJson = "";
	/**
	 * multi starts true and upsert false, so the first time the dialog opens, "update all" is
	 * checked and upsert is not.
	 */
	private boolean multi = true;
	private boolean upsert = false;

	private Text queryField;
	private Text updateField;
	private Button multiButton;
	private Button upsertButton;

	public UpdateDialog(Shell parent, JsonValidatable validator) {
		super(parent);
		this.validator = validator;
	}

	/** The current search query. */
	public void setContext(String context) {
		this.context = context == null ? "" : context;
	}

	/** The query selecting the selected documents. */
	public void setQueryText(String queryText) {
		this.queryText = queryText == null ? "" : queryText;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText == null ? "" : updateText;
	}

	public void setScope(UpdateScope scope) {
		this.scope = scope;
	}

	public String getQueryJson() {
		return queryJson;
	}

	public String getUpdateJson() {
		return updateJson;
	}

	public boolean isMulti() {
		return multi;
	}

	public boolean isUpsert() {
		return upsert;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Update Documents");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		Button searchQuery = new Button(area, SWT.RADIO);
		searchQuery.setText("Documents matching the current query");
		Button selection = new Button(area, SWT.RADIO);
		selection.setText("Selected documents");
		// The selection radio is disabled when there is no query for the selected documents.
		selection.setEnabled(!queryText.isEmpty());
		new Label(area, SWT.NONE).setText("Query:");
		// The query box gets half the height hint of the update box, 80 against 160, and both grow
		// with the dialog.
		queryField = createText(area, 80);
		new Label(area, SWT.NONE).setText("Update:");
		updateField = createText(area, 160);
		// The update text does not depend on the chosen scope, and switching radios never touches
		// it.
		updateField.setText(updateText);
		multiButton = new Button(area, SWT.CHECK);
		multiButton.setText("Update all matching documents");
		// The checkboxes start from the stored results, so reopening the same instance shows the
		// last accepted choices.
		multiButton.setSelection(multi);
		upsertButton = new Button(area, SWT.CHECK);
		upsertButton.setText("Insert a new document if none matches (upsert)");
		upsertButton.setSelection(upsert);

		// SELECTION falls back to the search query when there is no selection text, so a disabled
		// radio is never preselected.
		boolean useSelection = scope == UpdateScope.SELECTION && !queryText.isEmpty();
		searchQuery.setSelection(!useSelection);
		selection.setSelection(useSelection);
		queryField.setText(useSelection ? queryText : context);
		searchQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also notifies the radio that loses its selection; the getSelection check
				// lets only the newly chosen radio fill the query field.
				if (searchQuery.getSelection()) queryField.setText(context);
			}
		});
		selection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selection.getSelection()) queryField.setText(queryText);
			}
		});
		return area;
	}

	private static Text createText(Composite parent, int height) {
		Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 480;
		data.heightHint = height;
		text.setLayoutData(data);
		return text;
	}

	@Override
	protected void okPressed() {
		String query = queryField.getText().trim();
		String update = updateField.getText().trim();
		// The query is checked before the update, so an invalid query stops OK before the update
		// is looked at, and at most one error is shown at a time.
		if (!query.isEmpty() && !isValid("Query", query)) {
			return;
		}
		if (!update.isEmpty() && !isValid("Update", update)) {
			return;
		}
		// The results are written only after both texts pass; a cancel, or a failed check, leaves
		// the earlier results in place.
		queryJson = query;
		updateJson = update;
		multi = multiButton.getSelection();
		upsert = upsertButton.getSelection();
		super.okPressed();
	}

	private boolean isValid(String what, String json) {
		try {
			// An empty text never gets here; for example, "{}" as the query with an empty update
			// passes only the query through the validator.
			return validator.validateJson(json);
		} catch (DocumentParseException e) {
			MessageDialogs.showError(getShell(), "Invalid JSON",
					what + ": " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
			return false;
		}
	}
}
