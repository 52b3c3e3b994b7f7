/*
 * Selection listener that sends a page-previous traversal to the session's focused folder, unless
 * the selected panel takes page-up itself.
 */
package t3.eldanex.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.EditorLifecycle;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.widgets.SwtHelper;

/**
 * Action handler - forwards page-up traversal to the editor unless the active panel handles it
 */
class ActionTraverseUp extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionTraverseUp(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ComposablePanel panel = owner.session.getSelectedContent();
        // A live panel that implements EditorLifecycle and returns true from handlesPageUp ends
        // the handler here. A null or disposed panel, or any other panel type, lets the traversal
        // through.
        if (!SwtHelper.isWidgetNullOrDisposed(panel) && panel instanceof EditorLifecycle && ((EditorLifecycle) panel).handlesPageUp()) {
            return;
        }
        EditorContext context = owner.session.getFocusedFolder();
        // A null or disposed focused folder also ends the handler, so traverse is only called on a
        // live one.
        if (SwtHelper.isWidgetNullOrDisposed(context)) {
            return;
        }
        context.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
    }
}
