package app.utils.docsview;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Intercept some keypresses for management of the search field through bindings.
 */
class KeyFilter extends KeyAdapter {

   final DocumentTreeView owner;

   KeyFilter(DocumentTreeView owner) {
    this.owner = owner;
  }

  @Override
  public void keyPressed(KeyEvent event) {
    // A key another listener already consumed is left alone, so the find bar never sees it.
    if (!event.doit) {
      return;
    }

    // don't allow the keyEvent through if the FindBar wants this
    // key message.
    event.doit = !owner.findBar.handlesKey(event.keyCode, event.stateMask);
  }

}
