/*
 * Selection listener that stops a docs view run, but only when the panel's menu state reports it
 * running or paused.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;

/**
 * Docs view action handler
 */
class ActionDocsStop extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsStop(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            DocsViewState menuState = panel.currentMenuState();
            // Stop is sent only in those two states, so a click while idle leaves the panel
            // untouched.
            if (menuState.isRunning() || menuState.isPaused()) {
                panel.stop();
            }
        }
    }
}
