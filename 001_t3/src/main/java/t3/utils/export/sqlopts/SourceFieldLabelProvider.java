/*
 * Supplies the Source field text: the item's display name, with the custom suffix for user-added
 * rows, or an empty string for any other element.
 */
package t3.utils.export.sqlopts;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SourceFieldLabelProvider extends ColumnLabelProvider {
  SourceFieldLabelProvider(ColumnMappingPanel owner) {
    this.owner = owner;
  }

  public String getText(Object element) {
    if (element instanceof ColumnMappingItem) {
      ColumnMappingItem exportField = (ColumnMappingItem) element;
      return exportField.getDisplayName();
    } else {
      return "";
    }
  }

  final ColumnMappingPanel owner;
}
