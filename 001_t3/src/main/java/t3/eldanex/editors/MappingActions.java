package t3.eldanex.editors;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.mongomappings.ColumnFieldMapping;
import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.MappingContainer;

/**
 * The edit actions on the selection of a mapping tree: adding a column mapping below or beside the
 * selection, removing, editing, including or excluding and moving mappings. The tree's keys
 * trigger them too, with the accelerators the toolbar shows.
 */
class MappingActions {

	/**
	 * Accelerators are the sum of modifier bits and key code, compared with the same sum built in
	 * onKey. SWT.MOD1 is Ctrl, or Command on macOS.
	 */
	static final int INCLUDE_ACCELERATOR = SWT.MOD1 + 'i';
	static final int MOVE_UP_ACCELERATOR = SWT.ALT + SWT.ARROW_UP;
	static final int MOVE_DOWN_ACCELERATOR = SWT.ALT + SWT.ARROW_DOWN;
	static final int ADD_CHILD_ACCELERATOR = SWT.ALT + 'k';
	static final int ADD_SIBLING_ACCELERATOR = SWT.ALT + 'j';

	// the name of added columns, numbered when taken
	private static final String NEW_COLUMN_NAME = "newColumn";
	// the column of the column-name cell editor in the tree, and of the mapping type
	private static final int NAME_COLUMN = 4;
	private static final int TYPE_COLUMN = 1;

	private final ViewerModel viewerModel;

	MappingActions(ViewerModel viewerModel) {
		this.viewerModel = viewerModel;
		viewerModel.getViewer().getTree().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				onKey(e);
			}
		});
	}

	private void onKey(KeyEvent e) {
		// Special keys carry SWT.KEYCODE_BIT, which is far above the BMP, so they are left
		// unchanged. Letters are lowercased, so Alt+K gives SWT.ALT + 'k'. Any extra modifier such
		// as Shift changes the sum and matches nothing.
		int key = e.stateMask + (e.keyCode < Character.MIN_SUPPLEMENTARY_CODE_POINT ? Character.toLowerCase(e.keyCode) : e.keyCode);
		if (key == ADD_CHILD_ACCELERATOR && canAddChild()) {
			addChild();
		} else if (key == ADD_SIBLING_ACCELERATOR && canAddSibling()) {
			addSibling();
		} else if (key == SWT.DEL && canRemove()) {
			remove();
		} else if ((key == SWT.CR || key == SWT.KEYPAD_CR) && canEdit()) {
			edit();
		} else if (key == INCLUDE_ACCELERATOR && canToggleInclude()) {
			toggleInclude();
		} else if (key == MOVE_UP_ACCELERATOR && canMoveUp()) {
			moveUp();
		} else if (key == MOVE_DOWN_ACCELERATOR && canMoveDown()) {
			moveDown();
		} else {
			return;
		}
		// Only a key that ran an action is consumed; all other keys still reach the tree.
		e.doit = false;
	}

	private List<FieldMapping> selection() {
		return viewerModel.getSelectedFields();
	}

	private FieldMapping single() {
		List<FieldMapping> selection = selection();
		// This is null for an empty or a multiple selection, so every single-mapping check also
		// rejects those.
		return selection.size() == 1 ? selection.get(0) : null;
	}

	boolean canAddChild() {
		FieldMapping field = single();
		return field instanceof MappingContainer && !field.isHidden();
	}

	boolean canAddSibling() {
		FieldMapping field = single();
		// The root has no parent and so no siblings. An excluded parent takes no new columns.
		return field != null && field.getParent() != null && !field.getParent().isHidden();
	}

	boolean canRemove() {
		List<FieldMapping> selection = selection();
		// A root anywhere in the selection disables removing the whole selection.
		return !selection.isEmpty() && selection.stream().allMatch(f -> f.getParent() != null);
	}

	boolean canEdit() {
		FieldMapping field = single();
		return field != null && field.getParent() != null && !field.isHidden();
	}

	boolean isIncluded() {
		List<FieldMapping> selection = selection();
		return !selection.isEmpty() && selection.stream().noneMatch(FieldMapping::isHidden);
	}

	boolean canToggleInclude() {
		return canRemove();
	}

	boolean canMoveUp() {
		FieldMapping field = single();
		return field != null && field.getParent() != null && field.getParent().getChildren().indexOf(field) > 0;
	}

	boolean canMoveDown() {
		FieldMapping field = single();
		if (field == null || field.getParent() == null) {
			return false;
		}
		List<FieldMapping> siblings = field.getParent().getChildren();
		return siblings.indexOf(field) < siblings.size() - 1;
	}

	/** Adds a column mapping of a new virtual field to the selected container. */
	void addChild() {
		addColumn((MappingContainer) single());
	}

	/** Adds a column mapping of a new virtual field beside the selected mapping. */
	void addSibling() {
		addColumn(single().getParent());
	}

	private void addColumn(MappingContainer container) {
		String name = NEW_COLUMN_NAME;
		// Names are tried as newColumn, newColumn2, newColumn3 and so on, and the first free one
		// is taken.
		for (int i = 2; container.getChild(name) != null; i++) {
			name = NEW_COLUMN_NAME + i;
		}
		ExportField field = new ExportField(container.getExportField(), name, ColumnTypes.ANY, true);
		ColumnFieldMapping mapping = new ColumnFieldMapping(field);
		container.add(name, mapping);
		viewerModel.getViewer().refresh();
		// The new mapping is selected and revealed so that editing can follow at once.
		viewerModel.getViewer().setSelection(new StructuredSelection(mapping), true);
	}

	void remove() {
		for (FieldMapping field : selection()) {
			// This is checked again because the toolbar calls remove() without going through
			// canRemove().
			if (field.getParent() != null) {
				field.getParent().remove(field.getFieldName());
			}
		}
		viewerModel.getViewer().refresh();
	}

	/** Starts editing the column name of a column mapping, else the mapping type. */
	void edit() {
		FieldMapping field = single();
		// These indexes follow the column order in ViewerModel: Mapping is 1 and Column is 4.
		viewerModel.getViewer().editElement(field, field instanceof ColumnFieldMapping ? NAME_COLUMN : TYPE_COLUMN);
	}

	/** Excludes the selected mappings when all are included, else includes them all. */
	void toggleInclude() {
		// The direction is decided once for the whole selection, so a mixed selection is included
		// entirely.
		boolean hide = isIncluded();
		for (FieldMapping field : selection()) {
			field.setHidden(hide);
		}
	}

	void moveUp() {
		move(single(), -1);
	}

	void moveDown() {
		move(single(), 1);
	}

	/** Moves the mapping among its siblings; the container keeps its children in insertion order. */
	private void move(FieldMapping field, int offset) {
		MappingContainer parent = field.getParent();
		List<FieldMapping> siblings = parent.getChildren();
		int index = siblings.indexOf(field);
		// canMoveUp/canMoveDown keep index + offset in range; without them add() throws. For
		// example, index 2 with offset -1 reinserts the field at 1.
		siblings.remove(index);
		siblings.add(index + offset, field);
		// Each sibling is re-added in the list's order, so the container's insertion order matches
		// the new order.
		for (FieldMapping sibling : siblings) {
			String name = sibling.getFieldName();
			parent.remove(name);
			parent.add(name, sibling);
		}
		viewerModel.getViewer().refresh();
		viewerModel.getViewer().setSelection(new StructuredSelection(field), true);
	}
}
