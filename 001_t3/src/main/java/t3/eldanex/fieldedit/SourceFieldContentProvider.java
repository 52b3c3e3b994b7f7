/*
 * Gives the source field tree its structure. The roots come from the DocumentField array set as
 * viewer input, and children and parents come from the fields themselves.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;
import app.utils.document.CompositeField;

class SourceFieldContentProvider implements ITreeContentProvider
{
	final ChangeSourceFieldDialog dialog;
	
	SourceFieldContentProvider(ChangeSourceFieldDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public Object[] getElements(Object input)
	{
		// The input must be a DocumentField array; any other input type fails this cast.
		return (DocumentField[])input;
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		DocumentField parent = (DocumentField) parentElement;
		// A field that is not a CompositeField always yields an empty child array.
		return parent instanceof CompositeField ? ((CompositeField) parent).getChildren().toArray() : new Object[0];
	}

	@Override
	public Object getParent(Object element)
	{
		DocumentField parent = (DocumentField) element;
		return parent.getParent();
	}

	@Override
	public boolean hasChildren(Object element)
	{
		DocumentField de = (DocumentField) element;
		// Asks the field itself rather than counting getChildren, so the expand arrow follows the
		// field's own answer.
		return de.hasChildren();
	}
}
