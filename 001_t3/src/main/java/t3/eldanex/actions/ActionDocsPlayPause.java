/*
 * Selection listener that toggles a docs view run between paused and resumed, using the panel's
 * current menu state.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;

/**
 * Menu action handler
 */
class ActionDocsPlayPause extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsPlayPause(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            DocsViewState menuState = panel.currentMenuState();
            // Pausing is tried first. If the state allows neither pausing nor resuming, the click
            // has no effect.
            if (menuState.canPause()) {
                panel.pause();
            }
            else if (menuState.canResume()) {
                panel.resume();
            }
        }
    }
}
