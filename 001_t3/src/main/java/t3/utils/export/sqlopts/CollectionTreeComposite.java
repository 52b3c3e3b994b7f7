/*
 * Adds a toolbar for adding, renaming and removing collections and adding and removing databases
 * in a tree shown by a separately supplied TreeViewer. Tool item clicks go through small listener
 * classes to the protected methods here. Each action reads the first selected tree item, may
 * prompt with a NameInputDialog, changes the node model and records user-created nodes in the
 * collections and databases sets. It then refreshes the viewer and re-runs updateToolItemStates.
 * loadForSource rebuilds collection nodes from the CollectionRef records given at construction. A
 * viewer must be set before any action or state update runs, because each one reads its selection.
 */
package t3.utils.export.sqlopts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.eldanex.reschema.CollectionRef;
import t3.utils.Platform;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.SourceItem;
import t3.utils.tree.folders.CollectionTreeNode;

public class CollectionTreeComposite extends Composite {
	/**
	 * Collection nodes the user created here; membership decides whether rename and remove
	 * collection are enabled.
	 */
	private final Set collections;
    /**
     * Database nodes the user created here; membership decides whether remove database is enabled.
     */
    private final Set databases;
    /**
     * CollectionRef records that loadForSource reads; nothing here changes the list.
     */
    private final List records;
	/**
	 * "database.collection" keys for collections added by addCollection or loadForSource; renames
	 * and removals leave it unchanged.
	 */
	private Set knownNames = new HashSet();

	protected ToolBar toolBar;
	protected ToolItem addCollectionItem;
	protected ToolItem renameCollectionItem;
	protected ToolItem removeCollectionItem;
    protected ToolItem addDatabaseItem;
    protected ToolItem removeDatabaseItem;
	protected TreeViewer treeViewer;

	/**
	 * Starts with no viewer and fresh empty sets and list, so setTreeViewer must be called before
	 * the toolbar is used.
	 */
	public CollectionTreeComposite(Composite parent) {
		this(parent, null, new HashSet(), new HashSet(), new ArrayList());
	}

	/**
	 * Keeps the given sets and list as they are, so the caller sees nodes added or removed here;
	 * the toolbar is built at once with every item disabled.
	 */
	public CollectionTreeComposite(Composite parent, TreeViewer treeViewer, Set collections, Set databases, List records) {
		super(parent, SWT.NONE);
		this.treeViewer = treeViewer;
		this.collections = collections;
        this.databases = databases;
		this.records = records;
		createToolBar();
	}

	public void setTreeViewer(TreeViewer viewer) {
		this.treeViewer = viewer;
	}

	public Set getCollections() {
		return collections;
	}

    public Set getDatabases() {
        return databases;
    }

	/**
	 * Each of the five push items starts disabled until updateToolItemStates enables it for the
	 * selection; on macOS the foreground comes from the theme's text color, falling back to black.
	 */
	protected void createToolBar() {
		toolBar = new ToolBar(this, SWT.RIGHT | SWT.FLAT);
		if (Platform.isMac()) {
			toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
		}
		toolBar.setLayout(LayoutBuilder.grid().build());
		toolBar.setLayoutData(LayoutDataBuilder.newData().build());

		addCollectionItem = new ToolItem(toolBar, SWT.PUSH);
		addCollectionItem.setText("Add new collection");
		addCollectionItem.setToolTipText("Add new collection");
		addCollectionItem.setImage(IconRegistry.getIcon(IconKey.CollectionAdd));
		addCollectionItem.setEnabled(false);
		addCollectionItem.addSelectionListener(new AddCollectionListener(this));

		renameCollectionItem = new ToolItem(toolBar, SWT.PUSH);
		renameCollectionItem.setText("Rename collection");
		renameCollectionItem.setToolTipText("Rename collection");
		renameCollectionItem.setImage(IconRegistry.getIcon(IconKey.CollectionRename));
		renameCollectionItem.setEnabled(false);
		renameCollectionItem.addSelectionListener(new RenameCollectionListener(this));

        removeCollectionItem = new ToolItem(toolBar, SWT.PUSH);
        removeCollectionItem.setText("Remove collection");
        removeCollectionItem.setToolTipText("Remove collection");
        removeCollectionItem.setImage(IconRegistry.getIcon(IconKey.CollectionRemove));
        removeCollectionItem.setEnabled(false);
        removeCollectionItem.addSelectionListener(new RemoveCollectionListener(this));

        addDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
        addDatabaseItem.setText("Add new database");
        addDatabaseItem.setToolTipText("Add new database");
        addDatabaseItem.setImage(IconRegistry.getIcon(IconKey.DatabaseAdd));
        addDatabaseItem.setEnabled(false);
        addDatabaseItem.addSelectionListener(new AddDatabaseListener(this));

		removeDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
		removeDatabaseItem.setText("Remove database");
		removeDatabaseItem.setToolTipText("Remove database");
		removeDatabaseItem.setImage(IconRegistry.getIcon(IconKey.DatabaseRemove));
		removeDatabaseItem.setEnabled(false);
		removeDatabaseItem.addSelectionListener(new RemoveDatabaseListener(this));
	}

