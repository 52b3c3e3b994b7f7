/*
 * Shows each field's SQL column name from the owner's mapping, creating the mapping on first
 * display. Its tooltip links the field path to that column name.
 */
package t3.utils.export;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.TextUtils;
import app.utils.document.DocumentField;

class ColumnNameLabelProvider extends ColumnLabelProvider
{
  final FieldMappingTable owner;

  ColumnNameLabelProvider(FieldMappingTable owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object o)
  {
    return this.owner.mapping.getOrCreateColumnMapping((DocumentField) o).name;
  }

  @Override
  public String getToolTipText(Object o)
  {
    // Both the path and the name pass through abbreviate with a limit of 80, which bounds the
    // tooltip length for deep paths.
    return "The field at '" + TextUtils.abbreviate(((DocumentField) o).getPath(), 80)
      + "' will be stored in a SQL column named '" + TextUtils.abbreviate(getText(o), 80) + "'.\n\n"
      + "Note that due to database specific naming rules, the final name may change slightly.";
  }
}
