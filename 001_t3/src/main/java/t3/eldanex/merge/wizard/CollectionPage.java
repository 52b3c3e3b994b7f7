/*
 * Navigation for the ChangeMergeWizard's collection step, which leads forward to the field page
 * and back to the start page.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class CollectionPage extends CollectionSelectionPage
{
	final ChangeMergeWizard wizard;

	CollectionPage(ChangeMergeWizard wizard, MergeWizardState model)
	{
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage()
	{
		return wizard.fieldPage;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return wizard.startPage;
	}
}
