/*
 * The first page of ChangeMergeWizard, which leads to the collection page when changing the source
 * and to the database page when merging.
 */
package t3.eldanex.merge.wizard;

import org.eclipse.jface.wizard.IWizardPage;

class StartPage extends SourcePage
{
	final ChangeMergeWizard wizard;

	StartPage(ChangeMergeWizard wizard, MergeWizardState model)
	{
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage()
	{
		if (wizard.model.getMode() == MergeMode.CHANGE_SOURCE)
			return wizard.collectionPage;
		else
			return wizard.databasePage;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return null;
	}

}