	/**
	 * The add item is enabled only for a non-external database or a collections folder node, and
	 * for those selections askCollection builds a new node instead of renaming one. The new node
	 * is then selected so the toolbar state reflects it.
	 */
	protected void addCollection() {
		CollectionNode newCollection = askCollection("Add New Collection");
		if (newCollection != null) {
			collections.add(newCollection);
			// For example, database "shop" and collection "orders" give the key "shop.orders".
			knownNames.add((newCollection.getDatabaseName() + "." + newCollection.getName()));
			treeViewer.refresh(true);
			StructuredSelection sel = new StructuredSelection(newCollection);
			treeViewer.setSelection(sel, true);
			updateToolItemStates();
		}
	}

	/**
	 * Any selection other than a CollectionNode does nothing; the node is detached through its own
	 * remove() and then dropped from the collections set.
	 */
	protected void removeCollection() {
		SourceItem selectedItem = getSelectedNode();
		if (selectedItem instanceof CollectionNode) {
			CollectionNode collection = (CollectionNode)selectedItem;
			collection.remove();
			collections.remove(collection);
			treeViewer.refresh(true);
			updateToolItemStates();
		}
	}

	/**
	 * The node keeps its identity, so after a rename it is refreshed and reselected rather than
	 * added again; toolbar states are not recomputed here.
	 */
	public void renameCollection() {
		CollectionNode renamed = askCollection("Rename Collection");
		if (renamed != null) {
			treeViewer.refresh(true);
			StructuredSelection sel = new StructuredSelection(renamed);
			treeViewer.setSelection(sel, true);
		}
	}

	/**
	 * Returns the renamed node when a CollectionNode is selected; otherwise builds a new node under
	 * the selected collection or group; null on cancel or any other selection.
	 */
	protected CollectionNode askCollection(String title) {
		SourceItem selectedItem = getSelectedNode();
		DatabaseNode parentCollection = null;
		CollectionNode renamed = null;
		// The parent is found in this order: a database node itself, the database owning a folder
		// node, or the database of a selected collection, which also switches to rename mode.
		if (selectedItem instanceof DatabaseNode) {
			parentCollection = (DatabaseNode)selectedItem;
		} else if (selectedItem instanceof  CollectionTreeNode) {
			parentCollection = ((CollectionTreeNode)selectedItem).getDatabaseNode();
		} else if (selectedItem instanceof CollectionNode) {
			renamed = (CollectionNode)selectedItem;
			parentCollection = renamed.getDatabase();
		} else {
			return null;
		}

		// An effectively final copy is needed so the validator lambda can capture it.
		DatabaseNode finalParentCollection = parentCollection;
		// The validator returns an error message when the parent database already has a collection
		// of that name, and null to accept; in rename mode the field starts filled with the
		// current name.
		NameInputDialog dialog = new NameInputDialog(Display.getCurrent().getActiveShell(),
			title, "Please enter a name for the collection:", renamed != null ? renamed.getName() : "",
			s -> (finalParentCollection != null && finalParentCollection.getCollection(s) != null) ? "Collection name already exists" : null,
			false);
		if (dialog.open() == Dialog.OK) {
			if (renamed != null) {
				renamed.setName(dialog.getValue());
			} else {
				String name = dialog.getValue();
				// Creating the CollectionNode under the parent's tree node attaches it there; the
				// caller adds it to the collections set.
				renamed = new CollectionNode(name, parentCollection.getCollectionsFolder());
			}
			return renamed;
		}
		return null;
	}

