package t3.utils.tree;

import java.util.List;

import t3.utils.table.TableListener;
import t3.utils.table.TableSelection;

/**
 * Follows the search results table: a selected match is selected and shown in the tree; an
 * activated match (double click or Enter) also ends the search, like Enter in the search field.
 */
class SearchResultListener implements TableListener
{
    final SearchableConnectionTree owner;

    SearchResultListener(SearchableConnectionTree outer)
    {
        owner = outer;
    }

    @Override
    public void selectionChanged(TableSelection selection)
    {
        SourceItem match = matchOf(selection);
        if (match != null)
        {
            owner.select(match, true);
        }
    }

    @Override
    public void itemActivated(TableSelection selection)
    {
        SourceItem match = matchOf(selection);
        if (match != null)
        {
            owner.select(match, true);
            owner.resetSearch();
            owner.onSearchClosed();
        }
    }

    /** The single selected match; null for none, several, or the "more matches" row. */
    private static SourceItem matchOf(TableSelection selection)
    {
        List rows = selection.toList();
        // An empty or multi-row selection gives null, so nothing happens. MessageNode is checked
        // separately, so a message row is rejected even if it is a SourceItem.
        if (rows.size() != 1 || !(rows.get(0) instanceof SourceItem) || rows.get(0) instanceof MessageNode)
        {
            return null;
        }
        return (SourceItem) rows.get(0);
    }
}
