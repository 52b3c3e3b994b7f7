/*
 * Result panel with two document views, one for an array of documents and one for a list of
 * documents, showing whichever output arrived last. showPrimaryOutput and showSecondaryOutput each
 * copy the query duration when the output carries a ShellResult, load the content into their view
 * and bring that view forward with showControl. Both views are created with this panel as parent,
 * so their setupPanelLayout hooks reach createToolbar on it during construction.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.AppWindow;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.DocumentFactory;
import t3.utils.shell.result.ArrayOutput;
import t3.utils.shell.result.DocumentsOutput;
import t3.utils.shell.ShellResult;
import app.utils.docsview.StaticArrayDocsView;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.widgets.LayoutDataBuilder;

public class ScriptOutputPanel extends PinnableResultPanel {
    private final StaticArrayDocsView primaryOutput;
    private final StaticDocumentsView secondaryOutput;

    ScriptOutputPanel(Composite parent, AppWindow appWindow) {
        super(parent, SWT.NONE);
        this.primaryOutput = createPrimaryView(this, appWindow);
        this.secondaryOutput = createSecondaryView(this, appWindow);
    }

    void showPrimaryOutput(ArrayOutput arrayOutput) {
        ShellResult shellResult = arrayOutput.getShellOutput();
        // The result may carry no ShellResult. In that case the view keeps whatever duration it
        // showed before.
        if (shellResult != null) {
            primaryOutput.setQueryDuration(shellResult.getDuration());
        }
        this.primaryOutput.showDocument(arrayOutput.getArrayField());
        // Only the view just filled is brought forward; the other view keeps its earlier content.
        this.showControl(primaryOutput);
    }

    void showSecondaryOutput(DocumentsOutput documentsOutput) {
        ShellResult shellResult = documentsOutput.getShellOutput();
        if (shellResult != null) {
            this.secondaryOutput.setQueryDuration(shellResult.getDuration());
        }
        this.secondaryOutput.showDocuments(documentsOutput.getDocuments());
        this.showControl(secondaryOutput);
    }

    /**
     * Wraps array results in a PrimaryOutputView using the application's query host and default
     * documents display mode, with export on and the status bar hidden.
     */
    private StaticArrayDocsView createPrimaryView(Composite parent,
            AppWindow appWindow) {
        StaticArrayDocsView arrayDocsView =
                new PrimaryOutputView(this, parent,
                        appWindow.getController().getQueryHost(),
                        AppProperties.getInstance().getDefaultDocumentsView(),
                        new DocumentFactory(), appWindow
                );
        // The primary view fills the panel in both directions.
        arrayDocsView.setLayoutData(LayoutDataBuilder.builder()
                .padding(SWT.FILL, SWT.FILL)
                .fill(true, true)
                .build()
        );
        arrayDocsView.setExportEnabled(true);
        arrayDocsView.setCaption("IntelliShell output");
        arrayDocsView.setStatusBarVisible(false);

        return arrayDocsView;
    }

    /**
     * Same setup as the primary view, but without a DocumentFactory renderer and without explicit
     * layout data.
     */
    private StaticDocumentsView createSecondaryView(Composite parent, AppWindow appWindow) {
        StaticDocumentsView docsView = new SecondaryOutputView(this, parent,
                appWindow.getController().getQueryHost(),
                AppProperties.getInstance().getDefaultDocumentsView(),
                appWindow
        );
        docsView.setExportEnabled(true);
        docsView.setCaption("IntelliShell Output");
        docsView.setStatusBarVisible(false);

        return docsView;
    }
}
