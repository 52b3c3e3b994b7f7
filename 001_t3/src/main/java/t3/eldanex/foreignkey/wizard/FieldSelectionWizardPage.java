/*
 * Links the field page into the wizard order: back goes to the target page. Next goes to the
 * related page, or returns null when there are no existing collections, which makes this the last
 * page.
 */
package t3.eldanex.foreignkey.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class FieldSelectionWizardPage extends FieldSelectionPage
{
	final AddTargetWizard wizard;

	FieldSelectionWizardPage(AddTargetWizard wizard, AddTargetModel model)
	{
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage()
	{
		if (wizard.model.getCollections().size() == 0) return null;
		return wizard.relatedPage;
	}
	
	@Override
	public IWizardPage getPreviousPage()
	{
		return wizard.targetPage;
	}
}
