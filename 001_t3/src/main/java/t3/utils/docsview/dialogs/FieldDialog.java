/*
 * Builds a field dialog whose sections are each switched on by a protected flag: an info line, a
 * name text, a type combo with a value editor, and scope radio buttons. A subclass sets the flags
 * and the input fields before calling open(), as RenameFieldDialog does. createDialogArea reads
 * those same fields to fill the widgets. Picking another type replaces the value with that type's
 * default and rebuilds the editor. okPressed validates the widgets and writes them back into the
 * fields, so name, type, value and scope hold the input before open and the result after OK.
 */
package t3.utils.docsview.dialogs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.Decimal128;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.docsview.DocumentScope;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;
import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.editors.EditorFactory;
import t3.utils.docsview.fieldeditor.ValueEditor;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.DocumentParseException;

/**
 * Common part of the field dialogs: an optional name, an optional type with a value editor for
 * it, and an optional choice of the documents the change applies to.
 */
abstract class FieldDialog extends Dialog {

	/**
	 * The LinkedHashMap keeps insertion order, which fixes the order of the radio buttons, from
	 * the current document up to the whole collection.
	 */
	private static final Map<DocumentScope, String> SCOPE_LABELS = new LinkedHashMap<>();
	static {
		SCOPE_LABELS.put(DocumentScope.CURRENT_DOCUMENT, "Current document");
		SCOPE_LABELS.put(DocumentScope.RESULT_SET, "All documents in the current query result");
		SCOPE_LABELS.put(DocumentScope.RESULT_SET_WITH_FIELD_PRESENT, "Documents in the current query result that have this field");
		SCOPE_LABELS.put(DocumentScope.ALL_DOCUMENTS, "All documents in the collection");
		SCOPE_LABELS.put(DocumentScope.ALL_DOCUMENTS_WITH_FIELD_PRESENT, "Documents in the collection that have this field");
	}

	protected final DocumentRenderer settings;
	/**
	 * Item i of the type combo is types[i], because the combo is filled from this array in order;
	 * onTypeSelected maps the selection index back through it.
	 */
	private final FieldType[] types = FieldType.getSelectableTypes();

	// what the dialog shows, set by openFor before open
	protected String title = "";
	/**
	 * Left null, no info line is created at all.
	 */
	protected String info;
	protected boolean withName;
	protected boolean withValue;
	protected boolean withScope;
	protected boolean allowResultSet;
	protected boolean allowAll;

	// the input, and after OK the result
	protected String name = "";
	protected FieldType type = FieldType.STRING;
	protected FieldType initialType;
	/**
	 * Used to fill the editor when it is built; after OK it holds the parsed input converted to
	 * the chosen type.
	 */
	protected Object value;
	protected DocumentScope scope = DocumentScope.CURRENT_DOCUMENT;

	private Text nameText;
	private Combo typeCombo;
	private Composite editorArea;
	/**
	 * Null while the current type has no editor; okPressed then keeps or defaults the value
	 * instead of parsing.
	 */
	private ValueEditor editor;
	private final List<Button> scopeButtons = new ArrayList<>();