	/**
	 * Only a ConnectionNode selection goes on, and the dialog rejects any name that findDatabase
	 * already returns for that connection. The new DatabaseNode is tracked in databases so remove
	 * database is enabled for it once it is selected.
	 */
	protected void addDatabase() {
		SourceItem selectedItem = getSelectedNode();
		if (selectedItem instanceof ConnectionNode) {
            ConnectionNode connectionNode = (ConnectionNode)selectedItem;
			NameInputDialog dialog = new NameInputDialog(Display.getCurrent().getActiveShell(), "Add New Database", "Please enter a name for the database:", "",
					s -> (connectionNode.findDatabase(s) != null) ? "Database name already exists" : null);
			if (dialog.open() == Dialog.OK) {
				String name = dialog.getValue();
				DatabaseNode newDb = new DatabaseNode(name, connectionNode);
                databases.add(newDb);
				treeViewer.refresh(true);
				StructuredSelection sel = new StructuredSelection(newDb);
				treeViewer.setSelection(sel, true);
				updateToolItemStates();
			}
		}
	}

	/**
	 * Any other selection does nothing. The database is dropped from its server node and from the
	 * databases set; collections under it stay in the collections set.
	 */
	protected void removeDatabase() {
		SourceItem selectedItem = getSelectedNode();
		if (selectedItem instanceof DatabaseNode) {
			DatabaseNode database = (DatabaseNode)selectedItem;
			database.getServer().removeDatabase(database);
            databases.remove(database);
			treeViewer.refresh(true);
			updateToolItemStates();
		}
	}

	/**
	 * Add collection needs a non-external database or a collections folder, and add database needs
	 * a connection. Rename and both removes need a node created here, which is found by set
	 * membership. With no selection the whole toolbar is disabled, but each item keeps its last
	 * state.
	 */
	public void updateToolItemStates() {
		SourceItem selection = getSelectedNode();
		if (selection != null) {
			toolBar.setEnabled(true);
			addCollectionItem.setEnabled((selection instanceof DatabaseNode && !((DatabaseNode)selection).isExternal()) || (selection instanceof CollectionTreeNode));
            addDatabaseItem.setEnabled(selection instanceof ConnectionNode);
			boolean isUserCollection = collections.contains(selection);
			removeCollectionItem.setEnabled(isUserCollection);
			renameCollectionItem.setEnabled(isUserCollection);
            removeDatabaseItem.setEnabled(databases.contains(selection));
		} else {
			toolBar.setEnabled(false);
		}
	}

	/**
	 * Returns the data of the first selected item, or null when nothing is selected; that data
	 * must be a SourceItem, or the cast fails.
	 */
	protected SourceItem getSelectedNode() {
		TreeItem[] items = treeViewer.getTree().getSelection();
		if (items == null || items.length == 0) return null;
		return (SourceItem) items[0].getData();
	}

	/**
	 * Rebuilds collection nodes for records whose connection id matches. It finds or creates each
	 * record's database under the nearest ConnectionNode and adds a collection only when the
	 * database has none of that name, so repeated calls don't duplicate nodes. The viewer is
	 * refreshed even when records are empty or no connection is found.
	 */
	public void loadForSource(UUID connectionId) {
		if (!records.isEmpty()) {
			// This requires at least one top-level tree item when records is non-empty; the walk
			// goes up from that item's data to the first ConnectionNode.
			SourceItem rootNode = (SourceItem)treeViewer.getTree().getItems()[0].getData();
			ConnectionNode parentConnectionNode = null;
			while (rootNode != null) {
				if (rootNode instanceof ConnectionNode) {
					parentConnectionNode = (ConnectionNode)rootNode;
					break;
				}
				rootNode = rootNode.getParentNode();
			}
			if (parentConnectionNode != null) {
				Set openDatabases = new HashSet();
				for (int i = 0; i < records.size(); i++) {
					CollectionRef collection = (CollectionRef)records.get(i);
					if (collection.getConnectionId().equals(connectionId)) {
						String dbName = collection.getDatabase();
						DatabaseNode database = parentConnectionNode.findDatabase(dbName);
						if (database == null) {
							database = new DatabaseNode(dbName, parentConnectionNode);
						}
						// The folder's children are read once per database in each call, before
						// getCollection is asked; openDatabases stops repeats for later records of
						// the same database.
						if (!openDatabases.contains(database)) {
							database.getCollectionsFolder().getChildren();
							openDatabases.add(database);
						}
						String collectionName = collection.getCollection();
						if (database.getCollection(collectionName) == null) {
							// Only newly created nodes add a key, for example "shop.orders". They
							// are not put in the collections set, so rename and remove stay
							// disabled for them.
							knownNames.add((database.getName() + "." + collectionName));
							new CollectionNode(collectionName, database.getCollectionsFolder());
						}
						treeViewer.setExpandedState(database.getCollectionsFolder(), true);
					}
				}
			}
		}
		treeViewer.refresh(true);
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set getKnownNames() {
		return knownNames;
	}
}
