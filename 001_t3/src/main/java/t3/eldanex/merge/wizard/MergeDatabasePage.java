/*
 * Navigation for the MergeWizard's database step, which leads forward to the field page and back
 * to the start page.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class MergeDatabasePage extends BaseDatabasePage
{
	final MergeWizard wizard;

	MergeDatabasePage(MergeWizard wizard, MergeWizardState model)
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
