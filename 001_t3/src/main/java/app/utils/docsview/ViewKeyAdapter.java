/*
 * Forwards every key press on the widget it is attached to to the document tree view's
 * handleKeyPressed.
 */
package app.utils.docsview;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ViewKeyAdapter extends KeyAdapter
{
    final DocumentTreeView view;

    ViewKeyAdapter(DocumentTreeView view) { this.view = view; }

    @Override
    public void keyPressed(KeyEvent e)
    {
        view.handleKeyPressed(e);
    }
}
