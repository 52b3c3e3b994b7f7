/*
 * The ChangeMergeWizard's field selection page, whose neighbours depend on the mode: in
 * CHANGE_SOURCE it is the last page.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.reschema.ScanSettings;
import t3.eldanex.fieldedit.ScanMethodPage;

class FieldSelectionPage extends ScanMethodPage
{
	final ChangeMergeWizard wizard;

	FieldSelectionPage(ChangeMergeWizard wizard, ScanSettings model)
	{
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage()
	{
		if (wizard.model.getMode() == MergeMode.CHANGE_SOURCE)
			return null;
		else
			return wizard.mergePage;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		// It goes back to the collection page when changing the source and to the database page
		// when merging.
		if (wizard.model.getMode() == MergeMode.CHANGE_SOURCE)
			return wizard.collectionPage;
		else
			return wizard.databasePage;
	}

	@Override
	public boolean canGoNext()
	{
		// The merge page preview is reloaded each time the wizard asks whether it may move on.
		wizard.mergePage.loadPreview();
		return super.canGoNext();
	}
}
