/*
 * Collects the query for a remove operation. Before open, the caller sets the current search query
 * (context), the query for the selected documents, and the starting scope. createDialogArea
 * preselects one radio button and copies its text into the editable query field. Switching radios
 * overwrites the field with that radio's text, dropping any edits. On OK the trimmed text is
 * checked with the validator and stored, and getQueryJson then returns it.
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
 * Asks which documents to remove: those matching the current search query, or the selected
 * ones; the query can be edited before it is accepted. The query must be valid JSON.
 */
public class RemoveDialog extends Dialog {

	/**
	 * Consulted only on OK, and only for non-empty text.
	 */
	private final JsonValidatable validator;
	private String context = "";
	private String queryText = "";
	/**
	 * This is only the starting choice of radio; the result is the query text alone, not a scope.
	 */
	private RemoveScope scope = RemoveScope.SEARCH_QUERY;
	/**
	 * Stays empty until OK, so after a cancel the getter returns an empty string.
	 */
	private String queryJson = "";

	private Text queryField;

	public RemoveDialog(Shell parent, JsonValidatable validator) {
		super(parent);
		this.validator = validator;
	}

	/** The current search query. */
	public void setContext(String context) {
		// Null is stored as an empty string, so the isEmpty checks and setText never see null.
		this.context = context == null ? "" : context;
	}

	/** The query selecting the selected documents. */
	public void setQueryText(String queryText) {
		this.queryText = queryText == null ? "" : queryText;
	}

	public void setScope(RemoveScope scope) {
		this.scope = scope;
	}

	/** The accepted query; empty means all documents. */
	public String getQueryJson() {
		return queryJson;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Remove Documents");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		Button searchQuery = new Button(area, SWT.RADIO);
		searchQuery.setText("Documents matching the current query");
		Button selection = new Button(area, SWT.RADIO);
		selection.setText("Selected documents");
		// With no query for the selected documents, the selection radio cannot be chosen.
		selection.setEnabled(!queryText.isEmpty());
		new Label(area, SWT.NONE).setText("Remove query:");
		queryField = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 480;
		data.heightHint = 120;
		queryField.setLayoutData(data);

		// SELECTION falls back to the search query when there is no selection text, so a disabled
		// button is never preselected.
		boolean useSelection = scope == RemoveScope.SELECTION && !queryText.isEmpty();
		searchQuery.setSelection(!useSelection);
		selection.setSelection(useSelection);
		queryField.setText(useSelection ? queryText : context);
		searchQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends widgetSelected to the radio losing its selection as well as the one
				// gaining it; checking getSelection lets only the newly chosen radio write the
				// field.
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

	@Override
	protected void okPressed() {
		String query = queryField.getText().trim();
		// An empty query skips validation and is accepted, which getQueryJson documents as all
		// documents.
		if (!query.isEmpty() && !isValid("Remove query", query)) {
			return;
		}
		queryJson = query;
		super.okPressed();
	}

	private boolean isValid(String what, String json) {
		try {
			return validator.validateJson(json);
		} catch (DocumentParseException e) {
			MessageDialogs.showError(getShell(), "Invalid JSON",
					what + ": " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
			return false;
		}
	}
}
