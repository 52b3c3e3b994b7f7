/*
 * Builds an export wizard for one query result. The constructor puts the given options into the
 * shared model and marks it single-source. addPages adds a query-result page, a format page and a
 * collection page, in that order. canFinish then asks whichever of the last two matches the
 * model's export type.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.wizard2.ExportOptions;
import t3.utils.export.wizard.page.CollectionSelectionPage;
import t3.utils.export.wizard.page.ExportFormatPage;
import t3.utils.export.wizard.page.QueryResultSourcePage;

public class QueryResultExportWizard extends ExportWizard {

    ExportFormatPage sourcePage;
    CollectionSelectionPage collectionPage;

    public QueryResultExportWizard(ExportOptions options) {
        model.options = options;
        model.singleSource = true;
    }

    @Override
    public void addPages() {
        addWizardPage(new QueryResultSourcePage(model));
        sourcePage = new SourceFormatPage(this, model);
        addWizardPage(sourcePage);
        collectionPage = new CollectionSourcePage(this, model);
        addWizardPage(collectionPage);
    }

    @Override
    public boolean canFinish() {
        // A COLLECTION export finishes from the collection page and every other type from the
        // format page, so addPages must have run before this is called.
        switch(model.exportType) {
            case COLLECTION:
                return collectionPage.isPageComplete();
            default:
                return sourcePage.isPageComplete();
        }
    }

    public List getSelectedItems() {
        return model.sources;
    }
}
