/*
 * Reports each row's checkbox from the ColumnMappingItem's checked flag and never shows a grayed
 * state; the cast needs every element to be a ColumnMappingItem.
 */
package t3.utils.export.sqlopts;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ColumnMappingCheckStateProvider implements ICheckStateProvider {
  ColumnMappingCheckStateProvider(ColumnMappingPanel owner) {
    this.owner = owner;
  }
  
  public boolean isChecked(Object element) {
    return ((ColumnMappingItem) element).checked;
  }

  public boolean isGrayed(Object element) {
    return false;
  }

  final ColumnMappingPanel owner;
}
