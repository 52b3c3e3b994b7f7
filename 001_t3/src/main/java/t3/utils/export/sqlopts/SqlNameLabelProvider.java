/*
 * Supplies the SQL column name text from the item's mapping name, and an empty string for any
 * element that isn't a ColumnMappingItem.
 */
package t3.utils.export.sqlopts;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SqlNameLabelProvider extends ColumnLabelProvider {
  SqlNameLabelProvider(ColumnMappingPanel owner) {
    this.owner = owner;
  }

  public String getText(Object element) {
    if (element instanceof ColumnMappingItem) {
      ColumnMappingItem f = (ColumnMappingItem) element;
      return f.getSqlName();
    } else {
      return "";
    }
  }

  final ColumnMappingPanel owner;
}
