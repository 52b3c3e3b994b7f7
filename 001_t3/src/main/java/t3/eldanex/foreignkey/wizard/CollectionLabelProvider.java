/*
 * Gives the text of each row in the related-collection table: "collection@database", such as
 * "orders@sales", or "None" for the placeholder ref whose connection id is null.
 */
package t3.eldanex.foreignkey.wizard;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.reschema.CollectionRef;

class CollectionLabelProvider extends ColumnLabelProvider
{
	final RelatedCollectionPage page;

	CollectionLabelProvider(RelatedCollectionPage page)
	{
		this.page = page;
	}

	@Override
	public String getText(Object element)
	{
		CollectionRef ref = (CollectionRef) element;
		if (ref.getConnectionId() == null)
		{
			return "None";
		}
		else
		{
			return ref.getCollection() + "@" + ref.getDatabase();
		}
	}

}
