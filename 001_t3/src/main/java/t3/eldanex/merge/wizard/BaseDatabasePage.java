/*
 * Builds a form of two combos and two text fields for the four $lookup settings. Every edit writes
 * the trimmed text straight into the LookupSpec held by the shared MergeWizardState and then asks
 * the wizard container to recompute its buttons. The combos list the collections of the source
 * database and every field path of the document template, found recursively, but they also accept
 * typed values. The page counts as complete only while it is the current page and all four
 * settings are non-blank.
 */
package t3.eldanex.merge.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentField;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * MERGE branch page: the four $lookup settings, i.e. the collection of the source database to
 * join, the local field of the source documents, the field matched in the joined collection and
 * the field the matches are stored in.
 */
public abstract class BaseDatabasePage extends BaseWizardPage
{
	/**
	 * Shared with the other wizard pages; the listeners below edit its LookupSpec in place, so
	 * there is no separate apply step.
	 */
	final MergeWizardState model;

	protected BaseDatabasePage(MergeWizardState model)
	{
		super("databasePage");
		setTitle("Merge collection");
		setDescription("Choose the collection to merge and the fields that link the documents");
		this.model = model;
	}

	@Override
	public void buildContent(Composite parent)
	{
		parent.setLayout(new GridLayout(1, false));
		createHeader(parent, getTitle(), getDescription());

		Composite form = new Composite(parent, SWT.NONE);
		form.setLayout(new GridLayout(2, false));
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The widgets start from the spec's current values, which include the from collection
		// preset by MergeWizardState.
		LookupSpec spec = model.getMergeSettings();

		Combo from = createCombo(form, "Collection to merge:", collectionNames(), spec.getFromCollection());
		// createCombo sets the initial text before this listener is added, so only user edits
		// write back to the spec.
		from.addModifyListener(e -> {
			spec.setFromCollection(from.getText().trim());
			updatePage();
		});
		Combo local = createCombo(form, "Local field:", fieldPaths(), spec.getLocalField());
		local.addModifyListener(e -> {
			spec.setLocalField(local.getText().trim());
			updatePage();
		});

		new Label(form, SWT.NONE).setText("Foreign field:");
		Text foreign = new Text(form, SWT.BORDER);
		foreign.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		foreign.setText(spec.getForeignField() == null ? "" : spec.getForeignField());
		foreign.addModifyListener(e -> {
			spec.setForeignField(foreign.getText().trim());
			updatePage();
		});

		new Label(form, SWT.NONE).setText("Store matches in field:");
		Text as = new Text(form, SWT.BORDER);
		as.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		as.setText(spec.getAsField() == null ? "" : spec.getAsField());
		as.addModifyListener(e -> {
			spec.setAsField(as.getText().trim());
			updatePage();
		});
	}

	private Combo createCombo(Composite form, String label, List<String> items, String value)
	{
		new Label(form, SWT.NONE).setText(label);
		// DROP_DOWN keeps the combo editable, so a collection or field not found in the lists can
		// still be typed.
		Combo combo = new Combo(form, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.setItems(items.toArray(new String[0]));
		// A null value leaves the combo empty.
		if (value != null)
			combo.setText(value);
		return combo;
	}

	private List<String> collectionNames()
	{
		List<String> names = new ArrayList<>();
		if (model.getConnection() != null)
		{
			// Without a connection, or when the call returns null, the list of suggestions is
			// empty.
			List list = model.getConnection().getCollectionNames(model.getDatabaseName(), false, true);
			if (list != null)
				for (Object name : list)
					names.add(String.valueOf(name));
		}
		return names;
	}

	private List<String> fieldPaths()
	{
		List<String> paths = new ArrayList<>();
		if (model.getDocumentTemplate() != null)
			collectPaths(model.getDocumentTemplate().getRootItems(), paths);
		return paths;
	}

	/**
	 * Walks the tree depth-first, adding each parent's path before the paths of its children.
	 */
	private static void collectPaths(List fields, List<String> paths)
	{
		for (Object o : fields)
		{
			DocumentField field = (DocumentField) o;
			paths.add(field.getPath());
			collectPaths(field.getChildren(), paths);
		}
	}

	private void updatePage()
	{
		// Modify events can fire before the page is shown or before the container has a current
		// page, and the guard skips the refresh in that case.
		if (getWizard() != null && getWizard().getContainer() != null && getWizard().getContainer().getCurrentPage() != null)
			getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete()
	{
		LookupSpec spec = model.getMergeSettings();
		// Because of isCurrentPage, the page reports itself incomplete whenever another page is
		// shown.
		return isCurrentPage() && !isBlank(spec.getFromCollection()) && !isBlank(spec.getLocalField())
				&& !isBlank(spec.getForeignField()) && !isBlank(spec.getAsField());
	}

	private static boolean isBlank(String s)
	{
		// Whitespace-only text counts as blank, although the setters above already store trimmed
		// text.
		return s == null || s.isBlank();
	}
}
