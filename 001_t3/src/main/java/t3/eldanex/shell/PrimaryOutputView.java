/*
 * Array-result view for the script output panel. It keeps references to its owning panel and the
 * application window, and hands its toolbar setup to that panel.
 */
package t3.eldanex.shell;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import t3.utils.DocumentRenderer;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import app.utils.docsview.StaticArrayDocsView;
import t3.utils.export.ExportRequest;

class PrimaryOutputView extends StaticArrayDocsView {
    final ScriptOutputPanel owner;
    final AppWindow appWindow;

    PrimaryOutputView(
            ScriptOutputPanel owner,
            Composite parent,
            QueryHost host,
            DisplayMode displayMode,
            DocumentRenderer renderer,
            AppWindow appWindow
    ) {
        super(parent, host, displayMode, renderer);
        this.owner = owner;
        this.appWindow = appWindow;
    }

    /**
     * Export requests are handled by the view's own export(), the same path its export action
     * would take.
     */
    @Override
    public void exportTo(ExportRequest request) {
        export();
    }

    /**
     * Called from the super constructor, before owner is set: the owner is the parent panel.
     */
    @Override
    protected void setupPanelLayout(Composite docInfoPanel) {
        ((ScriptOutputPanel) getParent()).createToolbar(docInfoPanel);
    }
}
