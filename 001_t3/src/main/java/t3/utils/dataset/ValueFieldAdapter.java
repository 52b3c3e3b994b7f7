package t3.utils.dataset;

import org.apache.commons.math3.util.Pair;

import t3.veltavio.settings.ExtendedFieldInfo;
import app.utils.document.FieldType;

/**
 * Exposes a value node to the converter: the label is the node's column in its dataset's row, the
 * type comes from the node, and the field name comes from the entry key.
 */
class ValueFieldAdapter implements ExtendedFieldInfo {
  final IndexDescriptor valueNode;
  final Pair<String, IndexDescriptor> keyPair;

  ValueFieldAdapter(IndexDescriptor valueNode, Pair<String, IndexDescriptor> keyPair) {
    this.valueNode = valueNode; this.keyPair = keyPair;
  }

  @Override
  public String getLabel() {
    return valueNode.getField().getColumn();
  }

  @Override
  public FieldType getFieldType() {
    return valueNode.getFieldType();
  }

  @Override
  public String getFieldName() {
    return keyPair.getKey();
  }
}
