/*
 * The nine kinds a column value can take. visit sends each constant to its matching ValueVisitor
 * method and returns that method's result. This lets callers branch on kind without a switch of
 * their own.
 */
package t3.veltavio.schema;

public enum ValueType
{
  STRING, BYTES, TIMESTAMP, BOOL, JSON, DOUBLE, INT32, INT64, DECIMAL;

  public Object visit(ValueVisitor visitor)
  {
    switch (this)
    {
      case STRING:
      {
        return visitor.visitString();
      }
      case BYTES:
      {
        return visitor.visitBytes();
      }
      case TIMESTAMP:
      {
        return visitor.visitTimestamp();
      }
      case BOOL:
      {
        return visitor.visitBool();
      }
      case JSON:
      {
        return visitor.visitJson();
      }
      case DOUBLE:
      {
        return visitor.visitDouble();
      }
      case INT32:
      {
        return visitor.visitInt32();
      }
      case INT64:
      {
        return visitor.visitInt64();
      }
      case DECIMAL:
      {
        return visitor.visitDecimal();
      }
      default:
      {
        // Not reached for the current constants. It throws only if a constant is added without a
        // case.
        throw new IllegalArgumentException();
      }
    }
  }
}