	FieldDialog(Shell parent, DocumentRenderer settings) {
		super(parent);
		this.settings = settings;
	}

	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public DocumentScope getScope() {
		return scope;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Labels go in the left column and inputs in the right; rows that span the full width use
		// a horizontal span of 2.
		area.setLayout(new GridLayout(2, false));

		if (info != null) {
			Label infoLabel = new Label(area, SWT.NONE);
			infoLabel.setText(info);
			infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}

		if (withName) {
			new Label(area, SWT.NONE).setText("Field name:");
			nameText = new Text(area, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 300;
			nameText.setLayoutData(data);
			nameText.setText(name);
			// With the whole starting name selected, the first keystroke replaces it.
			nameText.selectAll();
		}

		if (withValue) {
			new Label(area, SWT.NONE).setText("Type:");
			typeCombo = new Combo(area, SWT.READ_ONLY);
			for (FieldType t : types) {
				typeCombo.add(t.getDescription());
			}
			// indexOf gives -1 when type is not a selectable type; Math.max turns that into 0, so
			// the combo shows the first type while the type field is left as it was.
			typeCombo.select(Math.max(0, Arrays.asList(types).indexOf(type)));
			typeCombo.addListener(SWT.Selection, e -> onTypeSelected());

			new Label(area, SWT.NONE).setText("Value:");
			editorArea = new Composite(area, SWT.NONE);
			editorArea.setLayout(new GridLayout(1, false));
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.widthHint = 300;
			editorArea.setLayoutData(data);
			createEditor();
		}

		if (withScope) {
			Group scopeGroup = new Group(area, SWT.NONE);
			scopeGroup.setText("Apply to");
			scopeGroup.setLayout(new GridLayout(1, false));
			scopeGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			for (Map.Entry<DocumentScope, String> entry : SCOPE_LABELS.entrySet()) {
				Button button = new Button(scopeGroup, SWT.RADIO);
				button.setText(entry.getValue());
				// The scope is stored on the button itself so okPressed can read it back with
				// getData.
				button.setData(entry.getKey());
				// Scopes that are not allowed are still shown, but greyed out.
				button.setEnabled(isScopeAllowed(entry.getKey()));
				button.setSelection(entry.getKey() == scope);
				scopeButtons.add(button);
			}
		}
		return area;
	}

	/**
	 * The current document is always allowed; the query result scopes need allowResultSet and
	 * the collection scopes need allowAll.
	 */
	private boolean isScopeAllowed(DocumentScope s) {
		switch (s) {
			case RESULT_SET:
			case RESULT_SET_WITH_FIELD_PRESENT:
				return allowResultSet;
			case ALL_DOCUMENTS:
			case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
				return allowAll;
			default:
				return true;
		}
	}

	/**
	 * A new type starts from its default value.
	 */
	private void onTypeSelected() {
		// A selection index of -1 (nothing selected) falls back to the first type.
		FieldType selected = types[Math.max(0, typeCombo.getSelectionIndex())];
		// Reselecting the current type keeps the editor and whatever was typed into it.
		if (selected == type) {
			return;
		}
		type = selected;
		// The old value is dropped, so a value of one type is never handed to an editor of another
		// type.
		value = new DocumentFactory().defaultValue(type);
		createEditor();
		// Both flags are true so the whole shell is laid out again, because the new editor may
		// need a different size.
		getShell().layout(true, true);
	}

	private void createEditor() {
		// Disposing the old children first keeps exactly one editor, or one placeholder label, in
		// the area.
		for (Control child : editorArea.getChildren()) {
			child.dispose();
		}
		editor = EditorFactory.createEditorWrapper(type, editorArea);
		if (editor == null) {
			// types without an editor (objects, arrays, null, keys) get their default value
			Label label = new Label(editorArea, SWT.NONE);
			label.setText("(" + type.getDescription() + ")");
			return;
		}
		editor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A null value leaves the new editor with its own starting content.
		if (value != null) {
			editor.setValue(value);
		}
	}

	@Override
	protected void okPressed() {
		if (withName) {
			// The name is trimmed, so " a " is stored as "a", and a name of only spaces is
			// rejected while the dialog stays open.
			String newName = nameText.getText().trim();
			if (newName.isEmpty()) {
				MessageDialogs.showWarning(getShell(), title, "Please enter a field name");
				return;
			}
			name = newName;
		}
		if (withValue) {
			if (editor != null && !editor.isDisposed()) {
				try {
					// A parse or conversion failure shows the message and keeps the dialog open;
					// for example, 2.5 entered for NUMBER_INT makes intValueExact throw
					// ArithmeticException.
					value = toType(editor.parseValue(), type);
				} catch (DocumentParseException | ArithmeticException | NumberFormatException e) {
					MessageDialogs.showError(getShell(), title, "Invalid value: " + e.getMessage());
					return;
				}
			} else if (value == null) {
				value = new DocumentFactory().defaultValue(type);
			}
		}
		if (withScope) {
			// If no button is selected, scope keeps its earlier value.
			for (Button button : scopeButtons) {
				if (button.getSelection()) {
					scope = (DocumentScope) button.getData();
				}
			}
		}
		// Called only once every enabled section has been stored, so the dialog closes with OK
		// only for complete input.
		super.okPressed();
	}

	/**
	 * The number editor reads the smallest fitting number; the value is stored as the chosen
	 * numeric type.
	 */
	private static Object toType(Object parsed, FieldType type) {
		// Values that are not numbers, such as strings or booleans, pass through unchanged.
		if (!(parsed instanceof Number) && !(parsed instanceof Decimal128)) {
			return parsed;
		}
		BigDecimal number = parsed instanceof Decimal128 ? ((Decimal128) parsed).bigDecimalValue()
				: new BigDecimal(parsed.toString());
		switch (type) {
			case NUMBER:
				// doubleValue may round, but it never throws.
				return number.doubleValue();
			case NUMBER_INT:
				// The exact conversions throw ArithmeticException on a fraction or on overflow:
				// 4.0 becomes 4, while 2.5 and 3000000000 fail for int.
				return number.intValueExact();
			case NUMBER_LONG:
				return number.longValueExact();
			case NUMBER_DECIMAL:
				return new Decimal128(number);
			default:
				return parsed;
		}
	}
}
