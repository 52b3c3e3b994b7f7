/*
 * Supplies the source column text for each tree row, showing extracted fields as paths inside
 * extractedValue.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.reschema.model.FieldNode;
import t3.eldanex.reschema.model.SourceField;
import t3.eldanex.reschema.model.ExtractedNode;

class ExtractedLabelProvider extends ColumnLabelProvider {
  ExtractedLabelProvider(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override
  public String getText(Object element) {
    if (element instanceof ExtractedNode) {
      // Extracted nodes describe the unwind of their own path into extractedValue.
      return "Unwind "+((ExtractedNode)element).getUnwindPath()+" into extractedValue";
    } else if (element instanceof SourceField && ((SourceField)element).isExtracted()) {
      String ex = ((SourceField)element).getSourcePath();
      // An empty source path shows just "extractedValue", while a path such as "a.b" shows
      // "extractedValue.a.b".
      return "extractedValue"+((ex.isEmpty())?"":"."+ex);
    } else {
      // Every other element must be a field node, or this cast fails.
      return ((FieldNode)element).getSourcePath();
    }
  }
  
  final ReschemaView owner;
}
