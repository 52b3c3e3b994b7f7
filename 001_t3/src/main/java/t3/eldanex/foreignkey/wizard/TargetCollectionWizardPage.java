/*
 * Sends Next from the target page to the field page; the previous page is inherited.
 */
package t3.eldanex.foreignkey.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class TargetCollectionWizardPage extends TargetCollectionPage
{

	final AddTargetWizard wizard;

	TargetCollectionWizardPage(AddTargetWizard wizard, AddTargetModel model)
	{
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage()
	{
		return wizard.fieldsPage;
	}

}
