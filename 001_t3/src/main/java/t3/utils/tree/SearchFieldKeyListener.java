package t3.utils.tree;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Key presses in the search field: search shortcuts and moving between matches.
 */
class SearchFieldKeyListener extends KeyAdapter
{
    final SearchableConnectionTree owner;

    SearchFieldKeyListener(SearchableConnectionTree outer)
    {
        owner = outer;
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        // true marks the search field as the source; TreeKeyListener passes false to the same
        // handler.
        owner.handleKey(event, true);
    }
}
