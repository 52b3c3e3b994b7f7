/*
 * Builds a read-only drop-down of the selectable field types with a given type preselected, and
 * reports the chosen type both as a document field and as saved state. The editor is made either
 * through create or from a saved ValueEditorState, and both routes run the private constructor.
 * Each selection change fires a state change first and then calls the callbacks' onChanged.
 */
package t3.eldanex.mongodb.filter;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The value editor of the "has type" and "does not have type" rules: a choice of field type. The
 * document it returns carries the chosen type.
 */
public final class TypeEditor extends EditorBase {
	/**
	 * The combo items are added in this order, so a combo index maps straight back to
	 * TYPES[index].
	 */
	private static final FieldType[] TYPES = FieldType.getSelectableTypes();

	private final Combo typeCombo;
	private final Callbacks callbacks;

	/**
	 * initialize runs only after the constructor has built and filled the combo.
	 */
	static TypeEditor create(Composite parent, FieldType type, Callbacks callbacks) {
		TypeEditor editor = new TypeEditor(parent, type, callbacks);
		editor.initialize();
		return editor;
	}

	private TypeEditor(Composite parent, FieldType type, Callbacks callbacks) {
		super(parent, SWT.NONE);
		this.callbacks = callbacks;
		setLayout(LayoutBuilder.fillDefaults().numColumns(1).margins(0, 0).create());

		typeCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		for (FieldType t : TYPES) {
			typeCombo.add(t.getDescription());
		}
		// A type that is not among TYPES, or null, gives index -1, and Math.max turns that into 0,
		// so the first selectable type is shown instead.
		int index = Arrays.asList(TYPES).indexOf(type);
		typeCombo.select(Math.max(index, 0));
		typeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fireStateChanged();
				TypeEditor.this.callbacks.onChanged();
			}
		});
		updateColors();
	}

	TypeEditor(ValueEditorState state, StateParams params) {
		// The type is read from the "valueType" key that getState writes, because
		// getValueType("value") appends "Type" to the key. With no entry it falls back to STRING.
		this((Composite) params.get("parent"), state.getValueType("value"), (Callbacks) params.get("callbacks"));
	}

	FieldType getSelectedType() {
		int index = typeCombo.getSelectionIndex();
		// With no selection, getSelectionIndex returns -1 and the result falls back to STRING.
		return index < 0 ? FieldType.STRING : TYPES[index];
	}

	@Override
	public DocumentField getDocument() {
		// Only the type matters to the rule, so the name is empty and the value is null.
		return new DocumentField("", getSelectedType(), null);
	}

	@Override
	void updateColors() {
		setBackground(getParent().getBackground());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		typeCombo.setEnabled(enabled);
	}

	@Override
	public State getState() {
		ValueEditorState state = new ValueEditorState(ValueEditorState.TYPE);
		// The enum name is stored so that getValueType can restore it with FieldType.valueOf.
		state.put("valueType", getSelectedType().name());
		return state;
	}
}
