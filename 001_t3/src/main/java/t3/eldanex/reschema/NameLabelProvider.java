/*
 * Shows each field node's name in the name column; any element that is not a field node gets an
 * empty label.
 */
package t3.eldanex.reschema;

import t3.eldanex.reschema.model.FieldNode;
import app.utils.docsview.StyledLabelProvider;

class NameLabelProvider extends StyledLabelProvider {
  NameLabelProvider(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override
  public String getText(Object element) {
    return ((element instanceof FieldNode)?((FieldNode)element).getName():"");
  }
  
  final ReschemaView owner;
}
