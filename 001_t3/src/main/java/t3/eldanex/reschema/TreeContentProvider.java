/*
 * Supplies the source tree's structure. The viewer input must be a DocumentField array, which
 * becomes the top-level rows, and children, parent and child presence are read from each
 * DocumentField node. Any other element type causes a ClassCastException.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;

class TreeContentProvider implements ITreeContentProvider {

	final ReschemaView owner;

	TreeContentProvider(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		return (DocumentField[]) inputElement;
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		final DocumentField node = (DocumentField) parentElement;
		return node.getChildren().toArray();
	}

	@Override
	public Object getParent(final Object element) {
		final DocumentField node = (DocumentField) element;
		return node.getParent();
	}

	@Override
	public boolean hasChildren(final Object element) {
		final DocumentField node = (DocumentField) element;
		return node.hasChildren();
	}
}
