/*
 * Provides in-place name editing for the source field tree. Only items with no name, or items
 * whose path is listed as manually added, can be edited. getCellEditor marks the owner as editing,
 * and either setValue or the editor listener's cancel path clears that flag. Committing a name
 * builds the new dotted path and rejects a clash with an existing field. Otherwise it renames the
 * path everywhere the owner keeps it and then refreshes the targets.
 */
package t3.eldanex.reschema;

import com.google.common.base.Strings;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.document.CollectionItem;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.FieldNode;
import t3.eldanex.reschema.model.SourceField;

class NameEditingSupport extends EditingSupport {
	
	final ReschemaView owner;

	NameEditingSupport(ReschemaView owner, ColumnViewer viewer) {
		super(viewer);
		this.owner = owner;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		// The editingName flag is set while an edit is open, and it disables the source buttons. Both
		// setValue and cancelEditor clear it again.
		owner.editingName = true;
		owner.updateSourceButtons();
		final TextCellEditor editor = new TextCellEditor(owner.sourceTree.getTree());
		editor.addListener(new NameCellEditorListener(this, element));
		return editor;
	}

	@Override
	protected boolean canEdit(final Object element) {
		final boolean result;
		if (element instanceof CollectionItem) {
			CollectionItem item = (CollectionItem) element;
			// An item whose name is null or empty can be edited, and so can any item whose path is
			// in manualFieldNames; every other element is refused.
			result = Strings.isNullOrEmpty(item.getName()) || owner.manualFieldNames.contains(item.getPath());
		}
		else {
			result = false;
		}
		return result;
	}

	@Override
	protected Object getValue(final Object element) {
		Object value = null;
		if (element instanceof CollectionItem) {
			final CollectionItem item = (CollectionItem) element;
			value = item.getName();
		}
		return value;
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		if (element instanceof CollectionItem) {
			final CollectionItem item = (CollectionItem) element;
			CollectionItem parent = (CollectionItem)item.getParent();
			String newName = (String)value;
			
			// Committing an empty name removes the item from both its parent and the tree.
			if (Strings.isNullOrEmpty(newName)) {
				parent.removeChild(item);
				owner.sourceTree.remove(element);
			}
			else {
			
			
				String newFQN;
				// Example: renaming to c under parent a.b gives a.b.c, and under a parent with no
				// path it gives just c.
				if (Strings.isNullOrEmpty(parent.getPath())) {
					newFQN = newName;
				}
				else {
					newFQN = parent.getPath() + '.' + newName;
				}
				
				
				boolean save = true;

				DocumentField object = owner.sourceDocument.getField(newFQN);
				// A field found under the new path blocks the save. If it is a different field,
				// the user is told and an item that still has no name is removed. If it is the
				// item itself, the name did not change.
				if (object != null) {
					if (!object.equals(item)) {
						MessageDialogs.showError(owner.getShell(),"A field with that name already exists", "A field with that name already exists.");
						if (Strings.isNullOrEmpty(item.getName())) {
							parent.removeChild(item);
							owner.sourceTree.remove(element);
						}
					}
					save = false;
				}
	
	 		 
				if (save) {
					String oldName = item.getPath();
					// Walks each target schema breadth first. A SourceField whose source path
					// matches is repointed, and only non-matching SourceFields have their children
					// queued, so children of other node kinds are never visited.
					for (CollectionNode schema : owner.targetsByCollection.values()) {
						// point every source field that used the old path at the new one
						Queue<FieldNode> queue = new LinkedList<>(schema.getChildren());
						while (!queue.isEmpty()) {
							FieldNode child = queue.remove();
							if (child instanceof SourceField) {
								if (child.getSourcePath().equals(oldName)) {
									((SourceField) child).setSourcePath(newFQN);
								}
								else {
									queue.addAll(child.getChildren());
								}
							}
						}
					}
	
					// The type statistics, the owner's path mapping and the manual-name entry all
					// move from the old path to the new one before the item is renamed.
					Map<FieldType, Double> types = owner.model.getTypeBreakdown().remove(oldName);
					if (types != null) owner.model.getTypeBreakdown().put(newFQN, types);
					owner.renameSourcePath(oldName, newFQN);
					owner.manualFieldNames.remove(oldName);
					
					item.setName(value.toString());
					
					// Reads the path again after setName, so the set holds the new full path
					// rather than the bare name.
					owner.manualFieldNames.add(item.getPath());
					
					owner.sourceTree.update(element, null);
					
					owner.refreshTargets();
				}
			}
		}
		owner.editingName = false;
		owner.updateSourceButtons();
	}
}
