/*
 * Document-list view for the script output panel. It keeps references to its owning panel and the
 * application window, and hands its toolbar setup to that panel.
 */
package t3.eldanex.shell;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.export.ExportRequest;

class SecondaryOutputView extends StaticDocumentsView {
    final ScriptOutputPanel owner;
    final AppWindow appWindow;

    SecondaryOutputView(ScriptOutputPanel owner,
            Composite parent,
            QueryHost queryHost,
            DisplayMode displayMode,
            AppWindow appWindow
    ) {
        super(parent, queryHost, displayMode);
        this.owner = owner;
        this.appWindow = appWindow;
    }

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
