/*
 * A wizard page for choosing a collection. The user picks a connection in the connection widget,
 * and that connection then appears as the single root of a lazily filled tree of its databases and
 * collections. Selecting a collection node stores a CollectionSource in the shared state through
 * setCallback. The page counts as complete only while a collection is stored and the page is
 * showing. When the page is built, it preselects the connection behind the main window's current
 * tree selection.
 */
package t3.eldanex.merge.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.reschema.CollectionSource;
import t3.utils.DataContext;
import app.utils.connman.MongoConnection;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;

public class CollectionSelectionPage extends BaseWizardPage
{
	MergeWizardState model;
	private ConnectionTreeWidget connectionTree;
	private TreeViewer collectionTree;

	public CollectionSelectionPage(MergeWizardState model)
	{
		super("collectionSelectionPage");
		setTitle("Select collection");
		setDescription("Choose a new collection from the connection tree");
		this.model = model;
	}

	@Override
	public void buildContent(Composite root)
	{
		this.getShell().setLayout(LayoutBuilder.create().marginSize(0, 0).build());
		root.setLayout(LayoutBuilder.create().marginSize(0, 0).build());
		this.createHeader(root, this.getTitle(), this.getDescription());

		Composite formRoot = new Composite(root, SWT.NONE);
		formRoot.setLayout(LayoutBuilder.create().margins(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
		formRoot.setLayoutData(LayoutDataBuilder.create().withMargins(SWT.FILL, SWT.FILL).grab(true, true).size(600, 300).build());

		Composite client = new Composite(formRoot, SWT.NONE);
		client.setLayout(LayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).spacing(10, 10).build());
		client.setLayoutData(LayoutDataBuilder.createFilled().grab(true, true).withMargins(SWT.FILL, SWT.FILL).build());

		connectionTree = ConnectionTreeWidget.create(client);
		// On a connection choice, the tree is given that connection as its only root, which is
		// then selected and focused; a null connection empties the tree.
		connectionTree.addConnectionListener((c)->
		{
			if (c != null)
			{
				ConnectionNode node = new ConnectionNode(c);
				List<ConnectionNode> input = new ArrayList<ConnectionNode>();
				input.add(node);
				collectionTree.setInput(input);

				collectionTree.refresh();

				collectionTree.setSelection(new StructuredSelection(node));
				collectionTree.getTree().setFocus();
			}
			else
			{
				collectionTree.setInput(null);
			}
		});

		// collectionTree must exist before the connection listener above fires, which includes the
		// selectConnection call at the end of this method, so this call has to come first.
		this.createConnectionTree(client);

		// When the main window has no selected connection target, no connection is preselected.
		DataContext selectedCollection = AppWindow.current().getTreeView().getSelectedConnectionTarget();

		if (selectedCollection != null)
		{
			UUID connectionId = selectedCollection.connection.getServerId();
			connectionTree.selectConnection(connectionId);
		}
	}

	private void createConnectionTree(Composite parent)
	{
		Composite collectionListContainer = new Composite(parent, SWT.NONE);
		collectionListContainer.setLayout(LayoutBuilder.create().margins(0, 0, 0, 0).build());
		collectionListContainer.setLayoutData(LayoutDataBuilder.createFilled().grab(true, true).withMargins(SWT.FILL, SWT.FILL).build());

		Tree tree = (Tree) WidgetFactory.tree.createWidget(collectionListContainer);
		tree.setLayoutData(LayoutDataBuilder.create().withMargins(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());

		collectionTree = new TreeViewer(tree);
		ConnectionTreeContentProvider contentProvider = new ConnectionTreeContentProvider(collectionTree, tree.getDisplay(), 4);
		collectionTree.setContentProvider(contentProvider);
		ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
		collectionTree.setLabelProvider(labelProvider);

		// Level 2 shows the connection node already expanded, so its direct children can be seen.
		collectionTree.setAutoExpandLevel(2);
		getShell().layout(true, true);

		collectionTree.addDoubleClickListener((e)->
		{
			IStructuredSelection selection = (IStructuredSelection) e.getSelection();

			// A double click expands the first selected element.
			if (selection != null && !selection.isEmpty())
				collectionTree.setExpandedState(selection.getFirstElement(), true);
		});

		collectionTree.addSelectionChangedListener((e)->onConnectionSelected());
	}

	private void onConnectionSelected()
	{
		// Each selected element overwrites the callback in turn, so the last one decides:
		// selecting a database node clears a collection chosen earlier. An empty selection leaves
		// the stored callback as it was.
		for (Object selItem : collectionTree.getStructuredSelection().toList())
		{
			if (selItem instanceof CollectionItemNode)
			{
				CollectionItemNode item = (CollectionItemNode) selItem;
				model.setCallback(new CollectionSource(item.getConnection().getServerId(), item.getDatabaseName(), item.getName()));
			}
			else
				model.setCallback((CollectionSource)null);
		}

		// Makes the container ask isPageComplete and canFinish again, so the Next and Finish
		// buttons follow the new choice.
		this.getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete()
	{
		// The page counts as complete only while it is the current page.
		return model.getCallback() != null && this.isCurrentPage() && super.isPageComplete();
	}
}
