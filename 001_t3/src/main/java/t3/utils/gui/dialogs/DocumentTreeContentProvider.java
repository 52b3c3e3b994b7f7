/*
 * Content provider that treats the viewer input as a flat list. A List input returns its elements
 * as an array, and any other input returns an empty array. No element has children or a parent, so
 * the tree shows a single level, and dispose and inputChanged do nothing.
 */
package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class DocumentTreeContentProvider implements ITreeContentProvider {
  final FieldSelectionDialog dialog;

  DocumentTreeContentProvider(FieldSelectionDialog dialog) {
    this.dialog = dialog;
  }

  public Object[] getElements(Object theElement) {
    if (theElement instanceof List<?>) {
      return ((List) theElement).toArray();
    }
    return new Object[0];
  }

  public Object[] getChildren(Object theElement) {
    return new Object[0];
  }

  public Object getParent(Object theElement) {
    return null;
  }

  @Override
  public boolean hasChildren(Object theElement) {
    return false;
  }

  public void dispose() {}

  public void inputChanged(Viewer theViewer, Object theOldInput, Object theNewInput) {}
}
