package t3.utils.tree;

import t3.utils.widgets.TriggerAction;

/**
 * Trigger action that moves keyboard focus to the owning tree's SWT tree widget when executed.
 */
class SearchFocusAction extends TriggerAction
{
    final SearchableConnectionTree owner;

    SearchFocusAction(SearchableConnectionTree outer)
    {
        owner = outer;
    }

    @Override
    public void execute()
    {
        owner.tree.setFocus();
    }
}
