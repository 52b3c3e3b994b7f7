/*
 * Adapts the field node tree to a tree viewer: the top-level rows are the collection node array
 * given as input, and the children, parent and has-children answers come straight from each field
 * node.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.reschema.model.FieldNode;
import t3.eldanex.reschema.model.CollectionNode;

class TargetTreeContentProvider implements ITreeContentProvider {
  
  TargetTreeContentProvider(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override
  public Object[] getElements(Object element) {
    // The viewer input must be a CollectionNode array; any other input fails this cast.
    return (CollectionNode[])element;
  }
  
  @Override
  public Object[] getChildren(Object element) {
    // The child list is copied into a new array on each call.
    return (((FieldNode)element).getChildren()).toArray();
  }
  
  @Override
  public Object getParent(Object element) {
    return ((FieldNode)element).getParent();
  }
  
  @Override
  public boolean hasChildren(Object element) {
    // Every element must be a field node, or this cast fails.
    return ((FieldNode)element).hasChildren();
  }
  
  final ReschemaView owner;
}
