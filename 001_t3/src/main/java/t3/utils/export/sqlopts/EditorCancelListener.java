/*
 * Reacts to a cancelled name edit: a row whose label is still empty, such as an unnamed new custom
 * row, leaves the viewer, then busy is cleared and buttons recomputed.
 */
package t3.utils.export.sqlopts;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

class EditorCancelListener implements ICellEditorListener {
  final Object element;
  final NameCellEditingSupport owner;
  EditorCancelListener(NameCellEditingSupport owner, Object element) {
    this.owner = owner;
    this.element = element;
  }

  public void applyEditorValue() {
  }

  public void cancelEditor() {
    if (Strings.isNullOrEmpty(((ColumnMappingItem) element).getLabel())) {
      owner.owner.fieldTable.remove(element);
    }
    owner.owner.busy = false;
    owner.owner.updateButtonStates();
  }

  public void editorValueChanged(boolean oldValidState, boolean newValidState) {
  }
}
