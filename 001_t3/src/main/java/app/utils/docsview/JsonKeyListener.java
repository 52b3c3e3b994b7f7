/*
 * Sends key presses in the JSON text widget through the key binding map, with a fresh view state
 * built at each press.
 */
package app.utils.docsview;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class JsonKeyListener extends KeyAdapter {

    final KeyBindingMap bindings;
    final JsonView view;

    JsonKeyListener(JsonView view, KeyBindingMap bindings) {

        this.view = view;
        this.bindings = bindings;
    }

    @Override
    public void keyPressed(KeyEvent event) {

        // When a binding handles the key, doit is set to false so the widget does not also process
        // it.
        if (this.bindings.dispatch(event.keyCode, event.stateMask, view.buildViewState())) {
            event.doit = false;
        }
    }
}
