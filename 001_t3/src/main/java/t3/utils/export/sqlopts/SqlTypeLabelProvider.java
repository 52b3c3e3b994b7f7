/*
 * Supplies the SQL column type text, rendering the item's mapping type in the panel's current SQL
 * format; other elements get an empty string.
 */
package t3.utils.export.sqlopts;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SqlTypeLabelProvider extends ColumnLabelProvider {
  SqlTypeLabelProvider(ColumnMappingPanel owner) {
    this.owner = owner;
  }

  public String getText(Object element) {
    if (element instanceof ColumnMappingItem) {
      ColumnMappingItem f = (ColumnMappingItem) element;
      return f.getSqlType();
    } else {
      return "";
    }
  }

  final ColumnMappingPanel owner;
}
