package t3.eldanex.merge.wizard;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.gui.wizard.BaseWizardPage;

/**
 * Last page of the MERGE branch: shows the first source document with the chosen $lookup
 * applied, so the user can check the merge before finishing.
 */
public abstract class MergePreviewPage extends BaseWizardPage
{
	final MergeWizardState model;
	private Text previewText;
	private String preview = "";
	private boolean previewLoaded;

	protected MergePreviewPage(MergeWizardState model)
	{
		super("mergePreviewPage");
		setTitle("Merge preview");
		setDescription("The first source document with the merged collection joined in");
		this.model = model;
	}

	@Override
	public void buildContent(Composite parent)
	{
		parent.setLayout(new GridLayout(1, false));
		createHeader(parent, getTitle(), getDescription());
		previewText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 300;
		previewText.setLayoutData(data);
		previewText.setText(preview);
	}

	/**
	 * Runs the source collection's first document through the $lookup built from the current
	 * settings and shows the result, or the error when the query fails.
	 */
	public void loadPreview()
	{
		// Cleared first, so a failed reload leaves the page incomplete instead of keeping an
		// earlier success.
		previewLoaded = false;
		String text;
		try
		{
			List<Document> pipeline = new ArrayList<>();
			// $limit comes before $lookup, so the join runs for one source document only.
			pipeline.add(new Document("$limit", 1));
			pipeline.add(new Document("$lookup", new Document(model.getMergeSettings().toDbObject().toMap())));
			Document first = model.getConnection().getDatabase(model.getDatabaseName())
					.getCollection(model.getCollectionName()).aggregate(pipeline).first();
			// An empty source collection still counts as loaded, so the page can complete.
			text = first == null ? "The source collection has no documents." : first.toJson(JsonWriterSettings.builder().indent(true).build());
			previewLoaded = true;
		}
		catch (Exception e)
		{
			Logger.error(e, "Merge preview failed");
			text = "The preview could not be loaded: " + e.getMessage();
		}
		// Kept so that buildContent shows the text when the page is built after loading.
		preview = text;
		if (previewText != null && !previewText.isDisposed())
			previewText.setText(text);
		if (getWizard() != null && getWizard().getContainer() != null && getWizard().getContainer().getCurrentPage() != null)
			getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete()
	{
		// A preview from an earlier visit does not complete the page while another page is shown.
		return isCurrentPage() && previewLoaded;
	}
}
