/*
 * Edits the SQL column name of any row that has a non-empty label; a changed name is accepted only
 * when no row in the panel's mappings already uses it, and then onChange is notified.
 */
package t3.utils.export.sqlopts;

import com.google.common.base.Strings;

import java.util.Iterator;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextCellEditingSupport;

class SqlNameEditingSupport extends TextCellEditingSupport {
  SqlNameEditingSupport(ColumnMappingPanel owner, TableViewer viewer) {
    super(viewer);
    this.owner = owner;
  }

  @Override
  protected Object getValue(Object element) {
    return ((ColumnMappingItem) element).getSqlName();
  }

  @Override
  protected void setValue(Object element, Object value) {
    ColumnMappingItem f= (ColumnMappingItem) element;

    // Returning on an unchanged value stops the row's own name from counting as a duplicate below.
    if (f.getSqlName().equals(value)) {
      return;
    }

    boolean exists = false;
    for (Iterator iterator = owner.mappings.iterator(); iterator.hasNext();) {
      ColumnMappingItem item = (ColumnMappingItem) iterator.next();
      if (item.getSqlName().equals(value)) {
        exists = true;
        break;
      }
    }

    // A duplicate, compared case-sensitively by String.equals, shows an error and leaves the row's
    // name as it was.
    if (exists) {
      MessageDialogs.showError(owner.fieldTable.getTable().getShell(),
          "Column name already exists",
          "A column with that name already exists. " +
              "Please choose a different name.");
    }
    else {
      f.setSqlName(value.toString());
      owner.fieldTable.update(element, null);
      owner.onChange.accept(owner.getCheckedMappings());
    }
  }

  @Override
  protected boolean canEdit(Object element) {
    ColumnMappingItem f= (ColumnMappingItem) element;
    return !Strings.isNullOrEmpty(f.getLabel());
  }

  final ColumnMappingPanel owner;
}
