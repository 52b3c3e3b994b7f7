/*
 * Wraps one DocumentField as a table row, paired with a SqlColumnMapping built from that field
 * that holds its SQL column name and type. Rows start ticked, and custom marks user-added fields,
 * which alone can be removed and renamed. Getters turn the mapping into table text; setters write
 * edits back into the field or the mapping.
 */
package t3.utils.export.sqlopts;

import java.util.List;
import java.util.Map;

import t3.veltavio.tosql.SqlType;
import app.utils.document.DocumentField;
import t3.utils.TextUtils;
import t3.utils.export.SqlColumnMapping;

class ColumnMappingItem implements RowItem {
  public ColumnMappingItem(ColumnMappingPanel owner, DocumentField field) {
    this(owner, field, false);
  }

  public ColumnMappingItem(ColumnMappingPanel owner, DocumentField field, boolean custom) {
    this.owner = owner;
    this.field = field;
    this.mapping = new SqlColumnMapping(field);
    this.custom = custom;
    this.checked = true;
  }

  public String getDisplayName() {
    return field.getPath() + (custom ? " (custom field)" : "");
  }

  @Override
  public String getLabel() {
    return field.getPath();
  }

  public String getTopSourceType() {
    // Shows the first entry as its key followed by the formatted weight in parentheses; an empty
    // list gives "[No Data]".
    List<? extends Map.Entry<?, Double>> weightedTypes = SqlColumnMapping.getWeightedTypes(this.field);
    return weightedTypes.stream().findFirst().map(x ->
        x.getKey() + " (" + TextUtils.formatDouble(x.getValue()) + ")"
    ).orElse("[No Data]");
  }

  public String getSqlName() {
    return mapping.name;
  }

  public String getSqlType() {
    return mapping.type.toNativeSqlType(owner.sqlFormat);
  }

  @Override
  public boolean isRemovable() {
    return custom;
  }

  public void setFieldName(String string) {
    field.setName(string);
  }

  public void setSqlName(String string) {
    mapping.name = string;
  }

  public void setSqlTypeByName(String string) {
    // valueOf throws IllegalArgumentException for a name that matches no SqlType constant.
    mapping.type = SqlType.valueOf(string);
  }

  @Override
  public boolean isEditable() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  DocumentField field;
  SqlColumnMapping mapping;
  boolean custom;
  boolean checked;

  final ColumnMappingPanel owner;
}
