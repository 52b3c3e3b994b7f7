/*
 * Full export wizard. It starts at the source step. CONNECTION_TREE_ITEM sources go to the
 * connection tree step. Other sources go to the loading step, which continues to the aggregate or
 * find step by source type. All three of those steps lead to the format step, which ends the
 * wizard or, for COLLECTION exports, continues to the collection step. Page subclasses navigate
 * through these package-private fields, so addPages must assign them before navigation begins.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.wizard.page.AggregateQueryPage;
import t3.utils.export.wizard.page.ClipboardErrorPage;
import t3.utils.export.wizard.page.ClipboardLoadingPage;
import t3.utils.export.wizard.page.CollectionSelectionPage;
import t3.utils.export.wizard.page.ConnTreeSelectionPage;
import t3.utils.export.wizard.page.ExportFormatPage;
import t3.utils.export.wizard.page.ExportSourcePage;
import t3.utils.export.wizard.page.FindQueryPage;

public class ExportSettings extends ExportWizard {

    private ExportSourcePage sourcePage;
    private ClipboardErrorPage errorPage;
    ClipboardLoadingPage loadingPage;
    AggregateQueryPage aggregateQueryPage;
    FindQueryPage findQueryPage;
    ConnTreeSelectionPage connTreePage;
    ExportFormatPage formatPage;
    CollectionSelectionPage collectionPage;

    @Override
    public void addPages() {
        sourcePage = new SourceStep(this, model);
        this.addWizardPage(sourcePage);

        errorPage = new TooltipHelper(this);
        this.addWizardPage(errorPage);

        loadingPage = new LoadingStep(this, model);
        this.addWizardPage(loadingPage);

        aggregateQueryPage = new AggregateStep(this, model);
        this.addWizardPage(aggregateQueryPage);

        findQueryPage = new FindStep(this, model);
        this.addWizardPage(findQueryPage);

        connTreePage = new ConnTreeStep(this, model);
        this.addWizardPage(connTreePage);

        formatPage = new FormatStep(this, model);
        this.addWizardPage(formatPage);

        collectionPage = new CollectionStep(this, model);
        this.addWizardPage(collectionPage);
    }

    @Override
    public boolean canFinish() {
        // Only the page that ends the current path decides Finish. For COLLECTION exports that is
        // the collection step. For every other type, including the default JSON, it is the format
        // step.
        switch (model.exportType) {
            case COLLECTION:
                return collectionPage.isPageComplete();
            default:
                return formatPage.isPageComplete();
        }
    }

    public List getSources() {
        // Returns the model's own list object, not a separate list.
        return model.sources;
    }
}
