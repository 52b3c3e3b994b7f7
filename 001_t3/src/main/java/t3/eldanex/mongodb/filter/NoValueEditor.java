package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;

/**
 * Editor for operators that take no operand, such as existence checks; it has no document.
 */
public final class NoValueEditor extends EditorBase {

	/**
	 * Create a new value editor suitable for entering no value at all
	 * @param parent the parent composite
	 */
	public static NoValueEditor create(Composite parent) {
		NoValueEditor result = new NoValueEditor(parent);
		result.initialize();
		return result;
	}

	private NoValueEditor(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.fillDefaults()
				.numColumns(1)
				.equalWidth(false)
				.spacing(5, 5)
				.margins(0, 0)
				.create());
	}

	/**
	 * Restores from state; the state carries no data, and only the parent in initParams is used.
	 */
	NoValueEditor(NoValueEditorState state, StateParams initParams) {
		this((Composite) initParams.get("parent"));
	}

	@Override
	public DocumentField getDocument() {
		// Null means there is no value to serialize.
		return null;
	}

	@Override
	void updateColors() {
		setBackground(getParent().getBackground());
	}

	/**
	 * Get the property name used to store this editor's state
	 * @return "valueEditor"
	 */
	public static String getSubordinateStateKey() {
		return "valueEditor";
	}

	/**
	 * Obtain a {@link State} object that describes this {@link NoValueEditor}
	 * @return a new {@link NoValueEditorState} object
	 */
	@Override
	public State getState() {
		return createState();
	}

	/**
	 * Create a new {@link NoValueEditorState} that can be used to store the state of a {@link NoValueEditor}
	 * @return a new {@link NoValueEditorState} object
	 */
	public final NoValueEditorState createState() {
		// A new empty state object is returned on each call.
		return new NoValueEditorState();
	}

	private static final String stateType = "NoValueInput";

}
