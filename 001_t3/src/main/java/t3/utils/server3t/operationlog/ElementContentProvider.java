/*
 * Feeds a JFace structured viewer its rows: the input must be a List, returned as an array.
 */
package t3.utils.server3t.operationlog;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

final class ElementContentProvider implements IStructuredContentProvider
{
	@Override
	public Object[] getElements(Object inputElement)
	{
		List<?> input = (List<?>) inputElement;
		return input.toArray();
	}
}
