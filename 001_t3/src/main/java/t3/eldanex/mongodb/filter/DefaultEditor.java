package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * The value editor of a rule with one operand: a type button and an editor for a value of that
 * type.
 */
public final class DefaultEditor extends ValueEditor {

	static DefaultEditor create(Composite parent, ProjectionNode node, FieldType type, Object value, Callbacks callbacks) {
		DefaultEditor editor = new DefaultEditor(parent, node, type, value, callbacks);
		// The state-restoring constructor does not call initialize, so this factory calls it after
		// construction.
		editor.initialize();
		return editor;
	}

	DefaultEditor(Composite parent, ProjectionNode node, FieldType type, Object value, Callbacks callbacks) {
		super(parent, node, type, value, callbacks);
	}

	DefaultEditor(ValueEditorState state, StateParams params) {
		// The keys "parent", "node" and "callbacks" are the ones EditorBase.create puts into the
		// params.
		this((Composite) params.get("parent"), (ProjectionNode) params.get("node"),
				state.getValueType("value"), state.getValue("value"), (Callbacks) params.get("callbacks"));
	}

	/**
	 * Shows the current value in the value widget again.
	 */
	@Override
	protected void updateEditor() {
		valueWidget.setCurrentValue(currentDocument.getValue());
	}

	@Override
	public State getState() {
		ValueEditorState state = new ValueEditorState(ValueEditorState.DEFAULT);
		// Saved under "value", the key that the restoring constructor reads.
		state.putValue("value", currentDocument.getFieldType(), currentDocument.getValue());
		return state;
	}
}
