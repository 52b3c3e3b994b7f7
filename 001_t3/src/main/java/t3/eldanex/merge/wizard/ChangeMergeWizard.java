/*
 * A wizard for changing or merging a data source, where five pages share one MergeWizardState. The
 * mode held in the state picks the path through the pages. In CHANGE_SOURCE the path runs start
 * page, collection page, field selection page, and the wizard can finish there. In MERGE it runs
 * start page, database page, field selection page, merge page, and the wizard can finish on the
 * merge page. performFinish does no work, so callers read the outcome through the getters after
 * the wizard closes.
 */
package t3.eldanex.merge.wizard;

import t3.eldanex.reschema.CollectionSource;
import t3.eldanex.reschema.ScanSettings;
import t3.eldanex.reschema.SourceData;
import t3.eldanex.fieldedit.ScanMethodPage;
import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.gui.wizard.AppWizard;

public class ChangeMergeWizard extends AppWizard
{
	MergeWizardState model;
	SourcePage startPage;
	CollectionSelectionPage collectionPage;
	BaseDatabasePage databasePage;
	ScanMethodPage fieldPage;
	MergePreviewPage mergePage;

	public ChangeMergeWizard(RootDocument documentTemplate, SourceData sourceToConfigure, MongoConnection rootConnection, String databaseName_, String collectionName_)
	{
		model = new MergeWizardState(documentTemplate, sourceToConfigure, rootConnection, databaseName_, collectionName_);
	}
	
	@Override
	public void addPages()
	{
		// The page classes read these wizard fields only when asked for their next or previous
		// page, so every field is set before any navigation happens.
		startPage = new StartPage(this, model);
		addWizardPage(startPage);
		collectionPage = new CollectionPage(this, model);
		addWizardPage(collectionPage);
		databasePage = new DatabasePage(this, model);
		addWizardPage(databasePage);
		// The field page is bound to the scan options inside the state rather than to the whole
		// state.
		fieldPage = new FieldSelectionPage(this, model.getOptions());
		addWizardPage(fieldPage);
		mergePage = new MergePage(this, model);
		addWizardPage(mergePage);
	}
	
	@Override
	public boolean canFinish()
	{
		// Since && binds tighter than ||, finishing needs the current page to be the last page of
		// the active mode's path and that page to be complete; in MERGE mode, for example, Finish
		// stays off on the field page even when that page is complete.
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
