package t3.eldanex.app.reschema.dialogs.extract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.eldanex.foreignkey.wizard.AddTargetModel;
import t3.eldanex.foreignkey.wizard.TargetCollectionPage;
import t3.eldanex.reschema.CollectionRef;
import t3.utils.gui.wizard.AppWizard;

/**
 * Asks for the new target collection a field is extracted or unwound into; the existing target
 * collections cannot be chosen again.
 */
public class ExtractCollectionWizard extends AppWizard
{
	private final AddTargetModel model;
	private TargetCollectionPage targetPage;

	public ExtractCollectionWizard(RootDocument sourceDocument, List<CollectionRef> collections, CollectionRef sourceCollection)
	{
		// The model gathers the chosen connection, database and collection name that the getters
		// below read.
		model = new AddTargetModel(sourceDocument, collections);
	}

	@Override
	public void addPages()
	{
		targetPage = new TargetCollectionPage(model);
		addWizardPage(targetPage);
	}

	@Override
	public boolean canFinish()
	{
		// Finish is enabled once the single page is complete.
		return targetPage.isPageComplete();
	}

	@Override
	public boolean performFinish()
	{
		// Nothing happens on finish; the caller reads the choice from the getters afterwards.
		return true;
	}

	@Override
	public String getWindowTitle()
	{
		return "Extract to a new target collection";
	}

	public MongoConnection getConnection()
	{
		return model.getConnection();
	}

	public String getDatabase()
	{
		return model.getDatabaseName();
	}

	public String getCollection()
	{
		return model.getCollectionName();
	}

	/**
	 * What the usage log records about the new target: whether it is a collection that already
	 * exists.
	 */
	public Map<String, Object> getTargetInfo()
	{
		Map<String, Object> info = new HashMap<>();
		// Records whether the chosen target is one of the collections already included.
		info.put("existingCollection", model.isTargetIncluded());
		return info;
	}
}
