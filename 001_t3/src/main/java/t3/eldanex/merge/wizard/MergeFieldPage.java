/*
 * The MergeWizard's field page: the last page in CHANGE_SOURCE mode, and the page before the merge
 * preview in MERGE mode.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.reschema.ScanSettings;
import t3.eldanex.fieldedit.ScanMethodPage;

class MergeFieldPage extends ScanMethodPage
{
	final MergeWizard wizard;

	MergeFieldPage(MergeWizard wizard, ScanSettings model)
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
		{
			// The preview is reloaded each time the merge page is requested as the next page.
			wizard.mergePage.loadPreview();
			return wizard.mergePage;
		}
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		// MergeWizard has no collection page, so when changing the source this page goes straight
		// back to the start page.
		if (wizard.model.getMode() == MergeMode.CHANGE_SOURCE)
			return wizard.startPage;
		else
			return wizard.databasePage;
	}
}
