/*
 * Tree content provider over DocumentField nodes: roots come from the viewer input, which must be
 * a DocumentField array, while children, parent and the has-children test come straight from each
 * node. Every element passed in must be a DocumentField, or the casts fail.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;

class FieldTreeContentProvider implements ITreeContentProvider
{

	final AddFieldDialog dialog;
	FieldTreeContentProvider(AddFieldDialog dialog) {
		this.dialog = dialog;
	}

		@Override
	public Object[] getElements(Object inputElement)
	{
		return (DocumentField[])inputElement;

	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		DocumentField element = (DocumentField)parentElement;
		DocumentField field = (DocumentField)parentElement;
		return field.getChildren().toArray();
	}

	@Override
	public Object getParent(Object element)
	{
		DocumentField elem = (DocumentField)element;
		return elem.getParent();
	}

	@Override
	public boolean hasChildren(Object element)
	{
		DocumentField elem = (DocumentField)element;
		return elem.hasChildren();

	}

}
