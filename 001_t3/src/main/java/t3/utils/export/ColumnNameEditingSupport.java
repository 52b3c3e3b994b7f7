/*
 * Lets the user edit the SQL column name of a document field in the owner's mapping. Reads and
 * writes both go through getOrCreateColumnMapping, so editing a field with no mapping yet creates
 * one.
 */
package t3.utils.export;

import t3.utils.TextUtils;
import t3.utils.widgets.TextCellEditingSupport;
import app.utils.document.DocumentField;

class ColumnNameEditingSupport extends TextCellEditingSupport
{
  final FieldMappingTable owner;

  /**
   * Configure cell editing for one of the columns.
   */
  public ColumnNameEditingSupport(FieldMappingTable owner)
  {
    super(owner.viewer);
    this.owner = owner;
  }

  protected Object getValue(Object element)
  {
    return this.owner.mapping.getOrCreateColumnMapping((DocumentField) element).name;
  }

  protected void setValue(Object element, Object value)
  {
    // safeToString converts the editor value; the row is then refreshed so its label shows the new
    // name.
    this.owner.mapping.getOrCreateColumnMapping((DocumentField) element).name = TextUtils.safeToString(value);
    this.owner.viewer.update(element, null);
  }
}
