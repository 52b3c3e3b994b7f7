package t3.eldanex.actions.reschema.wizard.unit;

import t3.eldanex.fieldedit.ScanMethodPage;
import t3.eldanex.merge.wizard.CollectionSelectionPage;
import t3.eldanex.merge.wizard.MergeWizardState;
import t3.eldanex.reschema.ScanSettings;
import t3.eldanex.reschema.SourceData;
import t3.utils.gui.wizard.AppWizard;

/**
 * Adds a reschema unit: the source collection is picked from a connection tree, then the scan
 * method. The caller reads both after the wizard is finished.
 */
public class AddUnitWizard extends AppWizard
{
	/**
	 * One model shared by both pages; the getters read their results from it.
	 */
	private final MergeWizardState model = new MergeWizardState(null, null, null, null, null);
	private CollectionSelectionPage collectionPage;
	private ScanMethodPage scanPage;

	@Override
	public void addPages()
	{
		collectionPage = new CollectionSelectionPage(model);
		addWizardPage(collectionPage);
		// The page receives the same options object that getScanSettings returns.
		scanPage = new ScanMethodPage(model.getOptions());
		addWizardPage(scanPage);
	}

	@Override
	public boolean canFinish()
	{
		// Finishing needs a chosen source and a complete scan page that is currently shown, so the
		// first page alone can never finish.
		return model.getCallback() != null && scanPage.equals(getContainer().getCurrentPage()) && scanPage.isPageComplete();
	}

	@Override
	public boolean performFinish()
	{
		// Nothing to do here; the caller reads the results through the getters.
		return true;
	}

	public ScanSettings getScanSettings()
	{
		return model.getOptions();
	}

	public SourceData getSourceData()
	{
		return model.getCallback();
	}

	@Override
	public String getWindowTitle()
	{
		return "Add new reschema unit";
	}
}
