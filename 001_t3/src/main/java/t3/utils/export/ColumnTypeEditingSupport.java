/*
 * Provides combo-box editing of a field's SQL type. The choices are every SqlType rendered in the
 * mapping's current SQL format. A chosen name is mapped back to the first SqlType that renders to
 * the same text in that format.
 */
package t3.utils.export;

import java.util.Arrays;
import java.util.stream.Collectors;

import t3.veltavio.tosql.SqlType;
import t3.utils.widgets.TableEditingSupport;
import app.utils.document.DocumentField;

/**
 * Configure cell editing for one of the columns.
 */
class ColumnTypeEditingSupport extends TableEditingSupport
{
  final FieldMappingTable owner;

  public ColumnTypeEditingSupport(FieldMappingTable owner)
  {
    super(owner.viewer);
    this.owner = owner;
  }

  public String[] getSqlTypeNames()
  {
    return Arrays.stream(SqlType.values())
      .map(x->x.toNativeSqlType(this.owner.mapping.getSqlFormat()))
      .collect(Collectors.toList()).toArray(new String[0]);
  }

  protected void setSqlTypeName(Object element, String value)
  {
    // If no type renders to the chosen text, JSON is stored. If two types render to the same text,
    // the earlier one in SqlType order always wins.
    this.owner.mapping.getOrCreateColumnMapping((DocumentField) element).type = Arrays.stream(SqlType.values())
      .filter(x->value.equals(x.toNativeSqlType(this.owner.mapping.getSqlFormat())))
      .findFirst().orElse(SqlType.JSON);
    // Refreshes the row so the column label shows the new type.
    this.owner.viewer.update(element, null);
  }

  protected String getSqlTypeName(Object element)
  {
    // Creates a mapping for the field if none exists yet, so reading a cell can add to the
    // mapping.
    return this.owner.mapping.getOrCreateColumnMapping((DocumentField) element).type.toNativeSqlType(this.owner.mapping.getSqlFormat());
  }

  @Override
  protected void setValueForEdit(Object element, Object value)
  {
    setSqlTypeName(element, (String) value);
  }

  @Override
  protected Object getValueForEdit(Object element)
  {
    return getSqlTypeName(element);
  }

  @Override
  public Object[] getComboItems()
  {
    return getSqlTypeNames();
  }
}
