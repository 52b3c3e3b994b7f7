/*
 * Renders custom-option names in the properties table, showing a prompt in place of a blank name
 * while tooltips keep the raw text.
 */
package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import t3.utils.table.TextLabelProvider;

class PropertyNameLabelProvider extends TextLabelProvider
  {
  public String toDisplayText(String rawText)
    {
    // Null and whitespace-only names both become empty here.
    String s = StringUtils.trimToEmpty(rawText);
    if (s.length() == 0)
      {
      s = "(enter a name)";
      }
    return s;
    }

  public String toEditText(String rawText)
    {
    return rawText;
    }

  @Override
  public String getToolTipText(Object element)
    {
    return toEditText((String) element);
    }

  @Override
  public String getText(Object element)
    {
    return toDisplayText((String) element);
    }

  }
