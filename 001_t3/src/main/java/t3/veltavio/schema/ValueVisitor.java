/*
 * Callback set with one method per ValueType constant, invoked by ValueType.visit. The methods
 * take no arguments and return whatever Object the implementation chooses.
 */
package t3.veltavio.schema;

public interface ValueVisitor
{
  Object visitString();

  Object visitBool();

  Object visitBytes();

  Object visitTimestamp();

  Object visitDouble();

  Object visitInt32();

  Object visitJson();

  Object visitInt64();

  Object visitDecimal();
}
