/*
 * Third wizard page, a one-column table listing a "None" entry followed by the model's existing
 * collections. Choosing a row stores that ref in the model, or stores null for "None", and
 * refreshes the wizard buttons. "None" is selected when the page is built, so the page begins
 * complete with no related collection.
 */
package t3.eldanex.foreignkey.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

import t3.eldanex.reschema.CollectionRef;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.gui.wizard.BaseWizardPage;

public class RelatedCollectionPage extends BaseWizardPage
{
	private AddTargetModel model;
	private TableViewer collectionViewer;

	public RelatedCollectionPage(AddTargetModel model)
	{
		// The page name given here differs from its title.
		super("title");
		setTitle("Select related collection");
		setDescription("Nimbus will create a foreign key to link the source and the related collection");
		this.model = model;
	}

	@Override
	protected void buildContent(Composite parent)
	{
		getShell().setLayout(LayoutBuilder.create().spacing(0, 0).build());
		parent.setLayout(LayoutBuilder.create().spacing(0, 0).build());
		createHeader(parent, getTitle(), getDescription());
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(LayoutBuilder.create().margins(15, 15, 0, 6).size(SWT.DEFAULT, 15).build());
		content.setLayoutData(LayoutDataBuilder.grid().padding(SWT.FILL, SWT.FILL).grab(true, true).build());
		buildCollectionSelector(content);
	}

	private void buildCollectionSelector(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.create().spacing(0, 0).columns(2).margins(0, 0, 0, 0).build());
		composite.setLayoutData(LayoutDataBuilder.fillGrid().grab(true, true).padding(SWT.FILL, SWT.FILL).build());
		Label label = new Label(composite, SWT.NONE);
		label.setText("Related collection:");
		label.setLayoutData(LayoutDataBuilder.grid().padding(SWT.FILL, SWT.TOP).build());

		Composite tableParent = new Composite(composite, SWT.NONE);
		Table table = (Table) WidgetFactory.tables.create(tableParent);
		table.setHeaderVisible(false);
		collectionViewer = new TableViewer(table);
		
		TableViewerColumn collectionColumn = new TableViewerColumn(collectionViewer, SWT.LEFT);
		collectionViewer.setContentProvider(new ArrayContentProvider());
		collectionColumn.setLabelProvider(new CollectionLabelProvider(this));
		TableColumnLayout layout = new TableColumnLayout();
		// The single column takes all the table width, with a minimum of 40 pixels.
		layout.setColumnData(collectionColumn.getColumn(), new ColumnWeightData(1, 40));
		tableParent.setLayout(layout);
		tableParent.setLayoutData(LayoutDataBuilder.grid().grab(true, true).padding(SWT.FILL, SWT.FILL).build());
		
		// The rows are the placeholder followed by the existing refs, so two existing collections
		// give three rows. The placeholder has a null connection id, which the label provider
		// shows as "None".
		List collections = model.getCollections();
		List data = new ArrayList();
		CollectionRef none = new CollectionRef(null, null, null);
		data.add(none);
		data.addAll(collections);
		collectionViewer.setInput(data);
		collectionViewer.addSelectionChangedListener((event) -> {
			CollectionRef selected = (CollectionRef) collectionViewer.getStructuredSelection().getFirstElement();
			// Compared by identity with this exact placeholder instance, so a real ref is never
			// taken for it.
			if (selected == none)
			{
				model.setRelatedCollection(null);
			}
			else
			{
				model.setRelatedCollection(selected);
			}
			// Refreshes the buttons so that canFinish, which requires this page to be complete, is
			// evaluated again.
			getWizard().getContainer().updateButtons();
		});
		// Setting the selection fires the listener above, so the model's related collection starts
		// as null.
		collectionViewer.setSelection(new StructuredSelection(none));
	}

	@Override
	public boolean isPageComplete()
	{
		// Only an empty table selection leaves the page incomplete.
		return !collectionViewer.getStructuredSelection().isEmpty();
	}

}
