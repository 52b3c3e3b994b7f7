/*
 * The last page of ChangeMergeWizard: there is no next page, and it goes back to the field page.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class MergePage extends MergePreviewPage
{
	final ChangeMergeWizard wizard;

	MergePage(ChangeMergeWizard wizard, MergeWizardState model)
	{
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage()
	{
		return null;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return wizard.fieldPage;
	}
}
