/*
 * A four-page variant of the change or merge wizard whose state also carries the merge connection,
 * database and collection. Its paths run start page, field page in CHANGE_SOURCE mode, and start
 * page, database page, field page, merge result page in MERGE mode. Its finish rule matches
 * ChangeMergeWizard: the last page of the active path must be current and complete. The outcome is
 * read through the getters afterwards.
 */
package t3.eldanex.merge.wizard;

import t3.eldanex.reschema.CollectionSource;
import t3.eldanex.reschema.ScanSettings;
import t3.eldanex.reschema.SourceData;
import t3.eldanex.fieldedit.ScanMethodPage;
import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.gui.wizard.AppWizard;

public class MergeWizard extends AppWizard
{
	MergeWizardState model;
	SourcePage startPage;
	ScanMethodPage fieldPage;
	BaseDatabasePage databasePage;
	MergePreviewPage mergePage;

	public MergeWizard(RootDocument documentTemplate, SourceData sourceToConfigure, MongoConnection rootConnection,
			String databaseName_, String collectionName_, MongoConnection mergeConnection, String mergeDatabase, String mergeCollection)
	{
		model = new MergeWizardState(documentTemplate, sourceToConfigure, rootConnection, databaseName_, collectionName_, mergeConnection, mergeDatabase, mergeCollection);
	}
	
	@Override
	public void addPages()
	{
		startPage = new MergeStartPage(this, model);
		addWizardPage(startPage);
		databasePage = new MergeDatabasePage(this, model);
		addWizardPage(databasePage);
		fieldPage = new MergeFieldPage(this, model.getOptions());
		addWizardPage(fieldPage);
		mergePage = new MergeResultPage(this, model);
		addWizardPage(mergePage);
	}
	
	@Override
	public boolean canFinish()
	{
		// Since && binds tighter than ||, Finish needs the current page to be the last page of the
		// active mode's path and that page to be complete.
		return model.getMode() == MergeMode.CHANGE_SOURCE && this.fieldPage.equals(this.getContainer().getCurrentPage()) && this.fieldPage.isPageComplete() 
				|| model.getMode() == MergeMode.MERGE && this.getContainer().getCurrentPage().equals(this.mergePage) && this.mergePage.isPageComplete();
	}
	
	@Override
	public boolean performFinish()
	{
		return true;
	}
	
	public MergeMode getOperation()
	{
		return model.getMode();
	}

	public CollectionSource getCollectionSource()
	{
		return model.getCallback();
	}

	public LookupSpec getLookupSpec()
	{
		return model.getMergeSettings();
	}

	public ScanSettings getSourceModel()
	{
		return model.getOptions();
	}

	@Override
	public String getWindowTitle()
	{
		return "Change/Merge source";
	}
}
