/*
 * First wizard page, used to choose the target collection. A connection chooser fills a tree with
 * that connection's databases and collections. Picking a collection in the tree records the
 * connection, database, collection and an "already known" flag in the model. A filter composite,
 * built from the existing collections, is tied to the tree. The page is complete only once a
 * collection is chosen that is not already among the model's collections.
 */
package t3.eldanex.foreignkey.wizard;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.actions.AppWindow;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.DataContext;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.export.sqlopts.CollectionTreeComposite;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.tree.SourceItem;
import t3.utils.tree.CollectionItemNode;
import app.utils.connman.MongoConnection;

public class TargetCollectionPage extends BaseWizardPage
{
	public ConnectionTreeWidget connectionTree;
	private CollectionTreeComposite targetSelector;
	private TreeViewer treeViewer;
	private AddTargetModel model;

	public TargetCollectionPage(AddTargetModel model)
	{
		super("Target Collection");
		setTitle("Select target collection");
		setDescription("Choose a target collection from the connection tree");
		this.model = model;
	}

	@Override
	protected void buildContent(Composite parent)
	{
		getShell().setLayout(LayoutBuilder.create().spacing(0, 0).build());
		parent.setLayout(LayoutBuilder.create().spacing(0, 0).build());
		createHeader(parent, getTitle(), getDescription());
		Composite content = new Composite(parent, SWT.NONE);
		
		content.setLayout(LayoutBuilder.create().margins(15, 15, 0, 0).size(SWT.DEFAULT, 5).build());
		content.setLayoutData(LayoutDataBuilder.grid().padding(SWT.FILL, SWT.FILL).grab(true, true).build());
		// The connection listener registered here uses treeViewer, which is created later in
		// buildTreeArea. This works because the listener runs only when a connection is chosen.
		buildConnectionTree(content);
		
		Label line = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(LayoutDataBuilder.grid().padding(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		// Must come before buildTreeArea, which hands the tree viewer to targetSelector.
		buildCollectionFilter(content, model.getCollections());
		buildTreeArea(content);
		
		// Preselects the connection that is selected in the main window's tree view. If nothing is
		// selected, cid stays null and no connection is chosen.
		DataContext dataContext = AppWindow.current().getTreeView().getSelectedConnectionTarget();
		UUID cid = null;
		if (dataContext != null)
		{
			MongoConnection connection = dataContext.connection;
			cid = connection.getServerId();
		}
		selectConnection(cid);
	}

	private void selectConnection(UUID cid)
	{
		if (cid != null)
		{
			// Looks up the controller's connection for the id, then selects it in the chooser by
			// that connection's server id.
			MongoConnection connection = AppWindow.current().getController().findConnectionById(cid);
			connectionTree.selectConnection(connection.getServerId());
		}
	}

	private void buildCollectionFilter(Composite content, List collections)
{
		targetSelector = new CollectionTreeComposite(content, null,
				new HashSet(), new HashSet(), collections);
		targetSelector.setLayout(LayoutBuilder.create().build());
		targetSelector.setLayoutData(LayoutDataBuilder.grid().grab(true, false).padding(SWT.LEFT, SWT.CENTER).build());
	}

	private void buildConnectionTree(Composite parent)
	{
		connectionTree = ConnectionTreeWidget.create(parent);
		connectionTree.addConnectionListener((MongoConnection connection) ->
		{
			// A chosen connection becomes the single root of the tree. The filter loads for that
			// server, and the root is selected and focused; that selection clears the collection
			// name through onTreeSelectionChanged. Clearing the connection empties the tree.
			if (connection != null)
			{
				ConnectionNode root = new ConnectionNode(connection);
				List nodes = new ArrayList();
				nodes.add(root);
				treeViewer.setInput(nodes);
				targetSelector.loadForSource(connection.getServerId());
				treeViewer.refresh();
				treeViewer.setSelection(new StructuredSelection(root));
				treeViewer.getTree().setFocus();
			}
			else
			{
				treeViewer.setInput(null);
			}
		});
	}

	private void buildTreeArea(Composite content)
	{
		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayout(LayoutBuilder.create().spacing(0, 0).margins(0, 0, 0, 0).build());
		composite.setLayoutData(LayoutDataBuilder.fillGrid().grab(true, true).hint(600, 300).padding(SWT.FILL, SWT.FILL).build());
		Tree tree = (Tree) WidgetFactory.trees.create(composite);
		tree.setLayoutData(LayoutDataBuilder.grid().padding(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
		treeViewer = new TreeViewer(tree);
		ConnectionTreeContentProvider contentProvider = new ConnectionTreeContentProvider(treeViewer, tree.getDisplay());
		treeViewer.setContentProvider(contentProvider);
		ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
		treeViewer.setLabelProvider(labelProvider);
		// Two levels shows the connection root and its direct children without further expansion.
		treeViewer.setAutoExpandLevel(2);
		// A double-click expands the first selected node; an empty selection is ignored.
		treeViewer.addDoubleClickListener((evt) -> {
			IStructuredSelection sel = (IStructuredSelection) evt.getSelection();
			if (sel == null || sel.isEmpty())
				return;
			treeViewer.setExpandedState(sel.getFirstElement(), true);
		});
		treeViewer.addSelectionChangedListener((evt) -> {
			onTreeSelectionChanged();
		});
		targetSelector.setTreeViewer(treeViewer);
	}

	private void onTreeSelectionChanged()
	{
		targetSelector.updateToolItemStates();
		// Clears the name first, so a selection without a usable collection leaves the page
		// incomplete. The connection and database are kept, but isPageComplete still fails on the
		// null name.
		model.setCollectionName(null);
		List selection = treeViewer.getStructuredSelection().toList();
		// When several collections are selected, the last available one in the selection is kept.
		// Unavailable collections and other node types change nothing.
		for (Object item : selection)
		{
			if (item instanceof SourceItem)
			{
				if (item instanceof CollectionItemNode)
				{
					CollectionItemNode collection = (CollectionItemNode) item;
					if (collection.isUnavailable()) continue;
					model.setConnection(connectionTree.getConnection());
					model.setDatabaseName(collection.getDatabaseName());
					model.setCollectionName(collection.getName());
					// The key is "database.collection", such as "sales.orders", checked against
					// the names the filter knows.
					boolean included = targetSelector.getKnownNames().contains(collection.getDatabaseName() + "." + collection.getName());
					model.setTargetIncluded(included);
				}
			}
		}
		getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete()
	{
		if (model.getConnection() == null) return false;
		if (Strings.isNullOrEmpty(model.getDatabaseName())) return false;
		if (Strings.isNullOrEmpty(model.getCollectionName())) return false;
		// Rejects a collection that is already in the model's list. For example, with an existing
		// ref for server X, "sales" and "orders", choosing sales.orders on server X makes the page
		// incomplete.
		if (model.getCollections().stream().anyMatch(ref -> ref.getConnectionId().equals(model.getConnection().getServerId()) && ref.getDatabase().equals(model.getDatabaseName())
				&& ref.getCollection().equals(model.getCollectionName()))) return false;
		return true;
	}
}
