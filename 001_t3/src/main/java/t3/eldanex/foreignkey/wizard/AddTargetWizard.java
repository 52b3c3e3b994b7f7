/*
 * Builds a three-page wizard for adding a target collection: pick the target, pick its fields,
 * then optionally pick a related collection. All pages share one AddTargetModel, and each page
 * subclass reaches sibling pages through this wizard's package-private fields to decide
 * navigation. The related page is skipped when the model holds no existing collections. Finishing
 * does no work itself; the getters expose the model's choices afterwards.
 */
package t3.eldanex.foreignkey.wizard;

import java.util.List;
import java.util.Map;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.eldanex.reschema.CollectionRef;
import t3.utils.gui.wizard.AppWizard;

/*
 * Select a target collection
 */
public class AddTargetWizard extends AppWizard
{
	/**
	 * Package-private so the page subclasses can read the model and point to each other for next
	 * and previous.
	 */
	AddTargetModel model;
	TargetCollectionPage targetPage;
	FieldSelectionPage fieldsPage;
	RelatedCollectionPage relatedPage;

	public AddTargetWizard(RootDocument document, List<CollectionRef> collections)
	{
		model = new AddTargetModel(document, collections);
	}

	@Override
	public void addPages()
	{
		targetPage = new TargetCollectionWizardPage(this, model);
		addWizardPage(targetPage);
		fieldsPage = new FieldSelectionWizardPage(this, model);
		addWizardPage(fieldsPage);
		relatedPage = new RelatedCollectionWizardPage(this, model);
		addWizardPage(relatedPage);
	}

	/**
	 * @see IWizard#getWindowTitle()
	 */
	@Override
	public String getWindowTitle()
	{
		return "Add target collection";
	}

	@Override
	public boolean performFinish()
	{
		return true;
	}

	@Override
	public boolean canFinish()
	{
		// With no existing collections the field page is the last page, so finish needs only that
		// page to be current and to have some field not unchecked. Otherwise the related page must
		// be current, and both later pages must be complete.
		if (model.getCollections().size() == 0)
		{
			return getContainer().getCurrentPage() != null && getContainer().getCurrentPage().equals(fieldsPage)
					&& fieldsPage.isPageComplete();
		}
		else
		{
			return getContainer().getCurrentPage() != null && getContainer().getCurrentPage().equals(relatedPage)
					&& fieldsPage.isPageComplete() && relatedPage.isPageComplete();
		}
	}

	public MongoConnection getConnection()
	{
		return model.getConnection();
	}

	public String getDatabaseName()
	{
		return model.getDatabaseName();
	}

	public String getCollectionName()
	{
		return model.getCollectionName();
	}

	public Map getFieldStates()
	{
		return model.getFieldStates();
	}

	public SourceMode getSourceMode()
	{
		return model.getSourceMode();
	}

	public CollectionRef getRelatedCollection()
	{
		return model.getRelatedCollection();
	}

	public boolean isTargetIncluded()
	{
		return model.isTargetIncluded();
	}

}
