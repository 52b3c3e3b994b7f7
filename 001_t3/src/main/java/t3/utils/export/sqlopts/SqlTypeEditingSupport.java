/*
 * Combo editor for the SQL type column, offering every SqlType constant; labels come from the
 * panel's current sqlFormat, so they change with setSqlFormat. Rows become editable once they have
 * a label. A chosen type is written into the row's mapping, the row is redrawn and onChange is
 * notified.
 */
package t3.utils.export.sqlopts;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.veltavio.tosql.SqlType;
import t3.eldanex.editors.ComboCellEditingSupport;

class SqlTypeEditingSupport extends ComboCellEditingSupport {
  SqlTypeEditingSupport(ColumnMappingPanel owner, ColumnViewer viewer) {
    super(viewer);
    this.owner = owner;
  }

  @Override
  protected boolean canEdit(Object element) {
    ColumnMappingItem f= (ColumnMappingItem) element;
    return !Strings.isNullOrEmpty(f.getLabel());
  }

  protected String toDisplayString(SqlType value) {
    return value.toNativeDisplayString(owner.sqlFormat);
  }

  protected SqlType getSqlType(Object element) {
    return ((ColumnMappingItem) element).mapping.type;
  }

  protected void setSqlType(Object element, SqlType value) {
    ColumnMappingItem f= (ColumnMappingItem) element;
    f.mapping.type = value;
    owner.fieldTable.update(element, null);
    owner.onChange.accept(owner.getCheckedMappings());
  }

  protected SqlType[] getSqlTypes(Object element) {
    // Choices follow the declaration order of the SqlType constants.
    return SqlType.values();
  }

  @Override
  protected Object[] getChoices(Object element) {
    return getSqlTypes(element);
  }

  @Override
  protected void applyValue(Object element, Object value) {
    setSqlType(element, (SqlType) value);
  }

  @Override
  protected Object getElementValue(Object element) {
    return getSqlType(element);
  }

  @Override
  protected String toLabel(Object value) {
    return toDisplayString((SqlType) value);
  }

  final ColumnMappingPanel owner;
}
