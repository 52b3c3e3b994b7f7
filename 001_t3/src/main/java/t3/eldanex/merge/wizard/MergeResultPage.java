/*
 * The last page of MergeWizard: there is no next page, and it goes back to the field page.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class MergeResultPage extends MergePreviewPage
{
	final MergeWizard wizard;

	MergeResultPage(MergeWizard wizard, MergeWizardState model)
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
