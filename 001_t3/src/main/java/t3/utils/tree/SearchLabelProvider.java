package t3.utils.tree;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.table.ColumnLabelAdapter;

/**
 * Supplies text, image and foreground colour for the Name column of the search results. The
 * Object-typed overrides cast each element to SourceItem and delegate: text and image go to the
 * owner's shared ConnectionTreeLabelProvider, colour to the item itself.
 */
class SearchLabelProvider extends ColumnLabelAdapter
{
    final SearchableConnectionTree owner;

    SearchLabelProvider(SearchableConnectionTree outer)
    {
        owner = outer;
    }

    public String getNodeText(SourceItem entity)
    {
        return owner.textProvider.getText(entity);
    }

    public Color getNodeColor(SourceItem i)
    {
        return i.getColor();
    }

    public Image getNodeImage(SourceItem entity)
    {
        return owner.textProvider.getImage(entity);
    }

    /**
     * An element that is not a SourceItem fails here with ClassCastException.
     */
    @Override
    public Color getForeground(Object element)
    {
        return getNodeColor((SourceItem)element);
    }

    @Override
    public Image getImage(Object element)
    {
        return getNodeImage((SourceItem)element);
    }

    @Override
    public String getText(Object element)
    {
        return getNodeText((SourceItem)element);
    }
}
