package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

/**
 * Format page for QueryResultExportWizard. Only a COLLECTION export goes on to the collection page; every
 * other type ends here.
 */
class Wizard2FormatPage extends ExportFormatPage {

    final QueryResultExportWizard wizard;

    Wizard2FormatPage(QueryResultExportWizard wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        switch (wizard.model.exportType) {
            case COLLECTION:
                return wizard.collectionPage;
            default:
                return null;
        }
    }
}
