package t3.utils.dataset;

import t3.veltavio.schema.ValueVisitor;
import t3.veltavio.tosql.SqlType;

/**
 * Maps column value kinds to SQL bind types so that join values bind with their column's type. An
 * exact decimal is bound as its text, which keeps every digit.
 */
class SqlTypeMapper implements ValueVisitor {
  final DatasetExportTask owner;

  SqlTypeMapper(DatasetExportTask owner) {
    this.owner = owner;
  }

  @Override
  public SqlType visitString() {
    return SqlType.TEXT;
  }

  @Override
  public SqlType visitBool() {
    return SqlType.BOOL;
  }

  @Override
  public SqlType visitBytes() {
    return SqlType.BYTES;
  }

  @Override
  public SqlType visitTimestamp() {
    return SqlType.TIMESTAMP;
  }

  @Override
  public SqlType visitDouble() {
    return SqlType.DOUBLE;
  }

  @Override
  public SqlType visitInt32() {
    return SqlType.INT32;
  }

  @Override
  public SqlType visitJson() {
    return SqlType.JSON;
  }

  @Override
  public SqlType visitInt64() {
    return SqlType.INT64;
  }

  @Override
  public SqlType visitDecimal() {
    return SqlType.TEXT;
  }
}
