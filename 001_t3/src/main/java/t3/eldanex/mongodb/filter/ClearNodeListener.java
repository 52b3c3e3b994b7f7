package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.FieldType;

/**
 * The last entry of a value editor's type menu: clears the value, leaving the default value of
 * the current type in the editor of the rule.
 */
class ClearNodeListener extends SelectionAdapter {
	final ValueEditor editor;
	final ProjectionNode node;

	ClearNodeListener(ValueEditor editor, ProjectionNode node) {
		this.editor = editor;
		this.node = node;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FieldType type = editor.getDocument().getFieldType();
		// The type stays the same; only the value goes back to that type's default.
		editor.setValue(type, editor.converter.defaultValue(type));
		// Lays out all descendants again, since the default value may need a different widget.
		editor.layout(true, true);
		// Both the rule's node and the builder's owner are told of the change.
		node.notifyChanged();
		editor.callbacks.onChanged();
	}
}
