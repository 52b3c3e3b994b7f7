/*
 * Text cell editor for the value column of the custom options table, reading and writing the
 * dialog's working info map under the row's option name.
 */
package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.viewer.CellEditorProvider;

/**
 * Edits the value of a named custom driver option; the blank row has no value to edit.
 */
class PropertyValueEditingSupport implements CellEditorProvider
  {
  final SqlConnectionDialog dialog;

  PropertyValueEditingSupport(SqlConnectionDialog parent)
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
    return !StringUtils.isBlank((String) element);
    }

  @Override
  public Object getValue(Object element)
    {
    // A missing or null value shows as an empty field. Spaces are trimmed for display only, while
    // setValue stores the text as typed.
    return StringUtils.trimToEmpty((String) dialog.workingInfo.getCustomOptions().get(element));
    }

  @Override
  public void setValue(Object element, Object value)
    {
    dialog.workingInfo.getCustomOptions().put(element, value == null ? "" : value.toString());
    }
  }
