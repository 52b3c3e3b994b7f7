package t3.utils.tree;

import t3.utils.widgets.TriggerAction;

/**
 * Trigger action that, when executed, hands the closing of the search to the owning tree's
 * abstract onSearchClosed.
 */
class SearchEscapeAction extends TriggerAction
{
    final SearchableConnectionTree owner;

    SearchEscapeAction(SearchableConnectionTree outer)
    {
        owner = outer;
    }

    @Override
    public void execute()
    {
        owner.onSearchClosed();
    }
}
