/*
 * Supplies the change column text for each tree row, describing any pending type change on a
 * source field.
 */
package t3.eldanex.reschema;

import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.SourceField;
import app.utils.docsview.StyledLabelProvider;
import app.utils.document.FieldType;

class ChangeLabelProvider extends StyledLabelProvider {
  ChangeLabelProvider(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override
  public String getText(Object element) {
    
    if (element instanceof CollectionNode) {
      return "";
      
    } else if (element instanceof SourceField) {
      SourceField fld = (SourceField)element;
      // A new type of UNKNOWN means no pending change; any other type reads as "Change to "
      // followed by that type's description.
      return (fld.getNewType().equals(FieldType.UNKNOWN))?"No change":"Change to "+fld.getNewType().getDescription();
    
    } else {
      return "Integer (auto-generated)";
    }
  }
  
  final ReschemaView owner;
}
