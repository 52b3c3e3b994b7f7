/*
 * Lays out the search text across two columns, then a language field and two sensitivity
 * checkboxes, and routes every edit through changed, which fires a state change and notifies the
 * callbacks. Enter in the search text asks to run the query. getQuery assembles the $text clause
 * from the widgets, escaping the search and language text with JsEscaper, while getDocument
 * exposes only the raw search text. getState saves all four inputs so the restoring constructor
 * can rebuild them, the search text first and the rest through setOptions.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.json.JsEscaper;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * The value editor of a text index search: the search text, an optional language, and whether the
 * search is case and diacritic sensitive. It writes the whole $text clause.
 */
public final class TextSearchEditor extends EditorBase {
	private final Callbacks callbacks;
	private final Text searchText;
	private final Text languageText;
	private final Button caseSensitiveButton;
	private final Button diacriticSensitiveButton;
	private final Label languageLabel;

	static TextSearchEditor create(Composite parent, ProjectionNode node, Object value, Callbacks callbacks) {
		// A null value becomes an empty search; any other value is shown through toString, and a
		// new editor starts with no language and both options off.
		TextSearchEditor editor = new TextSearchEditor(parent, value == null ? "" : value.toString(), callbacks);
		editor.initialize();
		return editor;
	}

	private TextSearchEditor(Composite parent, String search, Callbacks callbacks) {
		super(parent, SWT.NONE);
		this.callbacks = callbacks;
		setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).spacing(5, 5).margins(0, 0).create());

		searchText = new Text(this, SWT.BORDER);
		searchText.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
		searchText.setMessage("Search text");
		searchText.setText(search);

		languageLabel = new Label(this, SWT.NONE);
		languageLabel.setText("Language:");
		languageText = new Text(this, SWT.BORDER);
		languageText.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		caseSensitiveButton = new Button(this, SWT.CHECK);
		caseSensitiveButton.setText("Case sensitive");
		caseSensitiveButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());
		diacriticSensitiveButton = new Button(this, SWT.CHECK);
		diacriticSensitiveButton.setText("Diacritic sensitive");
		diacriticSensitiveButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());

		// Listeners are added after setText, so the initial search text does not report a change.
		searchText.addModifyListener(e -> changed());
		languageText.addModifyListener(e -> changed());
		searchText.addKeyListener(new org.eclipse.swt.events.KeyAdapter() {
			@Override
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
				if (SwtHelper.isEnterKey(e.keyCode))
					TextSearchEditor.this.callbacks.onRunRequested();
			}
		});
		SelectionAdapter optionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				changed();
			}
		};
		caseSensitiveButton.addSelectionListener(optionListener);
		diacriticSensitiveButton.addSelectionListener(optionListener);
		updateColors();
	}

	TextSearchEditor(ValueEditorState state, StateParams params) {
		this((Composite) params.get("parent"), (String) state.get("search"), (Callbacks) params.get("callbacks"));
		// Saved options are applied through setOptions once the constructor has built every
		// widget.
		setOptions((String) state.get("language"), Boolean.TRUE.equals(state.get("caseSensitive")),
				Boolean.TRUE.equals(state.get("diacriticSensitive")));
	}

	private void changed() {
		fireStateChanged();
		callbacks.onChanged();
	}

	/**
	 * Sets the language (null or empty for the index default) and the sensitivity options.
	 */
	void setOptions(String language, boolean caseSensitive, boolean diacriticSensitive) {
		// Null becomes empty, which getQuery treats as no $language entry.
		languageText.setText(language == null ? "" : language);
		caseSensitiveButton.setSelection(caseSensitive);
		diacriticSensitiveButton.setSelection(diacriticSensitive);
	}

	/**
	 * The $text clause, for example: $text: { $search: "coffee", $caseSensitive: true }. Options
	 * left at their defaults are not written.
	 */
	String getQuery() {
		// The search text always goes into $search, even when it is empty.
		StringBuilder query = new StringBuilder("$text: { $search: \"");
		query.append(JsEscaper.INSTANCE.escape(searchText.getText())).append('"');
		// The language is trimmed, so spaces alone add no $language entry; the search text itself
		// is not trimmed.
		String language = languageText.getText().trim();
		if (!language.isEmpty()) {
			query.append(", $language: \"").append(JsEscaper.INSTANCE.escape(language)).append('"');
		}
		// Options are written only when checked, so with both off the example becomes $text: {
		// $search: "coffee" }.
		if (caseSensitiveButton.getSelection()) {
			query.append(", $caseSensitive: true");
		}
		if (diacriticSensitiveButton.getSelection()) {
			query.append(", $diacriticSensitive: true");
		}
		return query.append(" }").toString();
	}

	@Override
	public DocumentField getDocument() {
		// Only the search text is returned, under an empty field name with type STRING; the
		// language and options are reachable only through getQuery and getState.
		return new DocumentField("", FieldType.STRING, searchText.getText());
	}

	@Override
	void updateColors() {
		setBackground(getParent().getBackground());
		languageLabel.setBackground(getBackground());
		caseSensitiveButton.setBackground(getBackground());
		diacriticSensitiveButton.setBackground(getBackground());
	}

	@Override
	void setInitialFocus() {
		searchText.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Each child is set explicitly so detachListeners, which disables the editor, also
		// disables all four inputs.
		super.setEnabled(enabled);
		searchText.setEnabled(enabled);
		languageText.setEnabled(enabled);
		caseSensitiveButton.setEnabled(enabled);
		diacriticSensitiveButton.setEnabled(enabled);
	}

	@Override
	public State getState() {
		// The language is saved untrimmed and the booleans as they are; the restoring constructor
		// reads back these same four keys.
		ValueEditorState state = new ValueEditorState(ValueEditorState.TEXT_SEARCH);
		state.put("search", searchText.getText());
		state.put("language", languageText.getText());
		state.put("caseSensitive", caseSensitiveButton.getSelection());
		state.put("diacriticSensitive", diacriticSensitiveButton.getSelection());
		return state;
	}
}
