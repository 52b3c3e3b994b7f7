package t3.utils.tree;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Key presses in the tree: search shortcuts and moving between matches.
 */
class TreeKeyListener extends KeyAdapter
{
    final SearchableConnectionTree owner;

    TreeKeyListener(SearchableConnectionTree outer)
    {
        owner = outer;
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        owner.handleKey(event, false);
    }
}
