/*
 * The first page of MergeWizard. In CHANGE_SOURCE mode it skips straight to the field page,
 * because this wizard has no collection page, and otherwise it leads to the database page.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class MergeStartPage extends SourcePage
{
	final MergeWizard wizard;

	MergeStartPage(MergeWizard wizard, MergeWizardState model)
	{
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage()
	{
		if (wizard.model.getMode() == MergeMode.CHANGE_SOURCE)
			return wizard.fieldPage;
		else
			return wizard.databasePage;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return null;
	}
}
