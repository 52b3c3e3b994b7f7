package t3.utils.dataset;

import t3.veltavio.schema.ValueVisitor;
import t3.veltavio.tosql.SqlType;

/**
 * Maps column value kinds to SQL bind types so that join values bind with their column's type. The
 * generic number kind is bound as DOUBLE.
 */
class SqlTypeMapper implements ValueVisitor<SqlType> {
  final DatasetExportTask owner;

  SqlTypeMapper(DatasetExportTask owner) {
    this.owner = owner;
  }

  @Override
  public SqlType textType() {
    return SqlType.TEXT;
  }

  @Override
  public SqlType boolType() {
    return SqlType.BOOL;
  }

  @Override
  public SqlType bytesType() {
    return SqlType.BYTES;
  }

  @Override
  public SqlType timestampType() {
    return SqlType.TIMESTAMP;
  }

  @Override
  public SqlType doubleType() {
    return SqlType.DOUBLE;
  }

  @Override
  public SqlType int32Type() {
    return SqlType.INT32;
  }

  @Override
  public SqlType jsonType() {
    return SqlType.JSON;
  }

  @Override
  public SqlType int64Type() {
    return SqlType.INT64;
  }

  @Override
  public SqlType numberType() {
    return SqlType.DOUBLE;
  }
}
