/*
 * Feeds a JFace tree viewer. An Object array input gives the top-level elements, and the lines of
 * each Stage become its children. Any other input or element yields an empty array, and getParent
 * returns null.
 */
package t3.eldanex.aggregation;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StageTreeContentProvider implements ITreeContentProvider
{
  
  public StageTreeContentProvider()
  {

  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    if( inputElement instanceof Object[] )
      return (Object[])inputElement;
    
    return new Object[] {};
}

  @Override
  public Object[] getChildren(Object parentElement)
  {
    if( parentElement instanceof Stage )
      return ((Stage)parentElement).getLines().toArray();
    
    return new Object[] {};
  }

  @Override
  public Object getParent(Object element)
  {
    return null;
  }

  @Override
  public boolean hasChildren(Object element)
  {
    // Expandable only for a Stage that has at least one line; everything else is a leaf.
    return (element instanceof Stage) && !((Stage)element).getLines().isEmpty();   
  }

  @Override
  public void dispose()
  {

  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {

  }

}
