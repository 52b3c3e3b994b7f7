/*
 * Supplies the read-only Top source type text: the first weighted source type with its weight, or
 * "[No Data]", for ColumnMappingItem rows only.
 */
package t3.utils.export.sqlopts;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class TopSourceTypeLabelProvider extends ColumnLabelProvider {
  TopSourceTypeLabelProvider(ColumnMappingPanel owner) {
    this.owner = owner;
  }

  public String getText(Object element) {
    if (element instanceof ColumnMappingItem) {
      ColumnMappingItem f = (ColumnMappingItem) element;
      return f.getTopSourceType();
    } else {
      return "";
    }
  }

  final ColumnMappingPanel owner;
}
