/*
 * Selection listener that gives one menu item three meanings in the docs view, picked from the
 * panel's current menu state.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;

/**
 * Docs view action handler
 */
class ActionDocsNavigate extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDocsNavigate(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewPanel panel = owner.findDocsView();
        if (panel != null) {
            DocsViewState menuState = panel.currentMenuState();
            // The checks run in order: insert a document, else add a field or element, else edit a
            // field. The first true flag wins, and with none true nothing happens.
            if (menuState.isDocumentInsertable()) {
                panel.insertDocument();
            }
            else if (menuState.isDocumentModifiable()) {
                panel.addFieldOrElement();
            }
            else if (menuState.isFieldEditable()) {
                panel.editField();
            }
        }
    }
}
