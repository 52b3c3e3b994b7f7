/*
 * Refuses every edit of a search-result cell; for any row other than a MessageNode it instead
 * sends focus back through the owning tree's focusSearchField.
 */
package t3.utils.tree;

import t3.utils.table.CellEditGuard;

class SearchEditGuard implements CellEditGuard
{
    final SearchableConnectionTree owner;

    SearchEditGuard(SearchableConnectionTree outer)
    {
        owner = outer;
    }

    public boolean checkEditable(SourceItem node)
    {
        if (!(node instanceof MessageNode))
        {
            owner.focusSearchField();
        }
        return false;
    }

    @Override
    public boolean canEdit(Object element)
    {
        return checkEditable((SourceItem)element);
    }
}
