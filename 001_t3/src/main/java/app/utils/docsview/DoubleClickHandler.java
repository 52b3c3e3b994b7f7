package app.utils.docsview;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;

import app.utils.document.DocumentField;

/**
 * Listener to automatically expand the first level of children, or collapse all levels,
 * when a node is double-clicked on.
 */
class DoubleClickHandler implements IDoubleClickListener {

  final DocumentTreeView owner;

  DoubleClickHandler(DocumentTreeView owner) {
    this.owner = owner;
  }

  @Override
  public void doubleClick(DoubleClickEvent event) {
    // Assumes the viewer always gives a structured selection; another kind would throw
    // ClassCastException here.
    IStructuredSelection selection = (IStructuredSelection) event.getSelection();
    if (null == selection || selection.isEmpty()) {
      return;
    }
    // Only the first selected element is acted on, even when several are selected.
    final Object element = selection.getFirstElement();

    // do expansion, then apply highlighting
    owner.runWithoutRedraw(() -> {

      ITreeContentProvider contentProvider = (ITreeContentProvider) owner.viewer.getContentProvider();
      if (contentProvider.hasChildren(element)) {
        // An expanded node collapses fully, while a collapsed one opens only one level.
        if (owner.viewer.getExpandedState(element)) {
          owner.viewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
        }
        else {
          owner.viewer.expandToLevel(element, 1);
        }
      }

      // Expanding or collapsing changes which rows are visible, so search matches are recomputed
      // later.
      if (owner.findBar.isSearchActive()) {
        owner.refreshMatchesLater();
      }

      // now handle pushing the page size if the user is loading more children
      if (element instanceof PagedChildren) {
        // A PagedChildren node stands for "load more": it grows the page and refreshes the parent
        // so more siblings are fetched.
        PagedChildren children = (PagedChildren) selection.getFirstElement();
        // The last child is read before growing, so selection can jump to where the old page
        // ended.
        final DocumentField lastChild = children.getLastChild();
        children.growPageSize();
        // make the viewer retrieve the elements of the grown page
        owner.viewer.refresh(children.getParentNode());
        // select the former last child instead of this node
        if (null != lastChild) {
          owner.viewer.setSelection(new StructuredSelection(lastChild), true);
        }
      }

    });

  }

}
