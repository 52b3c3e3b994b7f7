/*
 * Export wizard whose source type, export type, connection and database are fixed by the caller
 * and stored in the shared model before any page exists. The source page sends
 * CONNECTION_TREE_ITEM sources to the connection tree page and every other type to the loading
 * page. The loading page then continues to the aggregate or find query page. Each of those three
 * pages is a final page. Navigation is worked out by the page subclasses reading this window's
 * package-private page fields, so those fields must be assigned in addPages before any page asks
 * for its neighbours.
 */
package t3.utils.export.wizard;

import app.utils.connman.MongoConnection;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.wizard.page.AggregateQueryPage;
import t3.utils.export.wizard.page.ClipboardErrorPage;
import t3.utils.export.wizard.page.ClipboardLoadingPage;
import t3.utils.export.wizard.page.ConnTreeSelectionPage;
import t3.utils.export.wizard.page.ExportSourcePage;
import t3.utils.export.wizard.page.FindQueryPage;
import t3.utils.export.wizard2.ExportSourceType;
import t3.utils.export.wizard2.ExportType;

public class AppWindow extends ExportWizard {

    private ExportSourcePage sourcePage;
    private ClipboardErrorPage errorPage;
    ClipboardLoadingPage loadingPage;
    AggregateQueryPage aggregateQueryPage;
    FindQueryPage findQueryPage;
    ConnTreeSelectionPage connTreePage;

    /**
     * These assignments replace the model's defaults, such as the JSON export type, before
     * addPages runs. Pages built later therefore see the caller's values.
     */
    public AppWindow(ExportSourceType sourceType, ExportType type, MongoConnection connection, String databaseName) {
        model.exportType = type;
        model.sourceType = sourceType;
        model.connection = connection;
        model.databaseName = databaseName;
    }

    @Override
    public void addPages() {
        // Each page receives model.exportType as it is at this point, so the type is fixed before
        // the pages exist.
        sourcePage = new CollationConverter(this, this.model, this.model.exportType);
        this.addWizardPage(sourcePage);

        errorPage = new ErrorPage(this);
        this.addWizardPage(errorPage);

        loadingPage = new LoadingPage(this, model);
        this.addWizardPage(loadingPage);

        aggregateQueryPage = new AggregateQueryWizardPage(this, model, model.exportType);
        this.addWizardPage(aggregateQueryPage);

        findQueryPage = new FindQueryWizardPage(this, model, model.exportType);
        this.addWizardPage(findQueryPage);

        connTreePage = new Palette(this, model, model.exportType);
        this.addWizardPage(connTreePage);

        // This format page is kept in no field, and no other AppWindow page returns it as a
        // neighbour.
        this.addWizardPage(new ExportFormatOnlyPage(this, model));
    }

    @Override
    public boolean canFinish() {
        // Finish needs exactly one source, plus any one of the three final pages being complete.
        // An empty or multi-entry source list always disables Finish.
        return model.sources.size() == 1 && (connTreePage.isPageComplete() || findQueryPage.isPageComplete() || aggregateQueryPage.isPageComplete());
    }

    /**
     * Assumes the model holds at least one ExportSource. canFinish returning true guarantees
     * exactly one.
     */
    public ExportSource getSingleSource() {
        return (ExportSource) model.sources.get(0);

    }

    public boolean isRefreshNeeded() {
        return model.needsRefresh;
    }
}
