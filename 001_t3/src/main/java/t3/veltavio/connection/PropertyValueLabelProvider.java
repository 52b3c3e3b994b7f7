/*
 * Renders custom-option values by looking up each row's property name in the dialog's working
 * connection, so the table shows its current edits.
 */
package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import t3.utils.table.TextLabelProvider;

class PropertyValueLabelProvider extends TextLabelProvider
  {
  final SqlConnectionDialog dialog;

  PropertyValueLabelProvider(SqlConnectionDialog parent)
    {
    this.dialog = parent;
    }

  public String toDisplayValue(String propertyName)
    {
    String val = StringUtils.trimToEmpty((String) dialog.workingInfo.getCustomOptions().get(propertyName));
    // The trailing blank row has an empty name, so it shows nothing rather than the prompt; a
    // named property with a null or blank value shows the prompt.
    if (propertyName.length() != 0 && val.length() == 0)
      {
      val = "(enter a value)";
      }
    return val;
    }

  public String toEditValue(String propertyName)
    {
    return (String) dialog.workingInfo.getCustomOptions().get(propertyName);
    }

  @Override
  public String getToolTipText(Object element)
    {
    return toEditValue((String) element);
    }

  @Override
  public String getText(Object element)
    {
    return toDisplayValue((String) element);
    }

  }
