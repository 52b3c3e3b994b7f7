/*
 * Aggregate query step of the ExportSettings wizard. The loading step routes here for
 * AGGREGATE_QUERY sources. Next leads to the shared format step, and Back returns to the wizard's
 * starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.AggregateQueryPage;

class AggregateStep extends AggregateQueryPage {
    final ExportSettings wizard;

    AggregateStep(ExportSettings wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.formatPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.getStartingPage();
    }
}
