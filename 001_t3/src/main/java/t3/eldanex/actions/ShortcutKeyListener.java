/*
 * Hands each key press's code and modifier mask to the key binding map; when the map reports the
 * key handled, doit is cleared so the key goes no further.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.docsview.KeyBindingMap;

class ShortcutKeyListener extends KeyAdapter {

   final KeyBindingMap shortcuts;
   final OpenConnectionsTreeView owner;

   ShortcutKeyListener(OpenConnectionsTreeView owner, KeyBindingMap shortcuts) {
      this.owner = owner;
      this.shortcuts = shortcuts;
      }

   @Override
   public void keyPressed(final KeyEvent ev) {
      if (shortcuts.dispatchKey(ev.keyCode, ev.stateMask))  ev.doit = false;
      }
}
