/*
 * Edits the source-field name, only for custom rows. Opening an editor marks the panel busy and
 * attaches a cancel listener. Committing checks the name against every row's label, adds a newly
 * named custom row to the panel's mappings, then clears busy and addingNew and notifies onChange.
 */
package t3.utils.export.sqlopts;

import com.google.common.base.Strings;

import java.util.Iterator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextCellEditingSupport;

class NameCellEditingSupport extends TextCellEditingSupport {
  NameCellEditingSupport(ColumnMappingPanel owner,
                         TableViewer viewer, Composite composite) {
    super(viewer);
    this.owner = owner;
    this.composite = composite;
  }

  @Override
  protected TextCellEditor textEditorFor(Object element) {
    // busy disables all four buttons until setValue or the cancel listener clears it.
    owner.busy = true;
    owner.updateButtonStates();
    TextCellEditor editor = super.textEditorFor(element);
    editor.addListener(new EditorCancelListener(this, element));
    return editor;
  }

  @Override
  protected boolean canEdit(Object element) {
    if (element instanceof ColumnMappingItem) {
      // Only custom rows can be renamed; rows from the source keep their path.
      return ((ColumnMappingItem) element).isRemovable();
    }
    return false;
  }

  @Override
  protected Object getValue(Object element) {
    if (element instanceof ColumnMappingItem) {
      return ((ColumnMappingItem) element).getLabel();
    }
    return null;
  }

  @Override
  protected void setValue(Object element, Object value) {
    if (element instanceof ColumnMappingItem) {
      if (!Strings.isNullOrEmpty((String) value)) {
        boolean updateRequired = true;
        for (Iterator<ColumnMappingItem> iter = owner.mappings.iterator();
             iter.hasNext(); ) {
          ColumnMappingItem item = iter.next();
          // A match on the edited row itself, an unchanged name, ends quietly; a match on another
          // row shows an error and takes a brand-new row out of the viewer. Either way nothing is
          // written.
          if (item.getLabel().equals(value)) {
            if (!item.equals(element)) {
              MessageDialogs.showError(composite.getShell(),
                  "A field with that name already exists",
                  "A field with that name already exists.");
              if (owner.addingNew) {
                owner.fieldTable.remove(element);
              }
            }
            updateRequired = false;
            break;
          }
        }

        if (updateRequired) {
          ColumnMappingItem item = (ColumnMappingItem) element;
          // A new custom row lives only in the viewer until it is first named; here it is appended
          // to the end of mappings.
          if (!owner.mappings.contains(item)) {
            owner.mappings.add(item);
          }

          item.setFieldName(value.toString());
          // The SQL column name takes the field name only while still empty, so renaming later
          // keeps an SQL name already set.
          if (Strings.isNullOrEmpty(item.getSqlName())) {
            item.setSqlName(value.toString());
          }
          owner.fieldTable.update(element, null);
        }
      }
      else {
        // An empty value takes a new row out of the viewer, while an existing custom row keeps its
        // old name.
        if (owner.addingNew) {
          owner.fieldTable.remove(element);
        }
      }

      // Runs for each ColumnMappingItem edit, whether the name was accepted or rejected.
      owner.onChange.accept(owner.getCheckedMappings());
      owner.busy = false;
      owner.addingNew = false;
      owner.updateButtonStates();
    }
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return textEditorFor(element);
  }

  final ColumnMappingPanel owner;
  final Composite composite;
}
