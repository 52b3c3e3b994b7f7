/*
 * Supplies the table's rows from the List given as viewer input, one element per row in list
 * order.
 */
package t3.f.scheduling;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

final class TaskContentProvider implements IStructuredContentProvider
{
	@Override
	public Object[] getElements(Object inputElement)
	{
		List<?> input = (List<?>) inputElement;
		return input.toArray();
	}
}
