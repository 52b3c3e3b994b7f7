/*
 * Makes the related page the end of the wizard: there is no next page, and back returns to the
 * field page.
 */
package t3.eldanex.foreignkey.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class RelatedCollectionWizardPage extends RelatedCollectionPage
{
	final AddTargetWizard wizard;

	RelatedCollectionWizardPage(AddTargetWizard wizard, AddTargetModel model)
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
		return wizard.fieldsPage;
	}

}
