/*
 * Format step of ExportSettings, placed between the source-specific steps and the optional
 * collection step.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

class FormatStep extends ExportFormatPage {
    final ExportSettings wizard;

    FormatStep(ExportSettings wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // Only COLLECTION exports continue to the collection step. For any other type, null makes
        // this the last page.
        switch (wizard.model.exportType) {
            case COLLECTION:
                return wizard.collectionPage;
            default:
                return null;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Back returns to whichever step fed this one, chosen by source type. Any other source
        // type has no Back target.
        switch (wizard.model.sourceType) {
            case CONNECTION_TREE_ITEM:
                return wizard.connTreePage;
            case AGGREGATE_QUERY:
                return wizard.aggregateQueryPage;
            case FIND_QUERY:
                return wizard.findQueryPage;
            default:
                return null;
        }
    }
}
