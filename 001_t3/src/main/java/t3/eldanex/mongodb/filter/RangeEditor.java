/*
 * Pairs two DefaultEditor instances around an "and" label in a three-column row, and passes
 * colours, refresh, enabling and focus on to both halves. A new range starts with the same type
 * and value in both bounds, while a restored one reads "value" and "secondValue" separately from
 * its ValueEditorState. getState writes both bounds back under those same two keys, so a saved
 * range restores through the same names.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The value editor of the range rules: the lower bound, "and", the upper bound. The lower bound is
 * the editor's document, the upper bound its second field.
 */
public final class RangeEditor extends EditorBase {
	private final DefaultEditor lower;
	private final Label andLabel;
	private final DefaultEditor upper;

	static RangeEditor create(Composite parent, ProjectionNode node, FieldType type, Object value, Callbacks callbacks) {
		// Both bounds get the same type and value, so a fresh range starts with equal lower and
		// upper fields; initialize is called only once the constructor has returned.
		RangeEditor editor = new RangeEditor(parent, node, type, value, type, value, callbacks);
		editor.initialize();
		return editor;
	}

	private RangeEditor(Composite parent, ProjectionNode node, FieldType lowerType, Object lowerValue,
			FieldType upperType, Object upperValue, Callbacks callbacks) {
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(5, 5).margins(0, 0).create());

		lower = new DefaultEditor(this, node, lowerType, lowerValue, callbacks);
		lower.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		andLabel = new Label(this, SWT.NONE);
		andLabel.setText("and");
		upper = new DefaultEditor(this, node, upperType, upperValue, callbacks);
		upper.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Runs last because updateColors also recolours the label and both DefaultEditors, which
		// must already exist.
		updateColors();
	}

	RangeEditor(ValueEditorState state, StateParams params) {
		this((Composite) params.get("parent"), (ProjectionNode) params.get("node"),
				state.getValueType("value"), state.getValue("value"),
				state.getValueType("secondValue"), state.getValue("secondValue"),
				(Callbacks) params.get("callbacks"));
	}

	@Override
	public DocumentField getDocument() {
		return lower.getDocument();
	}

	public DocumentField getSecondField() {
		return upper.getDocument();
	}

	@Override
	void updateColors() {
		setBackground(getParent().getBackground());
		andLabel.setBackground(getBackground());
		lower.updateColors();
		upper.updateColors();
	}

	@Override
	void refresh() {
		// Both halves refresh themselves before this composite lays out its children again.
		lower.refresh();
		upper.refresh();
		layout(true, true);
	}

	@Override
	void setInitialFocus() {
		lower.setInitialFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Each half is set explicitly as well, so detachListeners, which calls setEnabled(false),
		// reaches both bounds.
		super.setEnabled(enabled);
		lower.setEnabled(enabled);
		upper.setEnabled(enabled);
	}

	@Override
	public State getState() {
		ValueEditorState state = new ValueEditorState(ValueEditorState.RANGE);
		state.putValue("value", getDocument().getFieldType(), getDocument().getValue());
		state.putValue("secondValue", getSecondField().getFieldType(), getSecondField().getValue());
		return state;
	}
}
