/*
 * Text cell editor for the name column of the custom options table, where each row element is an
 * option name string and the options live in the dialog's working info map. setValue renames an
 * option by removing the old key and putting its value under the trimmed new name.
 */
package t3.veltavio.connection;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.viewer.CellEditorProvider;

/**
 * Edits the name of a custom driver option. Naming the blank row adds an option with an empty
 * value; a blank name removes the option.
 */
class PropertyNameEditingSupport implements CellEditorProvider
  {
  final SqlConnectionDialog dialog;

  PropertyNameEditingSupport(SqlConnectionDialog parent)
    {
    this.dialog = parent;
    }

  @Override
  public CellEditor createEditor(Object element, Composite parent)
    {
    return new TextCellEditor(parent);
    }

  @Override
  public boolean canEdit(Object element)
    {
    return true;
    }

  @Override
  public Object getValue(Object element)
    {
    return StringUtils.trimToEmpty((String) element);
    }

  @Override
  public void setValue(Object element, Object value)
    {
    String oldName = (String) element;
    String newName = StringUtils.trimToEmpty((String) value);
    // A name that is unchanged after trimming returns before the map is touched.
    if (newName.equals(oldName))
      {
      return;
      }
    Map options = dialog.workingInfo.getCustomOptions();
    // The blank row has no entry, so oldValue is null and the new option gets an empty value. An
    // existing option already called newName is overwritten.
    Object oldValue = options.remove(oldName);
    if (!newName.isEmpty())
      {
      options.put(newName, oldValue != null ? oldValue : "");
      }
    }
  }
