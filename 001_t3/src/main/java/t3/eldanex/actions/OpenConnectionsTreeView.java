/*
 * Presents open database connections as an SWT tree and turns selections, key presses, mouse
 * clicks and context-menu choices into calls on the owning AppWindow. Each add...Menu method
 * builds its items from the DocumentFlags that the matching get...MenuState method computes for
 * the current selection, and several shortcut handlers recheck those same flags before acting.
 * Copy actions fill a shared CopyBuffer that paste actions, paste labels and menu states later
 * read. Registered DropDownsHost listeners are told which connections are open, and the root
 * connection nodes with their expansion are saved to and restored from a ViewState.
 */
package t3.eldanex.actions;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.eldanex.aggregation.AggregationComposite;
import t3.eldanex.actions.currentop.ChartHandler;
import t3.eldanex.dropdowns.DropDownsHost;
import t3.utils.ArrayUtils;
import t3.utils.SystemClipboard;
import t3.utils.DataContext;
import t3.utils.DefaultingMap;
import t3.utils.DragDataStore;
import t3.utils.NestedMap;
import t3.utils.Platform;
import t3.utils.SupplierDragSource;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.TabType;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.model.MongosServerDescription;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.KeyBindingMap;
import t3.utils.export.nodes.NodeFactory;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.tab.ExportTargetFactory;
import t3.utils.export.wizard.SingleSourceWizard;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.StatsPopup;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateFactory;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.swt.ColorMenuHelper;
import t3.utils.widgets.SwtHelper;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ReplicaSetMemberNode;
import t3.utils.tree.ReplicaSetNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.SourceItem;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.SearchableConnectionTree;
import t3.utils.tree.IndexNode;
import t3.utils.tree.folders.ProcedureTreeNode;
import t3.utils.tree.folders.CollectionTreeNode;
import t3.utils.tree.folders.ConnectionTreeLeaf;
import t3.utils.tree.folders.SystemCollectionTreeNode;
import t3.utils.tree.folders.FunctionsFolder;

/**
 * A view is built either fresh through create or from saved state through the ViewState
 * constructor. getState and that constructor form the ArchiveImportPage round trip, and getTreeId
 * returns the same key create uses for the lookup.
 */
public final class OpenConnectionsTreeView extends SearchableConnectionTree implements ArchiveImportPage
{
	/**
	 * Owner window that almost every action delegates to; its controller holds the connection
	 * nodes, performs disconnects and refreshes trees.
	 */
	final AppWindow appWindow;
	/**
	 * Alias of the inherited tree widget, set once in the constructor; listeners, selection reads
	 * and popup placement all go through it.
	 */
	final Tree control;
	/**
	 * Holds what the last copy action selected. Copy methods replace it with a new CopyBuffer
	 * rather than clearing it, and paste actions, paste labels and paste flags read it, so it
	 * survives between menu openings.
	 */
	private CopyBuffer copyBuffer = new CopyBuffer();
	/**
	 * Node the stats popup is currently showing, or null. Comparing it with the node under the
	 * mouse decides whether a click or a move keeps or closes the popup.
	 */
	private SourceItem statsNode = null;
	/**
	 * Popup opened for statsNode; both fields are set together in handleMouseDown and reset
	 * together by the close callback handed to the popup.
	 */
	StatsPopup statsPopup = null;

	/**
	 * Listeners told about open connections and asked to refresh tabs. The LinkedHashSet keeps
	 * registration order for notification and ignores a second add of the same listener.
	 */
	private Set<DropDownsHost> activeListeners = new LinkedHashSet<>();
	public void addListener(DropDownsHost listener)
	{
		activeListeners.add(listener);
	}

	/**
	 * Second listener group, notified and queried after every active listener in notifyListeners
	 * and closeConnectionTabs.
	 */
	private Set<DropDownsHost> secondaryListeners = new LinkedHashSet<>();
	public void addSecondaryListener(DropDownsHost listener)
	{
		secondaryListeners.add(listener);
	}

	/**
	 * Removing a listener that was never added has no effect.
	 */
	public void removeListener(DropDownsHost listener)
	{
		activeListeners.remove(listener);
	}

	public void removeSecondaryListener(DropDownsHost listener)
	{
		secondaryListeners.remove(listener);
	}

	/**
	 * Key under which StateManager holds this view's saved state; getTreeId returns the same
	 * value.
	 */
	private static final String OPEN_CONNECTIONS_TREE = "OpenConnectionsTree";

	/**
	 * Looks up saved state under the tree key and lets ArchiveImportPage.restore build the view
	 * from it. When that yields null the view is built fresh and initialize runs; a restored view
	 * is returned without the initialize call made here.
	 */
	public static OpenConnectionsTreeView create(Composite parent, AppWindow appWindow)
	{
		State state = StateManager.getInstance().get(OPEN_CONNECTIONS_TREE);
		// The keys parent and appWindow must match what the ViewState constructor reads back with
		// sp.get.
		StateParams sp = new StateParams("parent", parent, "appWindow", appWindow);
		OpenConnectionsTreeView treeView = ArchiveImportPage.restore(OpenConnectionsTreeView.class, state, sp);
		if (treeView == null)
		{
			treeView = new OpenConnectionsTreeView(parent, appWindow);
			treeView.initialize();
		}
		return treeView;
	}

	/**
	 * Builds the widget and wires every input path: key bindings, expansion, mouse, focus,
	 * selection, hover and move listeners, then drag support. Each handler object receives this
	 * view so it can call back into it.
	 */
	private OpenConnectionsTreeView(Composite parent, AppWindow appWindow)
	{
		super(parent);
		// tree is inherited and filled by the superclass constructor, so the alias can only be
		// taken after super(parent) has run.
		control = tree;
		control.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");
		this.appWindow = appWindow;

		// ShortcutKeyListener matches key events against the bindings built in createKeyBindings.
		KeyBindingMap keyBindingMap = createKeyBindings();
		control.addKeyListener(new ShortcutKeyListener(this, keyBindingMap));

		control.addTreeListener(new TreeExpansionHandler(this));
		control.addMouseListener(new TreeMouseHandler(this));
		control.addFocusListener(new TreeFocusHandler(this));
		control.addSelectionListener(new TreeSelectionHandler(this));
		control.addMouseTrackListener(new TreeHoverHandler(this));
		// Moving onto empty space gives itemData null and also closes an open popup. With no popup
		// open, closeStatsPopup finds statsPopup null and does nothing.
		control.addMouseMoveListener(event -> {
			TreeItem item = control.getItem(new Point(event.x, event.y));
			Object itemData = item == null ? null : item.getData();
			// Close the stats popup once the mouse leaves the item it was opened for
			if (statsNode != itemData) {
				closeStatsPopup();
			}
		});


		// Drags offer copy or move as plain text; the SupplierDragSource takes the dragged nodes
		// from getSelectedNodes, so only SourceItem data is dragged, under the DragDataStore key
		// prefix.
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
		final SupplierDragSource source = new SupplierDragSource(
				DragDataStore.dragKeyPrefix, this::getSelectedNodes);

		viewer.addDragSupport(ops, types, source);

		// Lets the window's actions reflect the new tree; updateSelectionState repeats this call
		// later.
		appWindow.updateActions();
	}

	/**
	 * Maps keys to actions. SWT.MOD1 is Ctrl on most platforms and Command on macOS. The copy,
	 * copy-name, paste and plain refresh bindings go through code that rechecks the selection's
	 * DocumentFlags, so those shortcuts do nothing where the matching menu item would be hidden.
	 */
	private KeyBindingMap createKeyBindings()
	{
		KeyBindingMap keyBindings = new KeyBindingMap();

		// DEL dispatches on the first selected node's kind in dropSelected; Ctrl+DEL only clears
		// when that node is a collection.
		keyBindings.bindKey(SWT.DEL).then(this::dropSelected);
		keyBindings.bindKey(SWT.CTRL, SWT.DEL).then(this::clearSelectedCollection);

		// Convenience shortcut for triggering refresh action
		keyBindings
				.bindKey(SWT.MOD1, 'r')
				.then(() -> {
					final DocumentFlags state = getMenuState();
					if (state.refreshConnection)
						refreshSelectedItem();
					else if (state.refreshItem)
						refreshSelectedItem();
					else if (state.refreshCollection)
						refreshSelectedItem();
				});

		// MOD1+Shift+R refreshes the first selected node without any flag check.
		keyBindings.bindKey(SWT.MOD1 | SWT.SHIFT, 'r').then(this::refreshSelectedItem);

		// Copy picks the buffer kind from the first selected node, copy-name joins the names of
		// all selected nodes, and paste targets the first selected node.
		keyBindings.bindKey(SWT.MOD1, 'c').then(this::copySelectedItems);
		keyBindings.bindKey(SWT.MOD1 | SWT.ALT, 'c').then(this::copySelectedNames);
		keyBindings.bindKey(SWT.MOD1, 'v').then(this::pasteIntoSelected);
		// Ctrl+Alt+D disconnects every connection the selection touches, then updates the
		// listeners.
		keyBindings.bindKey(SWT.CTRL | SWT.ALT, 'd').then(this::disconnectSelection);

		return keyBindings;
	}

	/**
	 * Restore path: builds the widget through the main constructor with the parent and window
	 * passed in sp, then refills the tree from viewState.
	 */
	OpenConnectionsTreeView(ViewState viewState, StateParams sp)
	{
		this((Composite) sp.get("parent"), (AppWindow) sp.get("appWindow"));
		restoreState(viewState);
	}

	/**
	 * restoreState passes true after each node, which also moves keyboard focus to the tree. Menus
	 * and actions are updated after the viewer refresh, and the inherited onRefreshed hook runs
	 * last.
	 */
	public void refreshView(boolean firstRefresh)
	{
		viewer.refresh();
		if (firstRefresh)
		{
			viewer.getTree().setFocus();
		}
		updateSelectionState();
		onRefreshed();
	}

	/**
	 * Opens a stats popup for a clicked container node. Clicking empty space closes any popup;
	 * clicking the node already shown is ignored, leaving the mouse-move listener to close it;
	 * clicking any other node closes the old popup first. Non-SourceItem data and non-container
	 * nodes get no popup.
	 */
	void handleMouseDown(MouseEvent event) {
		// Identify the item and data which has been clicked with the mouse
		TreeItem item = control.getItem(new Point(event.x, event.y));
		if (item == null) {
			if (statsNode != null) {
				closeStatsPopup();
			}
			return;
		}

		final Object itemData = item.getData();

		// Check whether the item which was clicked is the same as the last one.
		// If yes, we will do nothing. The popup will be closed when the user moves the mouse away.
		if (statsNode == itemData) {
			return;
		}

		closeStatsPopup();

		if (!(itemData instanceof SourceItem)) {
			return;
		}

		// Check whether this is an item for which we want to display stats
		SourceItem srcItem = (SourceItem)itemData;
		if (!srcItem.isContainer()) {
			return;
		}

		// Captured before the popup opens so that, on Linux, focus can be handed back to the
		// control that had it.
		Control previousControl = control.getDisplay().getFocusControl();

		statsNode = srcItem;
		// The popup appears at the click point converted to screen coordinates. The first callback
		// runs showStats(true), a fetch with the connection-status check; the second callback is
		// the only place that resets statsNode and statsPopup.
		statsPopup = new StatsPopup(control.toDisplay(event.x, event.y), control.getShell(), control, () -> showStats(true), () -> {statsNode = null; statsPopup = null;}, true, true, null);
		// A placeholder is shown at once because showStats hands its text back later through
		// asyncExec.
		statsPopup.setText("Retrieving stats ...");
		statsPopup.setVisible(true);
		showStats(false);

		// On Linux, focus goes back to the previously focused control after the popup has been
		// made visible.
		if (Platform.isLinux() && previousControl != null)
		{
			SwtHelper.asyncExecIfAlive(previousControl, (Runnable) previousControl::setFocus);
		}
	}

	/**
	 * Fetches the tooltip text for statsNode, which must be set as handleMouseDown does just
	 * before, and writes it into the popup on the UI thread. popup captures the popup current at
	 * call time, and a reply is dropped if statsPopup has changed since. Example: click A, then B
	 * before A's stats arrive; A's text finds statsPopup pointing at B's popup, unequal to the
	 * captured one, and is discarded.
	 */
	private void showStats(boolean checkConnectionStatus) {
		final StatsPopup popup = statsPopup;
		statsNode.fetchToolTip((Consumer<String>) text -> {
			// The reply may arrive after the tree is gone; the check avoids calling getDisplay on
			// a disposed widget, which SWT rejects with an exception.
			if (control.isDisposed()) {
				return;
			}

			// asyncExec moves the update onto the UI thread, because the consumer may be invoked
			// from another thread.
			control.getDisplay().asyncExec(() -> {
				if (statsPopup != popup) {
					return;
				}

				if (statsPopup != null && !statsPopup.isDisposed()) {
					statsPopup.setText(text);
				}
			});
		}, checkConnectionStatus);
	}

	/**
	 * Asks the popup to close but leaves statsNode and statsPopup untouched here; they are reset
	 * by the close callback given to the popup in handleMouseDown.
	 */
	public void closeStatsPopup() {
		if (statsPopup != null) {
			statsPopup.close();
		}
	}

	/**
	 * Ctrl+V and paste-menu target. Dispatches on the first selected node and, in each branch,
	 * first rechecks the paste flag from the same menu-state method that builds that node's menu,
	 * so the shortcut does no more than the menu offers. Node kinds not listed do nothing.
	 */
	public void pasteIntoSelected()
	{
		Object obj = getFirstSelected();
		if (obj == null)
		{
			return;
		}
		if (obj instanceof DatabaseNode)
		{
			DatabaseNode db = (DatabaseNode) obj;
			DocumentFlags flags = getDatabaseMenuState();
			if (!flags.paste)
			{
				return;
			}
			// A CopyBuffer normally holds one kind, since every copy method starts a new buffer;
			// the order of these tests decides if it holds more. A whole copied database goes
			// through copyCollections, every other kind through pasteCollections or, for buckets,
			// pasteBucketsInto.
			if (copyBuffer.hasDatabase())
			{
				// copyCollections receives the buffered source database node and the target
				// database node.
				appWindow.copyCollections(copyBuffer.database, db);
			}
			else if (copyBuffer.hasCollections())
			{
				appWindow.pasteCollections(copyBuffer.collections, null, db);
			}
			else if (copyBuffer.hasBuckets())
			{
				pasteBucketsInto(db);
			}
			else if (copyBuffer.hasViews())
			{
				// Views go in the second argument of pasteCollections; collections and system
				// collections go in the first, with the other slot null.
				appWindow.pasteCollections(null, copyBuffer.views, db);
			}
			else if (copyBuffer.hasSystemCollections())
			{
				appWindow.pasteCollections(copyBuffer.systemCollections, null, db);
			}
		}
		else if (obj instanceof CollectionTreeNode)
		{
			// Folder nodes resolve their owning database, and only the matching buffer kind is
			// pasted there; a views buffer on a collections folder, for example, does nothing.
			DatabaseNode db = ((CollectionTreeNode) obj).getDatabaseNode();
			DocumentFlags flags = getCollectionGroupMenuState();
			if (!flags.paste)
			{
				return;
			}
			if (copyBuffer.hasCollections())
			{
				appWindow.pasteCollections(copyBuffer.collections, null, db);
			}
		}
		else if (obj instanceof ProcedureTreeNode)
		{
			DatabaseNode db = ((ProcedureTreeNode) obj).getDatabaseNode();
			DocumentFlags flags = getBucketGroupMenuState();
			if (!flags.paste)
			{
				return;
			}
			if (copyBuffer.hasBuckets())
			{
				pasteBucketsInto(db);
			}
		}
		else if (obj instanceof FunctionsFolder)
		{
			DatabaseNode db = ((FunctionsFolder) obj).getDatabaseNode();
			DocumentFlags flags = getViewListMenuState();
			if (!flags.paste)
			{
				return;
			}
			if (copyBuffer.hasViews())
			{
				appWindow.pasteCollections(null, copyBuffer.views, db);
			}
		}
		else if (obj instanceof SystemCollectionTreeNode)
		{
			DatabaseNode db = ((SystemCollectionTreeNode) obj).getDatabaseNode();
			DocumentFlags flags = getSystemCollectionGroupMenuState();
			if (!flags.paste)
			{
				return;
			}
			if (copyBuffer.hasSystemCollections())
			{
				appWindow.pasteCollections(copyBuffer.systemCollections, null, db);
			}
		}
		else if (obj instanceof CollectionNode)
		{
			CollectionNode collection = (CollectionNode) obj;
			DocumentFlags flags = getCollectionMenuState();
			if (!flags.paste)
			{
				return;
			}
			// On a collection the buffered collections are handed to copyGridFsTo with that
			// collection as the target.
			appWindow.copyGridFsTo(copyBuffer.collections, collection);
		}
	}

	/**
	 * Turns each buffered bucket into its two backing collections, named <bucket>.files and
	 * <bucket>.chunks, looked up in the bucket's own source database. A bucket missing either
	 * collection is skipped. Example: bucket photos adds photos.files then photos.chunks; if no
	 * complete pair is found nothing is pasted.
	 */
	private void pasteBucketsInto(DatabaseNode db)
	{
		List<CollectionNode> collections = new ArrayList<>();
		// The unchecked cast expects the buffer's bucket list to hold only BucketNode elements.
		for (final BucketNode bucketNode : (List<BucketNode>) copyBuffer.buckets)
		{
			CollectionNode filesCollection = bucketNode.getDatabase().getCollection(bucketNode.getName() + ".files");
			CollectionNode chunksCollection = bucketNode.getDatabase().getCollection(bucketNode.getName() + ".chunks");
			if (filesCollection != null && chunksCollection != null)
			{
				collections.add(filesCollection);
				collections.add(chunksCollection);
			}
		}
		if (!collections.isEmpty())
		{
			appWindow.pasteCollections(collections, null, db);
		}
	}

	/**
	 * Delete-key action. The order of the checks matters: CollectionNode and ViewNode are tested
	 * before DatabaseNode, so a more specific node is never handled as a database drop.
	 */
	void dropSelected()
	{
		// Only the first selected node chooses which drop method runs; kinds not listed, such as
		// connection nodes, are ignored.
		Object obj = getFirstSelected();
		if (obj == null)
			return;

		if (obj instanceof CollectionNode)
			appWindow.dropSelectedCollections();
		else if (obj instanceof ViewNode)
			appWindow.dropSelectedViews();
		else if (obj instanceof DatabaseNode)
			appWindow.dropSelectedDatabases();
		else if (obj instanceof IndexNode)
			appWindow.dropSelectedIndexes();
		else if (obj instanceof BucketNode)
			appWindow.dropSelectedBuckets();
	}

	/**
	 * Ctrl+DEL handler; the type check looks at the first selected node only.
	 */
	void clearSelectedCollection()
	{
		if (getFirstSelected() instanceof CollectionNode)
			appWindow.clearSelectedCollections();
	}

	/**
	 * Opens stored functions only for a system collection that reports itself as the
	 * stored-function collection; anything else is ignored.
	 */
	public void openSelectedStoredFunctions()
	{
		Object obj = getFirstSelected();
		if (obj instanceof SystemCollectionNode)
		{
			SystemCollectionNode collectionNode = (SystemCollectionNode) obj;
			if (collectionNode.isStoredFunctionCollection())
			{
				appWindow.openStoredFunctions(collectionNode);
			}
		}
	}

	/**
	 * When the search field closes, the first selected node gets the same default action as Enter
	 * through activateItem; an empty selection does nothing.
	 */
	@Override
	public void onSearchClosed()
	{
		final Object selected = getFirstSelected();
		if (selected == null)
		{
			return;
		}

		activateItem(selected);
	}

	/** Runs the default action on the selected node, as Enter does. */
	void openSelected()
	{
		onSearchClosed();
	}

	/**
	 * Default action for a node, chosen by its kind. Collection-like nodes open in the tab type
	 * set as the default collection view in AppProperties; container nodes are expanded; indexes
	 * open a tab or, for a default index, its properties; replica members open IntelliShell on
	 * that member; buckets open the GridFS view.
	 */
	private void activateItem(Object selected)
	{
		if (selected == null)
		{
			return;
		}
		// SystemCollectionNode is tested first, so a node matching it never reaches the
		// CollectionNode branch below.
		if (selected instanceof SystemCollectionNode)
		{
			SystemCollectionNode collectionNode = (SystemCollectionNode) selected;
			if (collectionNode.isStoredFunctionCollection())
			{
				appWindow.openStoredFunctions(selected);
			}
			else
			{
				// For users and roles collections a dialog offers a dedicated tab. The result is
				// read as an index into the button labels: 0 opens the dedicated tab, 1 falls
				// through to the normal collection view, and any other value stops here.
				if (collectionNode.isUsersCollection())
				{
					// Offer the dedicated Users Tab instead of editing the collection directly
					int result = MessageDialogs.openWithToggle(
							control.getShell(),
							"User Management",
							"MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it is highly recommended to use Studio 3T's dedicated Users Tab to manage your users.",
							2,
							"system.users.direct_hotfix",
							new String[] {"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
							0, 2);

					if (result == 0)
					{
						appWindow.openUsersTab(collectionNode.getConnection(), collectionNode.getDatabaseName());
						return;
					}
					else if (result != 1)
					{
						return;
					}
				}
				else if (collectionNode.isRolesCollection())
				{
					// Offer the dedicated Roles Tab instead of editing the collection directly
					int result = MessageDialogs.openWithToggle(
							control.getShell(),
							"Role Management",
							"MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it is highly recommended to use Studio 3T's dedicated Roles Tab to manage your roles.",
							2,
							"system.users.direct_hotfix",
							new String[] {"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
							0, 2);

					if (result == 0)
					{
						appWindow.openRolesTab(collectionNode.getConnection(), collectionNode.getDatabaseName());
						return;
					}
					else if (result != 1)
					{
						return;
					}
				}

				// The aggregation and SQL choices reread the single selection rather than using
				// collectionNode, so with several nodes selected they show their select-a-node
				// message instead.
				switch (AppProperties.getInstance().getDefaultCollectionViewType())
				{
				case INTELLISHELL:
					openIntelliShellFor((Object) collectionNode);
					break;

				case AGGREGATION_BUILDER:
					openAggregationEditor();
					break;

				case SQL:
					openSqlTab();
					break;

				default:
					openCollectionTab(collectionNode);
					break;
				}
			}
		}
		else if (selected instanceof CollectionNode)
		{
			CollectionNode gfsNode = (CollectionNode) selected;
			switch (AppProperties.getInstance().getDefaultCollectionViewType())
			{
			case INTELLISHELL:
				openIntelliShellFor((Object) gfsNode);
				break;

			case AGGREGATION_BUILDER:
				openAggregationEditor();
				break;

			case SQL:
				openSqlTab();
				break;

			default:
				openCollectionTab(gfsNode);
				break;
			}
		}
		else if (selected instanceof ViewNode)
		{
			switch (AppProperties.getInstance().getDefaultCollectionViewType())
			{
			case INTELLISHELL:
				openIntelliShellFor(selected);
				break;

			case AGGREGATION_BUILDER:
				openAggregationEditor();
				break;

			case SQL:
				openSqlTab();
				break;

			default:
				openViewTab((ViewNode) selected);
				break;
			}
		}
		else if (selected instanceof DatabaseNode || selected instanceof ConnectionNode || selected instanceof ReplicaSetNode || selected instanceof ConnectionTreeLeaf)
		{
			// Container-like nodes have no tab of their own, so their default action is expanding
			// them in the viewer.
			viewer.setExpandedState(selected, true);
		}
		else if (selected instanceof IndexNode)
		{
			// Non-default indexes open an index tab; a default index only shows its properties,
			// matching the default item chosen in addIndexMenu.
			if (!((IndexNode) selected).isDefaultIndex())
			{
				appWindow.openIndexTab(selected);
			}
			else
			{
				appWindow.openIndexProperties(selected);
			}
		}
		else if (selected instanceof ReplicaSetMemberNode)
		{
			openIntelliShellFor(selected);
		}
		else if (selected instanceof BucketNode)
		{
			openGridFsView(selected);
		}
	}

	/**
	 * Menu action with feedback: a selection that is not a collection or view shows an info
	 * message and returns focus to the tree.
	 */
	public void openCollectionFromSelection()
	{
		Object obj = getFirstSelected();
		if (obj instanceof CollectionNode)
		{
			openCollectionTab((CollectionNode) obj);
		}
		else if (obj instanceof ViewNode)
		{
			openViewTab((ViewNode) obj);
		}
		else
		{
			MessageDialogs.showInfo(control.getShell(), "Open Collection",
					"Please select a collection or view in the connection tree in the left-hand pane.");
			control.setFocus();
		}
	}

	/**
	 * Unavailable nodes are skipped silently; otherwise the tab is opened by connection, database
	 * name and collection name.
	 */
	private void openCollectionTab(CollectionNode gfsNode)
	{
		if (gfsNode == null || gfsNode.isUnavailable())
		{
			return;
		}
		MongoConnection conn = gfsNode.getConnection();

		appWindow.openCollectionTab(conn, gfsNode.getDatabaseName(), gfsNode.getName());
	}

	/**
	 * Same opening call as openCollectionTab, but a selection that is not a collection is ignored
	 * without a message.
	 */
	final void openCollectionInNewTab()
	{
		Object obj = getFirstSelected();
		if (obj instanceof CollectionNode)
		{
			CollectionNode gfsNode = (CollectionNode) obj;
			if (gfsNode.isUnavailable())
			{
				return;
			}
			MongoConnection conn = gfsNode.getConnection();

			appWindow.openCollectionTab(conn, gfsNode.getDatabaseName(), gfsNode.getName());
		}
	}

	public void openViewFromSelection()
	{
		Object obj = getFirstSelected();
		if (obj instanceof ViewNode)
		{
			openViewTab((ViewNode) obj);
		}
	}

	/**
	 * Views open through the collection-tab path, keyed by getViewName rather than getName.
	 */
	private void openViewTab(ViewNode schemaNode)
	{
		if (schemaNode == null || schemaNode.isUnavailable())
		{
			return;
		}
		MongoConnection conn = schemaNode.getConnection();

		appWindow.openCollectionTab(conn, schemaNode.getDatabaseName(), schemaNode.getViewName());
	}

	/**
	 * Silent variant: ignores a selection that is not a view or is unavailable.
	 */
	final void openViewInNewTab()
	{
		Object obj = getFirstSelected();
		if (obj instanceof ViewNode)
		{
			ViewNode schemaNode = (ViewNode) obj;

			if (schemaNode.isUnavailable())
			{
				return;
			}

			MongoConnection conn = schemaNode.getConnection();
			appWindow.openCollectionTab(conn, schemaNode.getDatabaseName(), schemaNode.getViewName());
		}
	}

	/**
	 * Opens the current operations of the selected item's connection in a new tab.
	 */
	void openCurrentOperations()
	{
		// Resolves the selection through getSelectedConnectionTarget; only the connection is used,
		// so any single selected node with a connection works.
		DataContext target = getSelectedConnectionTarget();
		if (target != null && target.getConnection() != null)
		{
			appWindow.openCurrentOperations(appWindow.tabFolder, target.getConnection(), null, null);
		}
	}

	/**
	 * Narrowing fallback: a single collection or index gives connection, database and collection;
	 * a single database or folder gives connection and database; any other single SourceItem gives
	 * the connection alone. Views fall to the last step because getPrimaryTarget excludes them. A
	 * multiple selection returns null since every step uses getSingleSelected. Example: an index
	 * on shop.orders gives (conn, shop, orders).
	 */
	public DataContext getSelectedConnectionTarget()
	{
		DataContext target = getPrimaryTarget();
		if (target != null)
		{
			return target;
		}
		Pair dbPair = getSelectedDatabasePair();
		if (dbPair != null)
		{
			return new DataContext((MongoConnection) dbPair.getFirst(), (String) dbPair.getSecond(), null);
		}
		Object obj = getSingleSelected();
		if (obj instanceof SourceItem)
		{
			return new DataContext(((SourceItem) obj).getConnection(), null, null);
		}
		return null;
	}

	/**
	 * Groups all selected collections, views and indexes by connection but returns only the group
	 * of the first connection in selection order, paired with its (database, collection) names;
	 * other connections are dropped, and null means no such node. Example: A:shop.orders, B:x.y,
	 * A:shop.users gives (A, [(shop, orders), (shop, users)]).
	 */
	public Pair<MongoConnection, List<Pair<String, String>>> getSelectedConnectionGroups()
	{
		List<DataContext> targets = getSelectedTargets();
		// groupingBy keeps each group's list in encounter order, so the pairs follow the selection
		// order.
		Map<MongoConnection, List<DataContext>> map = targets.stream().collect(Collectors.groupingBy(t -> t.connection));
		return targets.stream().map(t -> t.connection).distinct().findFirst()
				.map(conn -> {
					List<Pair<String, String>> list = map.get(conn).stream().map(t -> new Pair<>(t.database, t.collection)).collect(Collectors.toList());
					return new Pair<>(conn, list);
				}).orElse(null);
	}

	/**
	 * Views are excluded here (allowViews is false), so a single selected view gives null.
	 */
	private DataContext getPrimaryTarget()
	{
		return toTarget(getSingleSelected(), false);
	}

	/**
	 * Unlike getPrimaryTarget this accepts views and looks at every selected node; nodes that map
	 * to no target are dropped.
	 */
	private List<DataContext> getSelectedTargets()
	{
		Object[] selected = getSelectedData();
		List<DataContext> targets = new ArrayList<>();
		for (Object node : selected)
		{
			DataContext ctx = toTarget(node, true);
			if (ctx != null)
			{
				targets.add(ctx);
			}
		}
		return targets;
	}

	/**
	 * Collections and, when allowed, views map to their own namespace; an index maps to the
	 * namespace of its collection; anything else gives null.
	 */
	private DataContext toTarget(Object node, boolean allowViews)
	{
		if (node instanceof CollectionNode || (allowViews && node instanceof ViewNode))
		{
			final CollectionItemNode itemNode = (CollectionItemNode) node;
			return new DataContext(itemNode.getConnection(), itemNode.getDatabaseName(), itemNode.getName());
		}
		else if (node instanceof IndexNode)
		{
			final IndexNode indexNode = (IndexNode) node;
			return new DataContext(indexNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName());
		}
		return null;
	}

	// null if anything but a view is selected
	private DataContext getViewTarget()
	{
		Object obj = getSingleSelected();
		if (obj instanceof ViewNode)
		{
			final ViewNode schemaNode = (ViewNode) obj;
			return new DataContext(schemaNode.getConnection(), schemaNode.getDatabaseName(), schemaNode.getName());
		}
		return null;
	}

	/**
	 * Raw Pair of (connection, database name) for a single database node or a folder inside a
	 * database; null otherwise.
	 */
	private Pair getSelectedDatabasePair()
	{
		Object obj = getSingleSelected();
		DatabaseNode dbNode = null;
		if (obj instanceof DatabaseNode)
		{
			dbNode = (DatabaseNode) obj;
		}
		else if (obj instanceof TreeFolderNode)
		{
			dbNode = ((TreeFolderNode) obj).getParentDatabase();
		}
		if (dbNode != null)
		{
			return new Pair(dbNode.getConnection(), dbNode.getName());
		}
		return null;
	}

	public void refreshConnections()
	{
		appWindow.refreshConnections();
	}

	/**
	 * Starts an export from the selection. Any replica-set node, or a node whose connection is not
	 * saved in ConnectionManager, aborts the whole export with an error. Nodes NodeFactory cannot
	 * convert are dropped. With nothing left, the full wizard lets the user choose sources;
	 * otherwise a single-source wizard exports exactly the collected nodes. Cancelling either
	 * wizard ends without exporting.
	 */
	public void exportSelectedItems()
	{
		final List<SerializableExportSource> exportNodes = new ArrayList<>();

		for (final TreeItem nextItem : getTree().getSelection())
		{
			if (nextItem.getData() instanceof ReplicaSetMemberNode || nextItem.getData() instanceof ReplicaSetNode)
			{
				MessageDialogs.showError(getParent().getShell(), "Invalid export source", "Exporting replica set members is not possible.\n\nPlease export the entire replica set instead. ");
				return;
			}

			// Checked per item before conversion, so one unsaved connection stops the export
			// before any wizard opens.
			if (ConnectionManager.getInstance().findConnection(getConnection(nextItem.getData()).getId()) == null)
			{
				MessageDialogs.showError(getParent().getShell(), "Failed to retrieve connection",
						"This connection is not saved in the connection manager.");
				return;
			}
			SerializableExportSource source = NodeFactory.create(nextItem.getData());
			if (source != null)
			{
				exportNodes.add(source);
			}
		}

		final List dataSources;
		final ExportTargetFactory targetFactory;
		// With an empty list the sources and the target factory both come from the user's choices
		// recorded in ExportSettings.
		if (exportNodes.isEmpty())
		{
			ExportSettings exportSettings = new ExportSettings();
			ExportWizardDialog wizardDialog = new ExportWizardDialog(getControl().getShell(), exportSettings);

			if (wizardDialog.open() == Window.OK)
			{
				dataSources = exportSettings.getSources();
				targetFactory = exportSettings.getTargetFactory();
			}
			else
			{
				return;
			}
		}
		else
		{
			SingleSourceWizard dataSelectionPage = new SingleSourceWizard(exportNodes);
			ExportWizardDialog wizardDialog = new ExportWizardDialog(getControl().getShell(), dataSelectionPage);
			if (wizardDialog.open() == Window.OK)
			{
				dataSources = exportNodes;
				targetFactory = dataSelectionPage.getTargetFactory();
			}
			else
			{
				return;
			}
		}
		appWindow.openExport(dataSources, targetFactory);
	}

	/**
	 * Returns the list stored under name in the raw map, first creating and storing an empty one
	 * when absent.
	 */
	private List getOrCreateList(String name, HashMap dbMap)
	{
		List list = (List) dbMap.get(name);
		if (list == null)
		{
			list = new ArrayList();
			dbMap.put(name, list);
		}
		return list;
	}

	/**
	 * Requires the database and its folders to be loaded, otherwise throws IllegalStateException
	 * with a message asking the user to refresh or expand it. Any previous entry for the database
	 * name is replaced by a fresh list of child names.
	 */
	private void collectDatabaseNames(DatabaseNode database, HashMap resultMap) throws IllegalStateException
	{
		if (!database.isLoaded() || !database.getFunctionsFolder().isLoaded() || !database.getUsersFolder().isLoaded() || !database.getUsersFolder().isLoaded())
		{
			throw new IllegalStateException("Please refresh or expand database '" + database.getName() + "' @ "
					+ database.getServerName() + " first\nin order to read in the database's collections.");
		}
		resultMap.remove(database.getName());
		List dbNames = new ArrayList();
		resultMap.put(database.getName(), dbNames);
		List collections = database.getCollectionsFolder().getChildren();
		for (CollectionNode node : (List<CollectionNode>) collections)
		{
			dbNames.add(node.getName());
		}
		collections = database.getFunctionsFolder().getChildren();
		for (ViewNode node : (List<ViewNode>) collections)
		{
			dbNames.add(node.getName());
		}
		collections = database.getUsersFolder().getChildren();
		for (BucketNode node : (List<BucketNode>) collections)
		{
			dbNames.add(node.getName());
		}
		collections = database.getViewsFolder().getChildren();
		for (SystemCollectionNode node : (List<SystemCollectionNode>) collections)
		{
			dbNames.add(node.getName());
		}
	}

	/**
	 * Null-guarded entry point for the GridFS menu action; the work is done in openGridFsView.
	 */
	public void openSelectedGridFsView()
	{
		Object obj = getFirstSelected();
		if (obj == null)
		{
			return;
		}
		openGridFsView(obj);
	}

	/**
	 * Collections open a GridFS tab only when they are a GridFS bucket, keyed by getBucketName;
	 * bucket nodes open by their own name. Unavailable nodes and other kinds are ignored.
	 */
	private void openGridFsView(Object obj)
	{
		if (obj instanceof CollectionNode)
		{
			CollectionNode gfsNode = (CollectionNode) obj;
			if (gfsNode.isUnavailable())
			{
				return;
			}
			MongoConnection conn = gfsNode.getConnection();

			if (gfsNode.isGridFsBucket())
			{
				appWindow.openGridFsTab(conn, gfsNode.getDatabaseName(), gfsNode.getBucketName());
			}
		}
		else if (obj instanceof BucketNode)
		{
			BucketNode bucket = (BucketNode) obj;
			if (bucket.isUnavailable())
			{
				return;
			}
			appWindow.openGridFsTab(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName());
		}
	}

	/**
	 * Requires exactly one collection or view; otherwise an info message appears and focus returns
	 * to the tree. An unavailable node is ignored silently. The editor opens in the tab folder's
	 * active context.
	 */
	public void openAggregationEditor()
	{
		Object obj = getSingleSelected();
		if (!(obj instanceof CollectionNode) && !(obj instanceof ViewNode))
		{
			MessageDialogs.showInfo(control.getShell(), "Aggregation Editor",
					"Please select a collection or view in the connection tree in the left-hand pane.");
			control.setFocus();
			return;
		}
		CollectionItemNode itemNode = (CollectionItemNode) obj;
		if (itemNode.isUnavailable())
		{
			return;
		}
		MongoConnection conn = itemNode.getConnection();
		appWindow.openAggregationEditor(appWindow.tabFolder.getActiveContext(),
				conn, itemNode.getDatabaseName(), itemNode.getName());
	}

	/**
	 * Only root items are examined, so this returns the connections of the top-level
	 * ConnectionNodes in tree order; notifyListeners and onContextMenu use it as the list of open
	 * connections.
	 */
	public List getConnectedHandles()
	{
		TreeItem[] children = getTree().getItems();
		List handles = new ArrayList();
		for (TreeItem item : children)
		{
			Object obj = item.getData();
			if (obj instanceof ConnectionNode)
			{
				handles.add(((ConnectionNode) obj).getConnection());
			}
		}

		return handles;
	}

	/**
	 * Opens the aggregation editor on the query's namespace and loads the query into it. A null
	 * composite means no editor opened. A failure while applying is logged and not rethrown, and
	 * the editor tab is not closed here.
	 */
	public void copyQueryToAggregation(AggregateQuery q)
	{
		final AggregationComposite composite = appWindow.openAggregationEditor(appWindow.tabFolder.getActiveContext(),
				q.getConnection(), q.getDatabase(), q.getCollection());
		if (composite == null)
		{
			return;
		}
		try
		{
			composite.applyExecutedQuery(null, q);
		}
		catch (Exception e)
		{
			Logger.error(e, "Cannot copy query to Aggregation Editor: ");
		}
	}

	/**
	 * Database nodes and ConnectionTreeLeaf nodes open map-reduce on a database with no
	 * collection; a collection also passes its name. Other kinds show an info message and return
	 * focus to the tree.
	 */
	public void openMapReduce()
	{
		Object obj = getFirstSelected();
		String collectionName = null;
		DatabaseNode dbNode = null;
		if (obj instanceof DatabaseNode)
		{
			dbNode = (DatabaseNode) obj;
		}
		else if (obj instanceof ConnectionTreeLeaf)
		{
			dbNode = ((ConnectionTreeLeaf) obj).getDatabaseNode();
		}
		else if (obj instanceof CollectionNode)
		{
			collectionName = ((CollectionNode) obj).getName();
			dbNode = ((CollectionNode) obj).getDatabase();
		}
		else
		{
			MessageDialogs.showInfo(control.getShell(), "Map-Reduce Tab",
					"Please select a database, collection, or view in the connection tree in the left-hand pane.");
			control.setFocus();
			return;
		}
		appWindow.openMapReduce(appWindow.tabFolder.getActiveContext(),
				dbNode.getConnection(), dbNode.getName(), collectionName, null, null, null);
	}

	/**
	 * Variant with no-op success and failure callbacks.
	 */
	public void openIntelliShellForSelection()
	{
		openIntelliShellForSelection(res -> {
		}, err -> {
		});
	}

	/** Opens IntelliShell on the selection; onSuccess gets its tab once the shell has started. */
	public void openIntelliShellForSelection(Consumer onSuccess, Consumer onFailure)
	{
		// An empty selection shows a hint instead of opening a shell.
		Object selected = getFirstSelected();
		if (selected == null)
		{
			MessageDialogs.showInfo(control.getShell(), "IntelliShell",
					"Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
			control.setFocus();
			return;
		}
		openIntelliShellFor(selected, onSuccess, onFailure);
	}

	private void openIntelliShellFor(Object obj)
	{
		openIntelliShellFor(obj, res -> {
		}, err -> {
		});
	}

	/**
	 * Derives the database and collection for the shell from the node kind. collection stays an
	 * empty string, not null, unless a collection or view is selected; database can stay null, for
	 * example for a connection with no databases. Non-SourceItem data is ignored.
	 */
	private void openIntelliShellFor(Object obj, Consumer onSuccess, Consumer onFailure)
	{
		if (!(obj instanceof SourceItem))
		{
			return;
		}

		ReplicaSetMember member = null;
		String database = null;
		String collection = "";
		final MongoConnection connection;

		SourceItem sourceItem = (SourceItem) obj;
		connection = sourceItem.getConnection();
		if (sourceItem instanceof CollectionNode)
		{
			database = ((CollectionNode) sourceItem).getDatabaseName();
			collection = sourceItem.getName();
		}
		else if (sourceItem instanceof ViewNode)
		{
			database = ((ViewNode) sourceItem).getDatabaseName();
			collection = sourceItem.getName();
		}
		else if (sourceItem instanceof DatabaseNode)
		{
			database = sourceItem.getName();
		}
		else if (sourceItem instanceof ConnectionNode)
		{
			final ConnectionNode connectionNode = (ConnectionNode) sourceItem;
			// For a connection the shell starts in the test database when the node lists one, else
			// in the first listed database.
			if (connectionNode.findDatabase("test") != null)
			{
				database = "test";
			}
			else
			{
				List dbs = connectionNode.getDatabases();
				if (!dbs.isEmpty())
				{
					database = ((DatabaseNode) dbs.get(0)).getName();
				}
			}
		}
		else if (sourceItem instanceof ReplicaSetMemberNode)
		{
			// The member is passed on to openIntelliShell; the database comes from the
			// ConnectionNode two levels up, and the cast requires the grandparent to be one.
			member = ((ReplicaSetMemberNode) sourceItem).getMember();
			Logger.debug("Opening IntelliShell to replica member {0}", member);
			final ConnectionNode connectionNode = (ConnectionNode) sourceItem.getParentNode().getParentNode();
			if (connectionNode.findDatabase("test") != null)
			{
				database = "test";
			}
			else
			{
				List dbs = connectionNode.getDatabases();
				if (!dbs.isEmpty())
				{
					database = ((DatabaseNode) dbs.get(0)).getName();
				}
			}
		}
		else if (sourceItem instanceof ConnectionTreeLeaf)
		{
			database = ((ConnectionTreeLeaf) sourceItem).getDatabaseName();
		}
		else if (sourceItem instanceof IndexNode)
		{
			final IndexNode indexNode = (IndexNode) sourceItem;
			if (indexNode.getDatabase() != null)
			{
				database = indexNode.getDatabase().getName();
			}
		}
		else if (sourceItem instanceof BucketNode)
		{
			database = ((BucketNode) sourceItem).getDatabaseName();
		}

		// A lambda can only capture an effectively final variable, and member is reassigned above,
		// hence this copy.
		final ReplicaSetMember finalMember = member;

		// The member supplier is passed only for replica members and is null otherwise; the color
		// goes in as a method reference, so the node's color is read whenever openIntelliShell
		// asks for it.
		appWindow.openIntelliShell(
				appWindow.tabFolder,
				connection,
				database,
				collection,
				finalMember != null ? () -> finalMember : null,
						sourceItem::getColor,
						onSuccess,
						onFailure);
	}

	/**
	 * Single selection only. Collections and views open on their namespace after an availability
	 * check; ConnectionTreeLeaf and database nodes open on the database with no collection;
	 * anything else shows an info message.
	 */
	public void openSqlTab()
	{
		Object selected = getSingleSelected();

		if (selected instanceof CollectionNode || selected instanceof ViewNode)
		{
			CollectionItemNode itemNode = (CollectionItemNode) selected;
			if (itemNode.isUnavailable())
			{
				return;
			}
			appWindow.openSqlTab(appWindow.tabFolder.getActiveContext(), itemNode.getConnection(), itemNode.getDatabaseName(), itemNode.getName());
		}
		else if (selected instanceof ConnectionTreeLeaf)
		{
			ConnectionTreeLeaf groupNode = (ConnectionTreeLeaf) selected;
			appWindow.openSqlTab(appWindow.tabFolder.getActiveContext(), groupNode.getConnection(), groupNode.getDatabaseName(), null);
		}
		else if (selected instanceof DatabaseNode)
		{
			DatabaseNode dbNode = (DatabaseNode) selected;
			appWindow.openSqlTab(appWindow.tabFolder.getActiveContext(), dbNode.getConnection(), dbNode.getName(), null);
		}
		else
		{
			MessageDialogs.showInfo(control.getShell(), "SQL Tab",
					"Please select a database, collection, or view in the connection tree in the left-hand pane.");
			control.setFocus();
		}
	}

	/**
	 * Rebuilds the window menus from the shell's menu builder and then updates the window's
	 * actions, whatever the selection.
	 */
	public void updateSelectionState()
	{
		appWindow.updateMenus(appWindow.getMenuBuilder(getControl().getShell()),
				new InfoBarOptions().withOptionNine());

		if (ArrayUtils.isNullOrEmpty(getSelectedData()))
		{
			appWindow.updateActions();
		}
		else
		{
			appWindow.updateActions();
		}
	}

	/**
	 * Used for the exportData flags. Gives false for an empty selection, a non-SourceItem, a
	 * second connection or an IndexNode, checked in selection order; reaching a CollectionItemNode
	 * returns at once whether that node is available. Connections are compared by identity.
	 */
	private boolean allSameConnection()
	{
		Object[] obj = getSelectedData();
		if (obj == null || obj.length == 0)
		{
			return false;
		}
		MongoConnection connection = null;

		for (Object o : obj)
		{
			if (!(o instanceof SourceItem))
			{
				return false;
			}
			SourceItem sourceItem = (SourceItem) o;
			if (connection == null)
			{
				connection = sourceItem.getConnection();
			}
			if (connection != sourceItem.getConnection())
			{
				return false;
			}
			if (o instanceof IndexNode)
			{
				return false;
			}
			else if (o instanceof CollectionItemNode)
			{
				return !((CollectionItemNode) o).isUnavailable();
			}
		}
		return true;
	}

	/**
	 * Returns the flags for the kind of the first selected node. Shortcuts use it to check whether
	 * an action is allowed. Subtypes must be tested before their supertypes, for example
	 * SystemCollectionTreeNode before CollectionTreeNode. All flags are false when no branch
	 * matches.
	 */
	public DocumentFlags getMenuState()
	{
		DocumentFlags result = new DocumentFlags();

		Object obj = getFirstSelected();
		if (obj instanceof ConnectionNode)
		{
			return getConnectionMenuState();
		}
		else if (obj instanceof DatabaseNode)
		{
			return getDatabaseMenuState();
		}
		else if (obj instanceof SystemCollectionTreeNode)
		{
			return getSystemCollectionGroupMenuState();
		}
		else if (obj instanceof SystemCollectionNode)
		{
			return getSystemCollectionMenuState();
		}
		else if (obj instanceof CollectionTreeNode)
		{
			return getCollectionGroupMenuState();
		}
		else if (obj instanceof CollectionNode)
		{
			return getCollectionMenuState();
		}
		else if (obj instanceof IndexNode)
		{
			return getIndexMenuState();
		}
		else if (obj instanceof ProcedureTreeNode)
		{
			return getBucketGroupMenuState();
		}
		else if (obj instanceof BucketNode)
		{
			return getBucketMenuState();
		}
		else if (obj instanceof FunctionsFolder)
		{
			return getViewListMenuState();
		}
		else if (obj instanceof ViewNode)
		{
			return getViewMenuState();
		}
		else if (obj instanceof ReplicaSetMemberNode)
		{
			return getDirectConnectionMenuState();
		}

		return result;
	}

	/**
	 * Flags for a selection of databases. collectionsOnly stays true only while every node is a
	 * DatabaseNode, and any IndexNode returns all flags false. Most actions need one database on
	 * one connection; drop accepts several on one connection, copyName any number. restricted
	 * marks an external database, and addDatabaseMenu disables items for it instead of hiding
	 * them.
	 */
	public DocumentFlags getDatabaseMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		final List<DatabaseNode> databases = new ArrayList<>();
		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}

		MongoConnection connection = null;

		// connection ends up as the connection of the last SourceItem in the selection; it is read
		// only by the view-version check below.
		for (Object o : objArray)
		{
			if (o instanceof SourceItem)
			{
				connection = ((SourceItem) o).getConnection();
			}
		}
		boolean sameConnection = allSameConnectionOf(objArray);
		boolean collectionsOnly = true;

		for (Object o : objArray)
		{
			if (o instanceof DatabaseNode)
			{
				DatabaseNode dbNode = (DatabaseNode) o;
				databases.add(dbNode);
				if (dbNode.isExternal())
				{
					result.restricted = true;
				}
			}
			else if (o instanceof IndexNode)
			{
				return result;
			}
			else
			{
				collectionsOnly = false;
			}
		}
		if (databases.isEmpty())
		{
			return result;
		}

		result.openIntelliShell = (sameConnection && collectionsOnly && databases.size() == 1);
		result.openSql = (sameConnection && collectionsOnly && databases.size() == 1);
		result.copy = (sameConnection && collectionsOnly && databases.size() == 1);
		result.copyName = collectionsOnly;
		// Paste also needs a non-empty CopyBuffer of any kind; pasteIntoSelected then picks which
		// kind to paste.
		result.paste = (sameConnection && collectionsOnly && databases.size() == 1 && !copyBuffer.isEmpty());
		result.exportData = allSameConnection();
		result.importData = (sameConnection && collectionsOnly && databases.size() == 1);
		result.drop = (sameConnection && collectionsOnly);
		result.add = (sameConnection && collectionsOnly && databases.size() == 1);
		// Adding views needs the server to be at version 3.3 or later, on top of the conditions
		// for add.
		result.addView = (result.add && connection.isVersionOrLater(ServerVersion.of(3, 3)));
		result.manageRoles = result.manageUsers = (sameConnection && collectionsOnly && databases.size() == 1);
		result.storedFunctions = (sameConnection && collectionsOnly && databases.size() == 1);
		result.databaseStatistics = (sameConnection && collectionsOnly && databases.size() == 1);
		result.collectionStatistics = (sameConnection && collectionsOnly && databases.size() == 1);
		result.currentOperations = (sameConnection && collectionsOnly && databases.size() == 1);
		result.serverInfo = (sameConnection && collectionsOnly && databases.size() == 1);
		result.compare = (sameConnection && collectionsOnly && databases.size() == 1);
		result.refreshItem = (sameConnection && collectionsOnly && databases.size() == 1);
		// multiple drives the singular or plural wording of item labels.
		result.multiple = (databases.size() > 1);

		return result;
	}

	/**
	 * Builds the database context menu from getDatabaseMenuState. Items appear in a fixed order
	 * with separators between groups, and many are created but disabled for a restricted database.
	 * The Copy, Copy Name, Paste, Drop and Refresh shortcuts shown match bindings in
	 * createKeyBindings.
	 */
	private void addDatabaseMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getDatabaseMenuState();
		if (flags.openIntelliShell)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open Inte&lliShell");
			item.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new OpenIntelliShellDatabaseListener(this));
		}
		if (flags.openSql)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open SQL");
			item.setImage(IconRegistry.getIcon(IconKey.SQL));
			item.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'L');
			item.addSelectionListener(new OpenSqlDatabaseListener(this));
		}
		if (flags.openIntelliShell || flags.openSql)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.copy)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy All Collections/Views/Buckets");
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.setEnabled(!flags.restricted);
			copyItem.addSelectionListener(new CopyAllCollectionsListener(this));
		}
		if (flags.copyName)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));
		}
		if (flags.paste)
		{
			AcceleratorMenuItem pasteCollectionsItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			pasteCollectionsItem.applyBlankIcon();
			pasteCollectionsItem.setText("&Paste " + copyBuffer.toString());
			pasteCollectionsItem.setAccelerator(SWT.MOD1 + 'V');
			pasteCollectionsItem.setEnabled(!copyBuffer.isEmpty() && !flags.restricted);
			pasteCollectionsItem.addSelectionListener(new PasteIntoDatabaseListener(this));
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportCollectionsItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			exportCollectionsItem.applyBlankIcon();
			exportCollectionsItem.setText("&Export Collections...");
			exportCollectionsItem.addSelectionListener(new ExportCollectionsListener(this));
		}
		if (flags.importData)
		{
			AcceleratorMenuItem importCollectionsItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			importCollectionsItem.applyBlankIcon();
			importCollectionsItem.setText("&Import Collections...");
			importCollectionsItem.setEnabled(!flags.restricted);
			importCollectionsItem.addSelectionListener(new ImportCollectionsListener(this));
		}

		// The SQL migration cascade, preceded by its own separator, appears when import or export
		// is allowed.
		addSqlMigrationItems(contextMenu, flags, true, false);

		if (flags.drop)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem deleteItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			deleteItem.applyBlankIcon();
			deleteItem.setText("&Drop " + TextUtils.pluralize("Database", !flags.multiple));
			deleteItem.setEnabled(!flags.restricted);
			deleteItem.setAccelerator(0x7f); // DEL
			deleteItem.addSelectionListener(new DropDatabaseListener(this));
		}
		// The add entries are bracketed by separators; Add View appears only when addView also
		// passed the version check.
		if (flags.add)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem addCollection = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addCollection.applyBlankIcon();
			addCollection.setText("Add &Collection...");
			addCollection.setEnabled(!flags.restricted);
			addCollection.addSelectionListener(new AddCollectionListener(this));

			if (flags.addView)
			{
				AcceleratorMenuItem addView = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
				addView.applyBlankIcon();
				addView.setText("Add &View...");
				addView.setEnabled(!flags.restricted);
				addView.addSelectionListener(new AddViewListener(this));
			}
			AcceleratorMenuItem addBucket = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addBucket.applyBlankIcon();
			addBucket.setText("Add GridFS &Bucket...");
			addBucket.setEnabled(!flags.restricted);
			addBucket.addSelectionListener(new AddGridFsBucketListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.manageUsers)
		{
			AcceleratorMenuItem manageUsersItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			manageUsersItem.applyBlankIcon();
			manageUsersItem.setText("Manage &Users");
			manageUsersItem.addSelectionListener(new ManageUsersListener(this));
		}
		if (flags.manageRoles)
		{
			AcceleratorMenuItem manageRolesItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			manageRolesItem.applyBlankIcon();
			manageRolesItem.setText("Ma&nage Roles");
			manageRolesItem.setEnabled(!flags.restricted);
			manageRolesItem.addSelectionListener(new ManageRolesListener(this));
		}
		if (flags.storedFunctions)
		{
			AcceleratorMenuItem storedFunctionItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			storedFunctionItem.applyBlankIcon();
			storedFunctionItem.setText("Add / Edit Stored Functions");
			storedFunctionItem.addSelectionListener(new EditStoredFunctionsListener(this));
			storedFunctionItem.setEnabled(!flags.restricted);

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.databaseStatistics)
		{
			AcceleratorMenuItem dbStatsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			dbStatsItem.setText("D&B Statistics");
			dbStatsItem.applyBlankIcon();
			dbStatsItem.setEnabled(!flags.restricted);
			dbStatsItem.addSelectionListener(new DbStatisticsListener(this));
		}
		if (flags.collectionStatistics)
		{
			AcceleratorMenuItem statsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			statsItem.setText("Collection S&tatistics");
			statsItem.applyBlankIcon();
			statsItem.setEnabled(!flags.restricted);
			statsItem.addSelectionListener(new CollectionStatisticsListener(this));
		}
		if (flags.currentOperations)
		{
			AcceleratorMenuItem currentOpsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			currentOpsItem.setText("Current &Operations");
			currentOpsItem.applyBlankIcon();
			currentOpsItem.setEnabled(!flags.restricted);
			currentOpsItem.addSelectionListener(new CurrentOperationsListener(this));
		}
		// Server info is a cascade built from the first selected node's connection.
		if (flags.serverInfo)
		{
			addServerInfoMenu(contextMenu);
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.compare)
		{
			final AcceleratorMenuItem compareItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			compareItem.setText("Co&mpare To...");
			compareItem.setImage(IconRegistry.getIcon(IconKey.DCS));
			compareItem.addSelectionListener(new CompareToListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.refreshItem)
		{
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshSelectedListener(this));
		}
	}

	/**
	 * Flags for a selection of collections. A system collection anywhere clears collectionsOnly,
	 * so mixing one with plain collections disables most items; any index returns all false, as
	 * does a selection with no collection or no connection. Example: three collections of one
	 * database give copy, drop, clear, compare, mask, reschema and copyName with multiple set,
	 * while single-node actions such as open and rename stay off.
	 */
	public DocumentFlags getCollectionMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		final List<CollectionNode> collections = new ArrayList<>();
		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		MongoConnection connection = null;
		for (Object o : objArray)
		{
			if (o instanceof SourceItem)
			{
				connection = ((SourceItem) o).getConnection();
			}
		}
		boolean sameConnection = allSameConnectionOf(objArray);
		boolean sameDatabase = sameConnection && allSameDatabase(objArray);
		boolean collectionsOnly = true;

		for (Object o : objArray)
		{
			if (o instanceof SystemCollectionNode)
			{
				collectionsOnly = false;
			}
			else if (o instanceof CollectionNode)
			{
				collections.add((CollectionNode) o);
			}
			else if (o instanceof IndexNode)
			{
				return result;
			}
			else
			{
				collectionsOnly = false;
			}
		}
		if (collections.isEmpty())
		{
			return result;
		}
		if (connection == null)
		{
			return result;
		}

		result.openIntelliShell = (sameConnection && collectionsOnly && collections.size() == 1);
		result.openTab = (sameConnection && collectionsOnly && collections.size() == 1);
		result.openSql = result.openTab;
		result.openAggregation = result.openTab;
		result.openMapReduce = result.openTab;
		result.rename = (sameConnection && collectionsOnly && collections.size() == 1);
		result.duplicate = (sameConnection && collectionsOnly && collections.size() == 1);
		// The GridFS view is offered only when the single selected collection is itself a GridFS
		// bucket.
		result.openGridFs = (result.openTab && collections.get(0).isGridFsBucket());
		result.copy = (sameDatabase && collectionsOnly);
		result.copyName = collectionsOnly;
		result.exportData = allSameConnection();
		result.importData = (sameConnection && collectionsOnly && collections.size() == 1);
		result.drop = result.clear = (sameConnection && collectionsOnly);
		result.addIndex = (sameConnection && collectionsOnly && collections.size() == 1);
		// The validator item also needs canShowStats on the selected collection.
		result.editValidator = (sameConnection && collectionsOnly && collections.size() == 1 && collections.get(0).canShowStats());
		result.addView = (sameConnection && collectionsOnly && collections.size() == 1
				&& connection.isVersionOrLater(ServerVersion.of(3, 3)));
		result.collectionStatistics = (sameConnection && collectionsOnly && collections.size() == 1);
		result.currentOperations = (sameConnection && collectionsOnly && collections.size() == 1);
		result.serverInfo = (sameConnection && collectionsOnly && collections.size() == 1);
		result.compare = (sameConnection && collectionsOnly);
		result.analyzeSchema = (sameConnection && collectionsOnly && collections.size() == 1);
		result.reschema = collectionsOnly;
		result.refreshCollection = (sameConnection && collectionsOnly && collections.size() == 1);
		result.collectionStatistics = (sameConnection && collectionsOnly && collections.size() == 1);
		result.serverInfo = (sameConnection && collectionsOnly && collections.size() == 1);
		result.multiple = (collections.size() > 1);
		result.mask = collectionsOnly && sameConnection;

		// Paste onto a collection requires a buffer holding collections and no database, bucket,
		// system-collection or view entries, plus exactly one target collection.
		final boolean pasteEnabled = !(copyBuffer.hasDatabase() || copyBuffer.hasBuckets() || copyBuffer.hasSystemCollections() || copyBuffer.hasViews()) && !copyBuffer.collections.isEmpty();
		result.paste = (!result.multiple && collectionsOnly && pasteEnabled);

		return result;
	}

	/**
	 * Builds the collection menu. The open item matching the default collection view type in
	 * AppProperties also takes Enter as accelerator, mirroring activateItem; Open Collection Tab
	 * is the menu's default item either way.
	 */
	private void addCollectionMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getCollectionMenuState();
		if (flags.openGridFs)
		{
			AcceleratorMenuItem openAsGridFsBucket = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openAsGridFsBucket.setText("&Open GridFS View");
			openAsGridFsBucket.applyBlankIcon();
			openAsGridFsBucket.addSelectionListener(new OpenGridFsViewListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.openTab)
		{
			AcceleratorMenuItem openCollectionTabItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openCollectionTabItem.setImage(IconRegistry.getIcon(IconKey.Collection));
			openCollectionTabItem.setText("&Open Collection Tab");
			openCollectionTabItem.setAccelerator(SWT.F10);
			openCollectionTabItem.addSelectionListener(new OpenCollectionTabListener(this));
			if (AppProperties.getInstance().getDefaultCollectionViewType() == TabType.COLLECTION_VIEW)
			{
				openCollectionTabItem.setAccelerator(SWT.CR);
			}
			contextMenu.setDefaultItem(openCollectionTabItem);

			AcceleratorMenuItem openCollectionTabCustomPageSizeItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openCollectionTabCustomPageSizeItem.applyBlankIcon();
			openCollectionTabCustomPageSizeItem.setText("Open Collection With Custom &Page Size...");
			openCollectionTabCustomPageSizeItem.addSelectionListener(new OpenCollectionCustomPageSizeListener(this));
		}
		if (flags.openIntelliShell)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open Inte&lliShell");
			item.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new OpenIntelliShellCollectionListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.INTELLISHELL)
			{
				item.setAccelerator(SWT.CR);
			}
		}
		if (flags.openSql)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open SQL");
			item.setImage(IconRegistry.getIcon(IconKey.SQL));
			item.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'L');
			item.addSelectionListener(new OpenSqlCollectionListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.SQL)
			{
				item.setAccelerator(SWT.CR);
			}
		}
		if (flags.openAggregation)
		{
			AcceleratorMenuItem openAggregationEditorItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openAggregationEditorItem.setText("Open &Aggregation Editor");
			openAggregationEditorItem.setImage(IconRegistry.getIcon(IconKey.Aggregation));
			openAggregationEditorItem.setAccelerator(SWT.F4);
			openAggregationEditorItem.addSelectionListener(new OpenAggregationEditorListener(this));

			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.AGGREGATION_BUILDER)
			{
				openAggregationEditorItem.setAccelerator(SWT.CR);
			}
		}
		if (flags.openMapReduce)
		{
			AcceleratorMenuItem mapReduceItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			mapReduceItem.setText("Open &Map-Reduce");
			mapReduceItem.setAccelerator(SWT.MOD1 + 'M');
			mapReduceItem.applyBlankIcon();
			mapReduceItem.addSelectionListener(new OpenMapReduceListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		// separator records whether any export, import, copy or paste item was added, so the
		// closing separator appears only after a non-empty group.
		boolean separator = false;
		if (flags.exportData)
		{
			separator = true;
			AcceleratorMenuItem exportCollection = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportCollection.applyBlankIcon();
			exportCollection.setText("&Export " + TextUtils.pluralize("Collection", !flags.multiple) + "...");
			exportCollection.addSelectionListener(new ExportSelectedListener(this));
		}
		if (flags.importData)
		{
			separator = true;
			AcceleratorMenuItem importData = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			importData.setText("&Import Data...");
			importData.applyBlankIcon();
			importData.addSelectionListener(new ImportDataListener(this));
		}
		if (flags.copy)
		{
			separator = true;
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy " + TextUtils.pluralize("Collection", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.addSelectionListener(new CopyCollectionListener(this));
		}
		if (flags.copyName)
		{
			separator = true;
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));
		}
		if (flags.paste)
		{
			separator = true;
			AcceleratorMenuItem pasteCollectionItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			pasteCollectionItem.applyBlankIcon();
			pasteCollectionItem.setText("&Paste " + copyBuffer.toString());
			pasteCollectionItem.setAccelerator(SWT.MOD1 + 'V');
			pasteCollectionItem.addSelectionListener(new PasteCollectionListener(this));
		}
		if (separator)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}

		addSqlMigrationItems(contextMenu, flags, false, true);

		if (flags.rename)
		{
			AcceleratorMenuItem renameItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			renameItem.setText("Rena&me Collection...");
			renameItem.applyBlankIcon();
			renameItem.addSelectionListener(new RenameCollectionListener(this));
		}
		if (flags.duplicate)
		{
			AcceleratorMenuItem duplicateItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			duplicateItem.setText("D&uplicate Collection");
			duplicateItem.applyBlankIcon();
			duplicateItem.addSelectionListener(new DuplicateCollectionListener(this));
		}
		if (flags.clear)
		{
			AcceleratorMenuItem clearMenuItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			clearMenuItem.setText("C&lear " + TextUtils.pluralize("Collection", !flags.multiple));
			clearMenuItem.applyBlankIcon();
			clearMenuItem.setAccelerator(SWT.CTRL | SWT.DEL);
			clearMenuItem.addSelectionListener(new ClearCollectionListener(this));
		}
		if (flags.drop)
		{
			AcceleratorMenuItem deleteItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			deleteItem.setText("D&rop " + TextUtils.pluralize("Collection", !flags.multiple));
			deleteItem.applyBlankIcon();
			deleteItem.setAccelerator(0x7f); // DEL
			deleteItem.addSelectionListener(new DropCollectionListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.addIndex)
		{
			AcceleratorMenuItem addIndex = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addIndex.setText("Add Inde&x...");
			addIndex.applyBlankIcon();
			addIndex.addSelectionListener(new AddIndexListener(this));
		}
		if (flags.editValidator)
		{
			AcceleratorMenuItem editValidatorItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			editValidatorItem.setText("Add/Edit &Validator...");
			editValidatorItem.applyBlankIcon();
			editValidatorItem.addSelectionListener(new EditValidatorListener(this));
		}
		if (flags.addView)
		{
			AcceleratorMenuItem addView = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addView.setText("Add Vie&w Here...");
			addView.setImage(IconRegistry.getIcon(IconKey.ViewAdd));
			addView.addSelectionListener(new AddViewHereListener(this));
		}
		// This separator is added whatever the flags.
		new MenuItem(contextMenu, SWT.SEPARATOR);

		if (flags.mask)
		{
			AcceleratorMenuItem maskItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			maskItem.setText("Mask " + TextUtils.pluralize("Collection", !flags.multiple));
			maskItem.setImage(IconRegistry.getIcon(IconKey.DataMasking));
			maskItem.addSelectionListener(new MaskCollectionListener(this));
		}
		if (flags.analyzeSchema)
		{
			AcceleratorMenuItem analyzeItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			analyzeItem.setText("&Analyze Schema...");
			analyzeItem.setImage(IconRegistry.getIcon(IconKey.SchemaExplorer));
			analyzeItem.addSelectionListener(new AnalyzeSchemaListener(this));
		}
		if (flags.reschema)
		{
			AcceleratorMenuItem reschemaItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			reschemaItem.setText("Reschema...");
			reschemaItem.setImage(IconRegistry.getIcon(IconKey.Reschema));
			reschemaItem.addSelectionListener(new ReschemaListener(this));
		}
		if (flags.compare)
		{
			final AcceleratorMenuItem compareItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			compareItem.setText("Co&mpare To...");
			compareItem.setImage(IconRegistry.getIcon(IconKey.DCS));
			compareItem.addSelectionListener(new CompareToCollectionListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.currentOperations)
		{
			AcceleratorMenuItem currentOpsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			currentOpsItem.setText("Current &Operations");
			currentOpsItem.applyBlankIcon();
			currentOpsItem.addSelectionListener(new CurrentOperationsCollectionListener(this));
		}
		if (flags.collectionStatistics)
		{
			AcceleratorMenuItem statsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			statsItem.setText("Collection S&tatistics");
			statsItem.applyBlankIcon();
			statsItem.addSelectionListener(new CollectionStatisticsCollectionListener(this));
		}
		if (flags.serverInfo)
		{
			addServerInfoMenu(contextMenu);
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.refreshCollection)
		{
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshCollectionListener(this));
		}
	}

	/**
	 * Flags for a selection of views. viewsOnly is cleared by any other node, an index included,
	 * instead of returning early, and no paste flag is set. edit is the base for opening a tab,
	 * the aggregation editor and SQL.
	 */
	public DocumentFlags getViewMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		final List<ViewNode> viewNodes = new ArrayList<>();
		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		boolean sameConnection = allSameConnectionOf(objArray);
		boolean sameDatabase = sameConnection && allSameDatabase(objArray);
		boolean viewsOnly = true;

		for (Object o : objArray)
		{
			if (o instanceof ViewNode)
			{
				viewNodes.add((ViewNode) o);
			}
			else
			{
				viewsOnly = false;
			}
		}
		if (viewNodes.isEmpty())
		{
			return result;
		}

		result.openIntelliShell = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.edit = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.openTab = result.edit;
		result.openAggregation = result.edit;
		result.openSql = result.edit;
		result.rename = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.copyName = viewsOnly;
		result.copy = (sameDatabase && viewsOnly);
		result.exportData = allSameConnection();
		result.addView = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.drop = result.clear = (sameConnection && viewsOnly);
		result.collectionStatistics = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.currentOperations = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.serverInfo = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.analyzeSchema = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.reschema = (sameConnection && viewsOnly && viewNodes.size() == 1);
		result.multiple = (viewNodes.size() > 1);
		result.mask = viewsOnly && sameConnection;

		return result;
	}

	/**
	 * Builds the view menu; as in addCollectionMenu the default view type decides which open item
	 * also takes Enter, and Open View Tab is the default item.
	 */
	private void addViewMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getViewMenuState();
		if (flags.openTab)
		{
			AcceleratorMenuItem openViewTabItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openViewTabItem.setImage(IconRegistry.getIcon(IconKey.Collection));
			openViewTabItem.setText("&Open View Tab");
			openViewTabItem.setAccelerator(SWT.F10);
			openViewTabItem.addSelectionListener(new OpenViewTabListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.COLLECTION_VIEW)
			{
				openViewTabItem.setAccelerator(SWT.CR);
			}
			contextMenu.setDefaultItem(openViewTabItem);

			AcceleratorMenuItem openViewTabCustomPageSizeItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openViewTabCustomPageSizeItem.applyBlankIcon();
			openViewTabCustomPageSizeItem.setText("Open &View With Custom Page Size...");
			openViewTabCustomPageSizeItem.addSelectionListener(new OpenViewCustomPageSizeListener(this));
		}
		if (flags.openIntelliShell)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open Inte&lliShell");
			item.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new OpenIntelliShellViewListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.INTELLISHELL)
			{
				item.setAccelerator(SWT.CR);
			}
		}
		if (flags.openSql)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open SQL");
			item.setImage(IconRegistry.getIcon(IconKey.SQL));
			item.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'L');
			item.addSelectionListener(new OpenSqlViewListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.SQL)
			{
				item.setAccelerator(SWT.CR);
			}
		}
		if (flags.openAggregation)
		{
			AcceleratorMenuItem openAggregationEditorItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openAggregationEditorItem.setText("Open &Aggregation Editor");
			openAggregationEditorItem.setImage(IconRegistry.getIcon(IconKey.Aggregation));
			openAggregationEditorItem.setAccelerator(SWT.F4);
			openAggregationEditorItem.addSelectionListener(new OpenAggregationViewListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.AGGREGATION_BUILDER)
			{
				openAggregationEditorItem.setAccelerator(SWT.CR);
			}

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportView = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportView.applyBlankIcon();
			exportView.setText("&Export " + TextUtils.pluralize("View", !flags.multiple) + "...");
			exportView.addSelectionListener(new ExportSelectedListener(this));
		}
		if (flags.copy)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy " + TextUtils.pluralize("View", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.addSelectionListener(new CopyViewListener(this));
		}
		if (flags.copyName)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}

		addSqlMigrationItems(contextMenu, flags, false, true);

		if (flags.edit)
		{
			AcceleratorMenuItem editItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			editItem.applyBlankIcon();
			editItem.setText("&Edit View");
			editItem.addSelectionListener(new EditViewListener(this));
		}
		if (flags.rename)
		{
			AcceleratorMenuItem renameItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			renameItem.setText("Rena&me View...");
			renameItem.applyBlankIcon();
			renameItem.addSelectionListener(new RenameViewListener(this));
		}
		if (flags.drop)
		{
			AcceleratorMenuItem dropItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			dropItem.setText("D&rop " + TextUtils.pluralize("View", !flags.multiple));
			dropItem.applyBlankIcon();
			dropItem.setAccelerator(0x7f); // DEL
			dropItem.addSelectionListener(new DropViewListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.addView)
		{
			AcceleratorMenuItem addViewItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addViewItem.setText("Add Vie&w Here...");
			addViewItem.setImage(IconRegistry.getIcon(IconKey.ViewAdd));
			addViewItem.addSelectionListener(new AddViewHereViewListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.mask)
		{
			AcceleratorMenuItem maskItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			maskItem.setText("Mask " + TextUtils.pluralize("View", !flags.multiple));
			maskItem.setImage(IconRegistry.getIcon(IconKey.DataMasking));
			maskItem.addSelectionListener(new MaskViewListener(this));
		}
		if (flags.analyzeSchema)
		{
			AcceleratorMenuItem analyzeItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			analyzeItem.setText("&Analyze Schema...");
			analyzeItem.setImage(IconRegistry.getIcon(IconKey.SchemaExplorer));
			analyzeItem.addSelectionListener(new AnalyzeSchemaViewListener(this));
		}
		if (flags.reschema)
		{
			AcceleratorMenuItem reschemaItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			reschemaItem.setText("Reschema...");
			reschemaItem.setImage(IconRegistry.getIcon(IconKey.Reschema));
			reschemaItem.addSelectionListener(new ReschemaViewListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}

		if (flags.currentOperations)
		{
			AcceleratorMenuItem currentOpsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			currentOpsItem.setText("Current &Operations");
			currentOpsItem.applyBlankIcon();
			currentOpsItem.addSelectionListener(new CurrentOperationsViewListener(this));
		}
		if (flags.serverInfo)
		{
			addServerInfoMenu(contextMenu);
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
	}

	/**
	 * Flags for a selection of bucket nodes. Single-bucket actions need one bucket on one
	 * connection; copy needs all buckets in one database; drop and clear accept several buckets on
	 * one connection.
	 */
	public DocumentFlags getBucketMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		final List<BucketNode> buckets = new ArrayList<>();
		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		boolean sameConnection = allSameConnectionOf(objArray);
		boolean sameDatabase = sameConnection && allSameDatabase(objArray);
		boolean bucketsOnly = true;

		for (Object o : objArray)
		{
			if (o instanceof BucketNode)
			{
				buckets.add((BucketNode) o);
			}
			else
			{
				bucketsOnly = false;
			}
		}
		if (buckets.isEmpty())
		{
			return result;
		}

		result.openIntelliShell = (sameConnection && bucketsOnly && buckets.size() == 1);
		result.openSql = (sameConnection && bucketsOnly && buckets.size() == 1);
		result.openGridFs = (sameConnection && bucketsOnly && buckets.size() == 1);
		result.copy = (sameDatabase && bucketsOnly);
		result.copyName = bucketsOnly;
		result.paste = (sameConnection && bucketsOnly && buckets.size() == 1 && copyBuffer.hasViews());
		result.exportData = allSameConnection();
		result.drop = result.clear = (sameConnection && bucketsOnly);
		result.serverInfo = (sameConnection && bucketsOnly && buckets.size() == 1);
		result.multiple = (buckets.size() > 1);

		return result;
	}

	/**
	 * Open GridFS View is the default item and takes Enter, matching activateItem's bucket branch.
	 */
	private void addBucketMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getBucketMenuState();
		if (flags.openGridFs)
		{
			AcceleratorMenuItem gridFsMenuItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			gridFsMenuItem.applyBlankIcon();
			gridFsMenuItem.setText("&Open GridFS View");
			gridFsMenuItem.addSelectionListener(new OpenGridFsBucketListener(this));
			gridFsMenuItem.setAccelerator(SWT.CR);
			contextMenu.setDefaultItem(gridFsMenuItem);
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportBucket = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportBucket.applyBlankIcon();
			exportBucket.setText("&Export " + TextUtils.pluralize("Bucket", !flags.multiple) + "...");
			exportBucket.addSelectionListener(new ExportSelectedListener(this));
		}
		if (flags.copy)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy " + TextUtils.pluralize("Bucket", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.addSelectionListener(new CopyBucketListener(this));
		}
		if (flags.copyName)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.drop)
		{
			AcceleratorMenuItem dropItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			dropItem.setText("D&rop " + TextUtils.pluralize("Bucket", !flags.multiple));
			dropItem.applyBlankIcon();
			dropItem.setAccelerator(0x7f); // DEL
			dropItem.addSelectionListener(new DropBucketListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}

		if (flags.openIntelliShell)
		{
			AcceleratorMenuItem intellishellItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			intellishellItem.setText("Open Inte&lliShell");
			intellishellItem.applyBlankIcon();
			intellishellItem.addSelectionListener(new OpenIntelliShellBucketListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.serverInfo)
		{
			addServerInfoMenu(contextMenu);
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
	}

	/**
	 * Flags for system collections. single is the shared condition of one system collection on one
	 * connection. copy also needs every selected system collection to be copyable, the same test
	 * copySystemCollections applies. Any index returns all false.
	 */
	public DocumentFlags getSystemCollectionMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		final List<SystemCollectionNode> systemCollections = new ArrayList<>();
		MongoConnection connection = null;
		for (Object o : objArray)
		{
			if (o instanceof SourceItem)
			{
				connection = ((SourceItem) o).getConnection();
			}
		}
		boolean sameConnection = allSameConnectionOf(objArray);
		boolean sameDatabase = sameConnection && allSameDatabase(objArray);
		boolean onlySystemCollections = true;
		for (Object o : objArray)
		{
			if (o instanceof SystemCollectionNode)
			{
				systemCollections.add((SystemCollectionNode) o);
			}
			else if (o instanceof IndexNode)
			{
				return result;
			}
			else
			{
				onlySystemCollections = false;
			}
		}
		if (systemCollections.isEmpty())
		{
			return result;
		}
		if (connection == null)
		{
			return result;
		}
		// One non-copyable system collection disables copy for the whole selection.
		boolean allCopyable = true;
		for (SystemCollectionNode systemCollection : systemCollections)
		{
			if (!systemCollection.isCopyable())
			{
				allCopyable = false;
				break;
			}
		}

		final boolean single = sameConnection && onlySystemCollections && systemCollections.size() == 1;
		result.openIntelliShell = single;
		result.addIndex = single;
		result.openTab = single;
		result.openSql = single;
		result.openAggregation = result.openTab;
		result.openMapReduce = result.openTab;
		result.copy = sameDatabase && onlySystemCollections && allCopyable;
		result.copyName = onlySystemCollections;
		result.exportData = allSameConnection();
		result.importData = single;
		result.addView = single && connection.isVersionOrLater(ServerVersion.of(3, 3));
		result.collectionStatistics = single;
		result.currentOperations = single;
		result.compare = sameConnection && onlySystemCollections;
		result.analyzeSchema = single;
		result.refreshCollection = single;
		result.collectionStatistics = single;
		result.serverInfo = single;
		result.multiple = systemCollections.size() > 1;

		return result;
	}

	/**
	 * Builds the system-collection menu, shaped like the collection menu but wired to the
	 * system-collection listeners.
	 */
	private void addSystemCollectionMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getSystemCollectionMenuState();
		if (flags.storedFunctions)
		{
			AcceleratorMenuItem storedFunctionsItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			storedFunctionsItem.setText("Add / Edit Stored &Functions");
			storedFunctionsItem.applyBlankIcon();
			storedFunctionsItem.addSelectionListener(new EditStoredFunctionsSystemListener(this));
			storedFunctionsItem.setAccelerator(SWT.CR);
			contextMenu.setDefaultItem(storedFunctionsItem);
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.openTab)
		{
			AcceleratorMenuItem openCollectionTabItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openCollectionTabItem.setImage(IconRegistry.getIcon(IconKey.Collection));
			openCollectionTabItem.setText("&Open Collection Tab");
			openCollectionTabItem.setAccelerator(SWT.F10);
			openCollectionTabItem.addSelectionListener(new OpenSystemCollectionTabListener(this));
			if (AppProperties.getInstance().getDefaultCollectionViewType() == TabType.COLLECTION_VIEW)
			{
				openCollectionTabItem.setAccelerator(SWT.CR);
			}
			contextMenu.setDefaultItem(openCollectionTabItem);

			AcceleratorMenuItem openCollectionTabCustomPageSizeItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openCollectionTabCustomPageSizeItem.applyBlankIcon();
			openCollectionTabCustomPageSizeItem.setText("Open Collection With Custom &Page Size...");
			openCollectionTabCustomPageSizeItem.addSelectionListener(new OpenCollectionCustomPageSizeListener(this));
		}
		if (flags.openIntelliShell)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open Inte&lliShell");
			item.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new OpenIntelliShellSystemListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.INTELLISHELL)
			{
				item.setAccelerator(SWT.CR);
			}
		}
		if (flags.openSql)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open SQL");
			item.setImage(IconRegistry.getIcon(IconKey.SQL));
			item.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'L');
			item.addSelectionListener(new OpenSqlSystemListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.SQL)
			{
				item.setAccelerator(SWT.CR);
			}
		}
		if (flags.openAggregation)
		{
			AcceleratorMenuItem openAggregationEditorItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			openAggregationEditorItem.setText("Open &Aggregation Editor");
			openAggregationEditorItem.setImage(IconRegistry.getIcon(IconKey.Aggregation));
			openAggregationEditorItem.setAccelerator(SWT.F4);
			openAggregationEditorItem.addSelectionListener(new OpenAggregationSystemListener(this));
			if (AppProperties.getInstance()
					.getDefaultCollectionViewType() == TabType.AGGREGATION_BUILDER)
			{
				openAggregationEditorItem.setAccelerator(SWT.CR);
			}
		}
		if (flags.openMapReduce)
		{
			AcceleratorMenuItem mapReduceItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			mapReduceItem.setText("Open &Map-Reduce");
			mapReduceItem.setAccelerator(SWT.MOD1 + 'M');
			mapReduceItem.applyBlankIcon();
			mapReduceItem.addSelectionListener(new OpenMapReduceSystemListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportCollection = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportCollection.applyBlankIcon();
			exportCollection.setText("&Export " + TextUtils.pluralize("Collection", !flags.multiple) + "...");
			exportCollection.addSelectionListener(new ExportSelectedListener(this));
		}
		if (flags.importData)
		{
			AcceleratorMenuItem importData = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			importData.setText("&Import Data...");
			importData.applyBlankIcon();
			importData.addSelectionListener(new ImportSystemCollectionListener(this));
		}
		if (flags.copy)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy " + TextUtils.pluralize("Collection", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.addSelectionListener(new CopySystemCollectionListener(this));
		}
		if (flags.copyName)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.addIndex)
		{
			AcceleratorMenuItem addIndex = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addIndex.setText("Add Inde&x...");
			addIndex.applyBlankIcon();
			addIndex.addSelectionListener(new AddIndexSystemListener(this));
		}
		if (flags.addView)
		{
			AcceleratorMenuItem addView = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addView.setText("Add Vie&w Here...");
			addView.setImage(IconRegistry.getIcon(IconKey.ViewAdd));
			addView.addSelectionListener(new AddViewHereSystemListener(this));
		}
		new MenuItem(contextMenu, SWT.SEPARATOR);
		if (flags.analyzeSchema)
		{
			AcceleratorMenuItem analyzeItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			analyzeItem.setText("&Analyze Schema...");
			analyzeItem.setImage(IconRegistry.getIcon(IconKey.SchemaExplorer));
			analyzeItem.addSelectionListener(new AnalyzeSchemaSystemListener(this));
		}
		if (flags.compare)
		{
			final AcceleratorMenuItem compareItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			compareItem.setText("Co&mpare To...");
			compareItem.setImage(IconRegistry.getIcon(IconKey.DCS));
			compareItem.addSelectionListener(new CompareToSystemListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.currentOperations)
		{
			AcceleratorMenuItem currentOpsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			currentOpsItem.setText("Current &Operations");
			currentOpsItem.applyBlankIcon();
			currentOpsItem.addSelectionListener(new CurrentOperationsSystemListener(this));
		}
		if (flags.collectionStatistics)
		{
			AcceleratorMenuItem statsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			statsItem.setText("Collection S&tatistics");
			statsItem.applyBlankIcon();
			statsItem.addSelectionListener(new CollectionStatisticsSystemListener(this));
		}
		if (flags.serverInfo)
		{
			addServerInfoMenu(contextMenu);
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.refreshCollection)
		{
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshSystemCollectionListener(this));
		}
	}

	/**
	 * Flags for connection nodes. Any other node kind in the selection returns all false.
	 * Connection actions need exactly one connection; copyName works for any number. Example: two
	 * connections give only copyName and multiple.
	 */
	public DocumentFlags getConnectionMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		int connectionCount = 0;
		for (Object o : objArray)
		{
			if (!(o instanceof ConnectionNode))
			{
				return result;
			}
			connectionCount++;
		}

		result.serverInfo = connectionCount == 1;
		result.currentOperations = connectionCount == 1;
		result.add = connectionCount == 1;
		result.openIntelliShell = connectionCount == 1;
		result.refreshConnection = connectionCount == 1;
		result.importData = connectionCount == 1;
		result.exportData = connectionCount == 1;
		result.copyName = true;
		result.multiple = connectionCount > 1;

		return result;
	}

	/**
	 * Builds the server menu from getConnectionMenuState; import and export share one trailing
	 * separator.
	 */
	private void addServerMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getConnectionMenuState();
		if (flags.serverInfo)
		{
			addServerInfoMenu(contextMenu);
		}
		if (flags.currentOperations)
		{
			AcceleratorMenuItem currentOpsItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			currentOpsItem.setText("Current &Operations");
			currentOpsItem.applyBlankIcon();
			currentOpsItem.addSelectionListener(new CurrentOperationsServerListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.openIntelliShell)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open Inte&lliShell");
			item.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new OpenIntelliShellServerListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.add)
		{
			AcceleratorMenuItem addDatabaseItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addDatabaseItem.setText("&Add Database...");
			addDatabaseItem.applyBlankIcon();
			addDatabaseItem.addSelectionListener(new AddDatabaseListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.copyName)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.importData)
		{
			AcceleratorMenuItem importItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			importItem.applyBlankIcon();
			importItem.setText("&Import...");
			importItem.addSelectionListener(new ImportServerListener(this));
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportItem.applyBlankIcon();
			exportItem.setText("&Export...");
			exportItem.addSelectionListener(new ExportSelectedListener(this));
		}
		if (flags.importData || flags.exportData)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}

		addSqlMigrationItems(contextMenu, flags, false, true);

		if (flags.refreshConnection)
		{
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshServerListener(this));
		}
	}

	/**
	 * Flags for a collections folder. copy needs the folder loaded with at least one child, the
	 * same checks copyCollectionsFromGroup makes; paste needs buffered collections, which
	 * pasteIntoSelected's folder branch pastes into the owning database.
	 */
	public DocumentFlags getCollectionGroupMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		final List<CollectionTreeNode> groups = new ArrayList<>();
		boolean onlyGroupNodes = true;
		for (Object o : objArray)
		{
			if (o instanceof CollectionTreeNode)
			{
				groups.add((CollectionTreeNode) o);
			}
			else
			{
				onlyGroupNodes = false;
			}
		}
		if (groups.isEmpty())
		{
			return result;
		}

		result.add = (groups.size() == 1 && onlyGroupNodes);
		result.openIntelliShell = (groups.size() == 1 && onlyGroupNodes);
		result.openSql = (groups.size() == 1 && onlyGroupNodes);
		result.copy = (groups.size() == 1 && onlyGroupNodes && groups.get(0).isLoaded() && groups.get(0).getChildren().size() > 0);
		result.paste = (groups.size() == 1 && onlyGroupNodes && copyBuffer.hasCollections());
		result.refreshItem = (groups.size() == 1 && onlyGroupNodes);
		result.exportData = allSameConnection();
		result.importData = (groups.size() == 1 && onlyGroupNodes);
		result.serverInfo = (groups.size() == 1 && onlyGroupNodes);

		return result;
	}

	private void addCollectionGroupMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getCollectionGroupMenuState();
		if (flags.add)
		{
			AcceleratorMenuItem addItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addItem.setText("&Add Collection...");
			addItem.applyBlankIcon();
			addItem.addSelectionListener(new AddCollectionGroupListener(this));
		}
		if (flags.copy)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy Collections");
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.addSelectionListener(new CopyCollectionGroupListener(this));
		}
		if (flags.paste)
		{
			AcceleratorMenuItem pasteItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			pasteItem.applyBlankIcon();
			pasteItem.setText("&Paste " + copyBuffer.toString());
			pasteItem.setAccelerator(SWT.MOD1 + 'V');
			pasteItem.addSelectionListener(new PasteCollectionGroupListener(this));
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportItem.applyBlankIcon();
			exportItem.setText("&Export Collections...");
			exportItem.addSelectionListener(new ExportSelectedAltListener(this));
		}
		if (flags.importData)
		{
			AcceleratorMenuItem importItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			importItem.applyBlankIcon();
			importItem.setText("&Import Collections...");
			importItem.addSelectionListener(new ImportCollectionGroupListener(this));
		}

		addSqlMigrationItems(contextMenu, flags, true, false);

		if (flags.openIntelliShell)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem intellishellItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			intellishellItem.setText("Open Inte&lliShell");
			intellishellItem.applyBlankIcon();
			intellishellItem.addSelectionListener(new OpenIntelliShellCollectionGroupListener(this));
		}
		if (flags.serverInfo)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			addServerInfoMenu(contextMenu);
		}
		if (flags.refreshItem)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshCollectionGroupListener(this));
		}
	}

	/**
	 * Flags for a FunctionsFolder, which this class pairs with views: paste needs buffered views,
	 * and copy needs the folder loaded and non-empty as copyViewsFromGroup requires.
	 */
	public DocumentFlags getViewListMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		final List<FunctionsFolder> groups = new ArrayList<>();
		boolean onlyGroupNodes = true;
		for (Object o : objArray)
		{
			if (o instanceof FunctionsFolder)
			{
				groups.add((FunctionsFolder) o);
			}
			else
			{
				onlyGroupNodes = false;
			}
		}
		if (groups.isEmpty())
		{
			return result;
		}

		result.addView = (groups.size() == 1 && onlyGroupNodes);
		result.openIntelliShell = (groups.size() == 1 && onlyGroupNodes);
		result.openSql = (groups.size() == 1 && onlyGroupNodes);
		result.copy = (groups.size() == 1 && onlyGroupNodes && groups.get(0).isLoaded() && groups.get(0).getChildren().size() > 0);
		result.paste = (groups.size() == 1 && onlyGroupNodes && copyBuffer.hasViews());
		result.refreshItem = (groups.size() == 1 && onlyGroupNodes);
		result.exportData = allSameConnection();
		result.importData = (groups.size() == 1 && onlyGroupNodes);
		result.serverInfo = (groups.size() == 1 && onlyGroupNodes);

		return result;
	}

	private void addViewGroupMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getViewListMenuState();
		if (flags.addView)
		{
			AcceleratorMenuItem addViewItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addViewItem.setText("&Add View...");
			addViewItem.setImage(IconRegistry.getIcon(IconKey.ViewAdd));
			addViewItem.applyBlankIcon();
			addViewItem.addSelectionListener(new AddViewGroupListener(this));
		}
		if (flags.copy)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy Views");
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.addSelectionListener(new CopyViewsListener(this));
		}
		if (flags.paste)
		{
			AcceleratorMenuItem pasteItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			pasteItem.applyBlankIcon();
			pasteItem.setText("&Paste " + copyBuffer.toString());
			pasteItem.setAccelerator(SWT.MOD1 + 'V');
			pasteItem.addSelectionListener(new PasteViewGroupListener(this));
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportItem.applyBlankIcon();
			exportItem.setText("&Export Views...");
			exportItem.addSelectionListener(new ExportSelectedAltListener(this));
		}
		if (flags.importData)
		{
			AcceleratorMenuItem importItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			importItem.applyBlankIcon();
			importItem.setText("&Import Views...");
			importItem.addSelectionListener(new ImportViewGroupListener(this));
		}
		if (flags.openIntelliShell)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem intellishellItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			intellishellItem.setText("Open Inte&lliShell");
			intellishellItem.applyBlankIcon();
			intellishellItem.addSelectionListener(new OpenIntelliShellViewGroupListener(this));
		}
		if (flags.serverInfo)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			addServerInfoMenu(contextMenu);
		}
		if (flags.refreshItem)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshViewGroupListener(this));
		}
	}

	/**
	 * Flags for a ProcedureTreeNode, which this class pairs with buckets: paste needs buffered
	 * buckets, pasted through pasteBucketsInto, and copy needs the folder loaded and non-empty as
	 * copyBucketsFromGroup requires.
	 */
	public DocumentFlags getBucketGroupMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		final List<ProcedureTreeNode> groups = new ArrayList<>();
		boolean onlyGroupNodes = true;
		for (Object o : objArray)
		{
			if (o instanceof ProcedureTreeNode)
			{
				groups.add((ProcedureTreeNode) o);
			}
			else
			{
				onlyGroupNodes = false;
			}
		}
		if (groups.isEmpty())
		{
			return result;
		}

		result.add = (groups.size() == 1 && onlyGroupNodes);
		result.openIntelliShell = (groups.size() == 1 && onlyGroupNodes);
		result.openSql = (groups.size() == 1 && onlyGroupNodes);
		result.copy = (groups.size() == 1 && onlyGroupNodes && groups.get(0).isLoaded() && groups.get(0).getChildren().size() > 0);
		result.paste = (groups.size() == 1 && onlyGroupNodes && copyBuffer.hasBuckets());
		result.refreshItem = (groups.size() == 1 && onlyGroupNodes);
		result.exportData = allSameConnection();
		result.importData = (groups.size() == 1 && onlyGroupNodes);
		result.serverInfo = (groups.size() == 1 && onlyGroupNodes);

		return result;
	}

	private void addBucketGroupMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getBucketGroupMenuState();
		if (flags.add)
		{
			AcceleratorMenuItem addItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			addItem.setText("&Add Bucket...");
			addItem.applyBlankIcon();
			addItem.addSelectionListener(new AddBucketListener(this));
		}
		if (flags.copy)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("&Copy Bucket(s)");
			copyItem.setAccelerator(SWT.MOD1 + 'C');
			copyItem.addSelectionListener(new CopyCollectionsListener(this));
		}
		if (flags.paste)
		{
			AcceleratorMenuItem pasteItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			pasteItem.applyBlankIcon();
			pasteItem.setText("&Paste " + copyBuffer.toString());
			pasteItem.setAccelerator(SWT.MOD1 + 'V');
			pasteItem.addSelectionListener(new PasteBucketGroupListener(this));
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportItem.applyBlankIcon();
			exportItem.setText("&Export Buckets...");
			exportItem.addSelectionListener(new ExportSelectedAltListener(this));
		}
		if (flags.openIntelliShell)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem intellishellItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			intellishellItem.setText("Open Inte&lliShell");
			intellishellItem.applyBlankIcon();
			intellishellItem.addSelectionListener(new OpenIntelliShellBucketGroupListener(this));
		}
		if (flags.serverInfo)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			addServerInfoMenu(contextMenu);
		}
		if (flags.refreshItem)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshBucketGroupListener(this));
		}
	}

	/**
	 * Flags for a system-collections folder. paste needs buffered system collections; importData
	 * and serverInfo share the single-folder condition.
	 */
	public DocumentFlags getSystemCollectionGroupMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		final List<SystemCollectionTreeNode> groups = new ArrayList<>();
		boolean onlyGroupNodes = true;
		for (Object o : objArray)
		{
			if (o instanceof SystemCollectionTreeNode)
			{
				groups.add((SystemCollectionTreeNode) o);
			}
			else
			{
				onlyGroupNodes = false;
			}
		}
		if (groups.isEmpty())
		{
			return result;
		}

		result.paste = (groups.size() == 1 && onlyGroupNodes && copyBuffer.hasSystemCollections());
		result.refreshItem = (groups.size() == 1 && onlyGroupNodes);
		result.openIntelliShell = (groups.size() == 1 && onlyGroupNodes);
		result.openSql = (groups.size() == 1 && onlyGroupNodes);
		result.exportData = allSameConnection();
		result.serverInfo = (groups.size() == 1 && onlyGroupNodes);
		result.importData = result.serverInfo = (groups.size() == 1 && onlyGroupNodes);

		return result;
	}

	private void addSystemCollectionGroupMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getSystemCollectionGroupMenuState();
		if (flags.paste)
		{
			AcceleratorMenuItem pasteItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			pasteItem.applyBlankIcon();
			pasteItem.setText("&Paste " + copyBuffer.toString());
			pasteItem.setAccelerator(SWT.MOD1 + 'V');
			pasteItem.addSelectionListener(new PasteSystemCollectionGroupListener(this));
		}
		if (flags.exportData)
		{
			AcceleratorMenuItem exportItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			exportItem.applyBlankIcon();
			exportItem.setText("&Export Collections...");
			exportItem.addSelectionListener(new ExportSelectedAltListener(this));
		}
		if (flags.importData)
		{
			AcceleratorMenuItem importItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			importItem.applyBlankIcon();
			importItem.setText("&Import Collections...");
			importItem.addSelectionListener(new ImportSystemCollectionGroupListener(this));
		}
		if (flags.openIntelliShell)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem intellishellItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			intellishellItem.setText("Open Inte&lliShell");
			intellishellItem.applyBlankIcon();
			intellishellItem.addSelectionListener(new OpenIntelliShellSystemCollectionGroupListener(this));
		}
		if (flags.serverInfo)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			addServerInfoMenu(contextMenu);
		}
		if (flags.refreshItem)
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			refreshItem.setText("Refres&h Selected Item");
			refreshItem.applyBlankIcon();
			refreshItem.setAccelerator(SWT.MOD1 + 'R');
			refreshItem.addSelectionListener(new RefreshSystemCollectionGroupListener(this));
		}
	}

	/**
	 * Flags for indexes. edit excludes a default index, and drop is switched off when any selected
	 * index is a default one. Example: a default index selected with another index gives copyName
	 * and multiple but no drop.
	 */
	public DocumentFlags getIndexMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		final List<IndexNode> indexes = new ArrayList<>();
		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		boolean sameConnection = allSameConnectionOf(objArray);
		boolean indexesOnly = true;
		for (Object o : objArray)
		{
			if (o instanceof IndexNode)
			{
				indexes.add((IndexNode) o);
			}
			else
			{
				indexesOnly = false;
			}
		}
		if (indexes.isEmpty())
		{
			return result;
		}

		result.openTab = result.openIntelliShell = (sameConnection && indexesOnly && indexes.size() == 1);
		result.openSql = result.openTab;
		result.edit = (sameConnection && indexesOnly && indexes.size() == 1 && !indexes.get(0).isDefaultIndex());
		result.drop = (sameConnection && indexesOnly);
		result.copyName = indexesOnly;
		result.multiple = (indexes.size() > 1);
		for (IndexNode indexNode : indexes)
		{
			if (indexNode.isDefaultIndex())
			{
				result.drop = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Modify Index is the default item when editing is allowed, otherwise Show Properties is,
	 * matching activateItem's choice between index tab and properties.
	 */
	private void addIndexMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getIndexMenuState();
		if (flags.copyName)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.edit)
		{
			AcceleratorMenuItem modifyItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			modifyItem.setText("&Modify Index...");
			modifyItem.applyBlankIcon();
			modifyItem.addSelectionListener(new ModifyIndexListener(this));
			contextMenu.setDefaultItem(modifyItem);
		}
		if (flags.openTab)
		{
			AcceleratorMenuItem propertiesItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			propertiesItem.setText("&Show Properties");
			propertiesItem.applyBlankIcon();
			propertiesItem.addSelectionListener(new ShowIndexPropertiesListener(this));
			if (!flags.edit)
			{
				contextMenu.setDefaultItem(propertiesItem);
			}
			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
		if (flags.drop)
		{
			AcceleratorMenuItem dropItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			dropItem.setText("&Drop " + (flags.multiple ? "Indices" : "Index"));
			dropItem.setAccelerator(0x7f); // DEL
			dropItem.applyBlankIcon();
			dropItem.addSelectionListener(new DropIndexListener(this));
		}
		new MenuItem(contextMenu, SWT.SEPARATOR);
	}

	/**
	 * Flags only for exactly one replica member node; any larger selection returns all false.
	 */
	public DocumentFlags getDirectConnectionMenuState()
	{
		final DocumentFlags result = new DocumentFlags();

		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
		{
			return result;
		}
		if (objArray.length > 1)
		{
			return result;
		}
		if (objArray[0] instanceof ReplicaSetMemberNode)
		{
			result.openIntelliShell = true;
			result.openTab = true;
			result.copyName = true;
		}

		return result;
	}

	private void addDirectConnectionMenu(Menu contextMenu)
	{
		final DocumentFlags flags = getDirectConnectionMenuState();
		if (flags.openIntelliShell)
		{
			MenuItem item = new AcceleratorMenuItem(contextMenu, SWT.NULL);
			item.setText("Open Direct Inte&lliShell");
			item.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new OpenDirectIntelliShellListener(this));
			contextMenu.setDefaultItem(item);
		}
		if (flags.openTab)
		{
			AcceleratorMenuItem openItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			openItem.setText("Open Direct Connection");
			openItem.applyBlankIcon();
			openItem.addSelectionListener(new OpenDirectConnectionListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}

		if (flags.copyName)
		{
			AcceleratorMenuItem copyItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			copyItem.applyBlankIcon();
			copyItem.setText("Cop&y " + TextUtils.pluralize("Name", !flags.multiple));
			copyItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			copyItem.addSelectionListener(new CopyNamesListener(this));

			new MenuItem(contextMenu, SWT.SEPARATOR);
		}
	}

	/**
	 * Adds the SQL Migration cascade when import or export is allowed. Once the cascade is added
	 * both entries exist; SQL to MongoDB is enabled by importData and MongoDB to SQL by
	 * exportData. The two booleans choose where separators go, so callers can fit the cascade into
	 * their own grouping.
	 */
	private void addSqlMigrationItems(Menu parentMenu, DocumentFlags flags, boolean addSepBefore, boolean addSepAfter)
	{
		if (!flags.importData && !flags.exportData)
		{
			return;
		}

		if (addSepBefore)
		{
			new MenuItem(parentMenu, SWT.SEPARATOR);
		}

		AcceleratorMenuItem sqlMigrationMenuItem = new AcceleratorMenuItem(parentMenu, SWT.CASCADE);
		sqlMigrationMenuItem.applyBlankIcon();
		sqlMigrationMenuItem.setText("&SQL Migration");
		Menu sqlMigrationMenu = new Menu(parentMenu);
		sqlMigrationMenuItem.setMenu(sqlMigrationMenu);

		AcceleratorMenuItem sqlToMongoItem = new AcceleratorMenuItem(sqlMigrationMenu, SWT.NONE);
		sqlToMongoItem.applyBlankIcon();
		sqlToMongoItem.setText("SQL \u2192 MongoDB Migration");
		sqlToMongoItem.addSelectionListener(new SqlToMongoListener(this));
		sqlToMongoItem.setEnabled(flags.importData);

		AcceleratorMenuItem mongoToSqlItem = new AcceleratorMenuItem(sqlMigrationMenu, SWT.NONE);
		mongoToSqlItem.applyBlankIcon();
		mongoToSqlItem.setText("MongoDB \u2192 SQL Migration");
		mongoToSqlItem.addSelectionListener(new MongoToSqlListener(this));
		mongoToSqlItem.setEnabled(flags.exportData);

		if (addSepAfter)
		{
			new MenuItem(parentMenu, SWT.SEPARATOR);
		}
	}

	/**
	 * Rebuilds the context menu each time it opens, disposing items left from an earlier opening
	 * first. An empty selection leaves the menu empty. The first node's kind picks the
	 * node-specific section; Refresh All, the color menu and the disconnect section follow for
	 * every non-empty selection.
	 */
	@Override
	protected void onContextMenu(Menu contextMenu)
	{
		for (MenuItem item : contextMenu.getItems())
		{
			item.dispose();
		}

		final Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0)
		{
			return;
		}
		// The cast requires the first selected item's data to be a SourceItem.
		final SourceItem first = (SourceItem) selection[0];

		// SystemCollectionNode is tested before CollectionNode and SystemCollectionTreeNode before
		// CollectionTreeNode, so the narrower menu wins when a node matches both tests.
		if (first instanceof SystemCollectionNode)
		{
			addSystemCollectionMenu(contextMenu);
		}
		else if (first instanceof CollectionNode)
		{
			addCollectionMenu(contextMenu);
		}
		else if (first instanceof DatabaseNode)
		{
			addDatabaseMenu(contextMenu);
		}
		else if (first instanceof ConnectionNode)
		{
			addServerMenu(contextMenu);
		}
		else if (first instanceof ViewNode)
		{
			addViewMenu(contextMenu);
		}
		else if (first instanceof IndexNode)
		{
			addIndexMenu(contextMenu);
		}
		else if (first instanceof ReplicaSetMemberNode)
		{
			addDirectConnectionMenu(contextMenu);
		}
		else if (first instanceof SystemCollectionTreeNode)
		{
			addSystemCollectionGroupMenu(contextMenu);
		}
		else if (first instanceof CollectionTreeNode)
		{
			addCollectionGroupMenu(contextMenu);
		}
		else if (first instanceof FunctionsFolder)
		{
			addViewGroupMenu(contextMenu);
		}
		else if (first instanceof ProcedureTreeNode)
		{
			addBucketGroupMenu(contextMenu);
		}
		else if (first instanceof BucketNode)
		{
			addBucketMenu(contextMenu);
		}
		AcceleratorMenuItem commonItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
		commonItem.setText("&Refresh All");
		commonItem.applyBlankIcon();
		commonItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'R');
		commonItem.addSelectionListener(new RefreshConnectionsListener(this));

		// The first callback applies a chosen color to every selected node, refreshes the viewer
		// and redraws all docked tabs; the second supplies the current color, the single node's
		// own color or else the tree's foreground.
		ColorMenuHelper.addColorMenu(contextMenu, (Consumer<Color>) color -> {
			for (Object o : selection)
			{
				((SourceItem) o).setColor(color);
			}
			viewer.refresh();
			t3.utils.al.tabs.DockManager.redrawAll();
		}, () -> {
			Color color = null;
			if (selection.length == 1)
			{
				color = ((SourceItem) getSelectedData()[0]).getColor();
			}
			if (color == null)
			{
				color = control.getForeground();
			}
			return color;
		});

		// Replica member nodes are left out so their connection is not counted as selected, in the
		// same way disconnect skips them.
		final List<MongoConnection> connections = getConnectedHandles();
		final Set<MongoConnection> selectedConnections = Arrays
				.stream(selection)
				.filter(SourceItem.class::isInstance)
				.map(SourceItem.class::cast)
				.filter(i -> !(i instanceof ReplicaSetMemberNode))
				.map(SourceItem::getConnection)
				.collect(Collectors.toSet());
		// The disconnect section appears when connections are open or selected, with items
		// disabled when the selection touches no connection. Disconnect Others needs at least one
		// but not all open connections selected. Example: three open, one selected gives
		// Disconnect, Disconnect Others and Disconnect All all enabled.
		if (!selectedConnections.isEmpty() || !connections.isEmpty())
		{
			new MenuItem(contextMenu, SWT.SEPARATOR);
			commonItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			commonItem.setText(selectedConnections.size() == 1 ? "Disconnect" : "Disconnect Selected");
			commonItem.applyBlankIcon();
			commonItem.setEnabled(!selectedConnections.isEmpty());
			commonItem.applyAcceleratorText(ACCELERATOR_DISCONNECT, false);
			commonItem.addSelectionListener(new DisconnectListener(this));

			commonItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			commonItem.setText("Disconnect Others");
			commonItem.applyBlankIcon();
			commonItem.setEnabled(selectedConnections.size() > 0 && selectedConnections.size() < connections.size());
			// The listener receives the collections computed now, so it acts on the connections
			// open when the menu was built.
			commonItem.addSelectionListener(new DisconnectOthersListener(this, connections, selectedConnections));

			commonItem = new AcceleratorMenuItem(contextMenu, SWT.NONE);
			commonItem.setText("Disconnect All");
			commonItem.applyBlankIcon();
			commonItem.setEnabled(!selectedConnections.isEmpty());
			commonItem.addSelectionListener(new DisconnectAllListener(this, connections));
		}
	}

	/**
	 * Disconnects the selection's connections and then refreshes every listener's list of open
	 * connections.
	 */
	final void disconnectSelection()
	{
		disconnect(getSelectedData());
		notifyListeners();
	}

	// CTRL + ALT + D
	private static final int ACCELERATOR_DISCONNECT = 327748;

	/**
	 * Each listener is given a freshly computed list of open connections, active listeners first.
	 */
	private void notifyListeners()
	{
		for (DropDownsHost listener : activeListeners)
		{
			listener.setOpenConnections(getConnectedHandles());
		}
		for (DropDownsHost listener : secondaryListeners)
		{
			listener.setOpenConnections(getConnectedHandles());
		}
	}

	public void updateListeners()
	{
		notifyListeners();
	}

	/**
	 * Asks every listener to refresh its tab for the connection and old database name; a listener
	 * answering -1 is collected. Only collected AggregationComposite and ChartHandler listeners
	 * get their tab disposed; other kinds are left alone. Disposal waits until both loops finish,
	 * so a listener removing itself while its tab closes cannot change a set still being iterated.
	 */
	public void closeConnectionTabs(MongoConnection handle, String oldDbName)
	{
		List list = new ArrayList();
		for (DropDownsHost listener : activeListeners)
		{
			if (listener.refreshTab(handle, oldDbName) == -1)
			{
				list.add(listener);
			}
		}
		for (DropDownsHost listener : secondaryListeners)
		{
			if (listener.refreshTab(handle, oldDbName) == -1)
			{
				list.add(listener);
			}
		}
		for (Object obj : list)
		{
			if (obj instanceof AggregationComposite)
			{
				((AggregationComposite) obj).getTabItem().dispose();
			}
			else if (obj instanceof ChartHandler)
			{
				((ChartHandler) obj).getTabItem().dispose();
			}
		}
	}

	private void disconnectItem(Object object)
	{
		disconnect(new Object[] { object });
	}

	/**
	 * Disconnects each distinct connection reached by the given nodes once. Replica member nodes
	 * and non-SourceItem data are skipped, so a selection of members alone disconnects nothing.
	 */
	private void disconnect(Object[] objects)
	{
		Arrays.stream(objects)
				.filter(SourceItem.class::isInstance)
				.map(SourceItem.class::cast)
				.filter(i -> !(i instanceof ReplicaSetMemberNode))
				.map(SourceItem::getConnection)
				.collect(Collectors.toSet())
				.forEach(appWindow.controller::disconnect);
	}

	/**
	 * Disconnects every listed connection not contained in except, then notifies listeners.
	 */
	void disconnectOthers(List connections, Set<MongoConnection> except)
	{
		for (MongoConnection connection : (List<MongoConnection>) connections)
		{
			if (!except.contains(connection))
			{
				appWindow.controller.disconnect(connection);
			}
		}
		notifyListeners();
	}

	/**
	 * Asks the controller to refresh the tree of the first selected node's connection, passing the
	 * node itself.
	 */
	public void refreshSelectedItem()
	{
		final Object selected = getFirstSelected();
		if (selected instanceof SourceItem)
		{
			appWindow.controller.refreshTree(((SourceItem) selected).getConnection(), selected);
		}
	}

	/** Whether any of the nodes (collections, views, or indexes through their collection) is read-only. */
	static boolean anyViewIsReadOnly(List nodes)
	{
		// IndexNode entries are checked through their collection; entries that are not
		// CollectionItemNodes are ignored, and an empty list gives false.
		for (Object o : nodes)
		{
			CollectionItemNode item = o instanceof IndexNode ? ((IndexNode) o).getCollection() : (o instanceof CollectionItemNode ? (CollectionItemNode) o : null);
			if (item != null && item.isReadOnly())
			{
				return true;
			}
		}
		return false;
	}

	/** Reloads the tree of the database's connection, keeping that database node in place. */
	public void refreshDatabase(DatabaseNode database)
	{
		appWindow.controller.refreshTree(database.getConnection(), database);
	}

	/**
	 * Fills a Server Info cascade for the first selected node's connection. Per-server submenus
	 * appear only when the cluster connection mode is MULTIPLE and more than one mongos
	 * description exists; each submenu then lists every server description, not only the mongos
	 * ones. Otherwise three items act on the whole connection. Example: two mongos routers give
	 * three submenus with one entry per server address.
	 */
	private void addServerInfoMenu(Menu contextMenu)
	{
		AcceleratorMenuItem infoMenuItem = new AcceleratorMenuItem(contextMenu, SWT.CASCADE);
		infoMenuItem.setText("Server In&fo");
		infoMenuItem.applyBlankIcon();
		Menu serverInfoMenu = new Menu(contextMenu);
		infoMenuItem.setMenu(serverInfoMenu);

		final SourceItem selected = (SourceItem) getFirstSelected();
		final List<DBServerDescription> servers = selected.getConnection().getServerDescriptions();
		final List mongosServers = servers.stream().filter(d -> d instanceof MongosServerDescription).collect(Collectors.toList());
		if (selected.getConnection().getConnectionMode().equals(ClusterConnectionMode.MULTIPLE) && mongosServers.size() > 1)
		{
			AcceleratorMenuItem serverStatusChartsItem = new AcceleratorMenuItem(serverInfoMenu, SWT.CASCADE);
			Menu serverStatusChartsMenu = new Menu(serverInfoMenu);
			serverStatusChartsItem.setText("Server Status &Charts");
			serverStatusChartsItem.setMenu(serverStatusChartsMenu);

			AcceleratorMenuItem serverStatusItem = new AcceleratorMenuItem(serverInfoMenu, SWT.CASCADE);
			Menu serverStatusMenu = new Menu(serverInfoMenu);
			serverStatusItem.setText("Server Stat&us");
			serverStatusItem.setMenu(serverStatusMenu);

			AcceleratorMenuItem serverBuildInfoItem = new AcceleratorMenuItem(serverInfoMenu, SWT.CASCADE);
			Menu serverBuildInfoMenu = new Menu(serverInfoMenu);
			serverBuildInfoItem.setText("Server &Build Info");
			serverBuildInfoItem.setMenu(serverBuildInfoMenu);

			for (DBServerDescription server : servers)
			{
				MenuItem item = new MenuItem(serverStatusChartsMenu, SWT.PUSH);
				item.setText(server.getAddress());
				item.addSelectionListener(new ServerStatusChartsListener(this, server));

				item = new MenuItem(serverStatusMenu, SWT.PUSH);
				item.setText(server.getAddress());
				item.addSelectionListener(new ServerStatusListener(this, server));

				item = new MenuItem(serverBuildInfoMenu, SWT.PUSH);
				item.setText(server.getAddress());
				item.addSelectionListener(new ServerBuildInfoListener(this, server));
			}
		}
		else
		{
			MenuItem item = new MenuItem(serverInfoMenu, SWT.PUSH);
			item.setText("Server Status &Charts");
			item.addSelectionListener(new ServerStatusChartsAllListener(this));

			item = new MenuItem(serverInfoMenu, SWT.PUSH);
			item.setText("Server Stat&us");
			item.addSelectionListener(new ServerStatusAllListener(this));

			item = new MenuItem(serverInfoMenu, SWT.PUSH);
			item.setText("Server &Build Info");
			item.addSelectionListener(new ServerBuildInfoAllListener(this));
		}
	}

	/**
	 * Returns the available collections only when every selected node is exactly a CollectionNode,
	 * compared by class, so subclasses are rejected. All nodes must share one connection.
	 * Unavailable collections are skipped, and a mixed selection gives an empty list.
	 */
	List getSelectedCollections()
	{
		List collections = new ArrayList();
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return Collections.emptyList();
		}
		if (!allSameConnectionOf(selected))
		{
			return Collections.emptyList();
		}
		for (Object obj : selected)
		{
			// Items without data are skipped instead of emptying the result.
			if (obj == null)
			{
				continue;
			}
			if (!obj.getClass().equals(CollectionNode.class))
			{
				return Collections.emptyList();
			}
			final CollectionNode gridFsNode = (CollectionNode) obj;
			if (!gridFsNode.isUnavailable())
			{
				collections.add(gridFsNode);
			}
		}
		return collections;
	}

	/**
	 * Views of one connection with unavailable ones skipped; any other node kind, or a second
	 * connection, gives an empty list.
	 */
	List getSelectedViews()
	{
		List views = new ArrayList();
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return Collections.emptyList();
		}
		if (!allSameConnectionOf(selected))
		{
			return Collections.emptyList();
		}
		for (Object obj : selected)
		{
			if (obj instanceof ViewNode)
			{
				final ViewNode schemaNode = (ViewNode) obj;
				if (!schemaNode.isUnavailable())
				{
					views.add(schemaNode);
				}
			}
			else
			{
				return Collections.emptyList();
			}
		}
		return views;
	}

	/**
	 * Same rules as getSelectedViews, applied to bucket nodes.
	 */
	List getSelectedBuckets()
	{
		List buckets = new ArrayList();
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return Collections.emptyList();
		}
		if (!allSameConnectionOf(selected))
		{
			return Collections.emptyList();
		}
		for (Object obj : selected)
		{
			if (obj instanceof BucketNode)
			{
				final BucketNode bucketNode = (BucketNode) obj;
				if (!bucketNode.isUnavailable())
				{
					buckets.add(bucketNode);
				}
			}
			else
			{
				return Collections.emptyList();
			}
		}
		return buckets;
	}

	/**
	 * Same rules for indexes, except that placeholder index nodes are skipped rather than
	 * unavailable ones.
	 */
	List getSelectedIndexes()
	{
		List indexes = new ArrayList();
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return Collections.emptyList();
		}
		if (!allSameConnectionOf(selected))
		{
			return Collections.emptyList();
		}
		for (Object obj : selected)
		{
			if (obj instanceof IndexNode)
			{
				final IndexNode indexNode = (IndexNode) obj;
				if (!indexNode.isPlaceholder())
				{
					indexes.add(indexNode);
				}
			}
			else
			{
				return Collections.emptyList();
			}
		}
		return indexes;
	}

	/**
	 * Expects only IndexNode elements; the unchecked cast throws ClassCastException on anything
	 * else. An empty list gives false.
	 */
	static boolean containsDefaultIndex(List indexNodes)
	{
		for (IndexNode indexNode : (List<IndexNode>) indexNodes)
		{
			if (indexNode.isDefaultIndex())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns databases only when every selected node is a DatabaseNode of one connection;
	 * otherwise an empty list.
	 */
	List getSelectedDatabases()
	{
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return Collections.emptyList();
		}
		if (!allSameConnectionOf(selected))
		{
			return Collections.emptyList();
		}
		List databases = new ArrayList();
		for (Object obj : selected)
		{
			if (!(obj instanceof DatabaseNode))
			{
				return Collections.emptyList();
			}
			databases.add((DatabaseNode) obj);
		}
		return databases;
	}

	/**
	 * Groups SourceItem nodes into raw Pairs of (connection, list of nodes). The factory passed to
	 * DefaultingMap builds an empty ArrayList per connection, and the code relies on get yielding
	 * that list for a connection not seen yet. The pairs come out in the map's iteration order.
	 */
	List groupByConnection(Collection selected)
	{
		Map<MongoConnection, List> map = new DefaultingMap(connection -> new ArrayList<>());
		selected.forEach((Consumer<SourceItem>) item -> map.get(item.getConnection()).add(item));
		return map.entrySet().stream()
				.map(e -> new Pair(e.getKey(), e.getValue()))
				.collect(Collectors.toList());
	}

	/**
	 * Buffers the selected collections for a later paste. The previous buffer is replaced before
	 * validation, so a selection with a non-collection or with collections from two databases
	 * leaves an empty buffer. Databases are compared by identity. A toggle dialog keyed
	 * copy_collections then explains how to paste.
	 */
	public void copyCollections()
	{
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return;
		}
		copyBuffer = new CopyBuffer();
		DatabaseNode db = null;
		for (Object obj : selected)
		{
			if (!(obj instanceof CollectionNode))
			{
				copyBuffer.collections.clear();
				return;
			}
			CollectionNode collection = (CollectionNode) obj;
			copyBuffer.collections.add(collection);
			if (db == null)
			{
				db = collection.getDatabase();
			}
			else if (db != collection.getDatabase())
			{
				copyBuffer.collections.clear();
				return;
			}
		}

		MessageDialogs.openWithToggle(
				appWindow.getShell(),
				"Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
	}

	/**
	 * Like copyCollections, but also rejects any system collection that is not copyable.
	 */
	public void copySystemCollections()
	{
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return;
		}
		copyBuffer = new CopyBuffer();
		DatabaseNode db = null;
		for (Object obj : selected)
		{
			if (!(obj instanceof SystemCollectionNode))
			{
				copyBuffer.systemCollections.clear();
				return;
			}
			SystemCollectionNode systemCollection = (SystemCollectionNode) obj;
			if (!systemCollection.isCopyable())
			{
				copyBuffer.systemCollections.clear();
				return;
			}
			copyBuffer.systemCollections.add(systemCollection);
			if (db == null)
			{
				db = systemCollection.getDatabase();
			}
			else if (db != systemCollection.getDatabase())
			{
				copyBuffer.systemCollections.clear();
				return;
			}
		}

		MessageDialogs.openWithToggle(
				appWindow.getShell(),
				"Copy System Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
				2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
	}

	/**
	 * Same buffering rules as copyCollections, applied to views.
	 */
	public void copyViews()
	{
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return;
		}
		copyBuffer = new CopyBuffer();
		DatabaseNode db = null;
		for (Object obj : selected)
		{
			if (!(obj instanceof ViewNode))
			{
				copyBuffer.views.clear();
				return;
			}
			ViewNode viewNode = (ViewNode) obj;
			copyBuffer.views.add(viewNode);
			if (db == null)
			{
				db = viewNode.getDatabase();
			}
			else if (db != viewNode.getDatabase())
			{
				copyBuffer.views.clear();
				return;
			}
		}

		MessageDialogs.openWithToggle(
				appWindow.getShell(),
				"Copy Views",
				"How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
				2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
	}

	/**
	 * Same buffering rules for buckets, with the type test inside the loop.
	 */
	public void copyBuckets()
	{
		Object[] selected = getSelectedData();
		if (selected == null || selected.length == 0)
		{
			return;
		}
		copyBuffer = new CopyBuffer();
		DatabaseNode db = null;
		for (Object obj : selected)
		{
			if (obj instanceof BucketNode)
			{
				BucketNode bucketNode = (BucketNode) obj;
				copyBuffer.buckets.add(bucketNode);
				if (db == null)
				{
					db = bucketNode.getDatabase();
				}
				else if (db != bucketNode.getDatabase())
				{
					copyBuffer.buckets.clear();
					return;
				}
			}
			else
			{
				copyBuffer.buckets.clear();
				return;
			}
		}

		MessageDialogs.openWithToggle(
				appWindow.getShell(),
				"Copy Buckets",
				"How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
				2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
	}

	public void editSelectedView()
	{
		Object selected = getFirstSelected();
		if (selected instanceof ViewNode)
		{
			appWindow.editView((ViewNode) selected);
		}
	}

	/**
	 * Views go to the view rename action; every other CollectionItemNode goes to the collection
	 * rename.
	 */
	public void renameSelection()
	{
		Object selected = getFirstSelected();
		if (selected instanceof CollectionItemNode)
		{
			CollectionItemNode node = (CollectionItemNode) selected;
			if (node instanceof ViewNode) appWindow.renameSelectedView(); else appWindow.renameSelectedCollection();
		}
	}

	/**
	 * Copies the names of all selected nodes to the clipboard, one per line with the platform line
	 * separator, only when copyName is allowed for the first node's kind. A non-SourceItem
	 * anywhere aborts before anything is copied. Example: orders and users give orders, a line
	 * break, then users.
	 */
	public void copySelectedNames()
	{
		Object[] objArray = getSelectedData();
		if (objArray == null || objArray.length == 0)
			return;

		if (!getMenuState().copyName)
			return;

		StringBuilder nameBuilder = new StringBuilder();
		for (int i = 0; i < objArray.length; i ++)
		{
			if (!(objArray[i] instanceof SourceItem))
				return;

			if (i > 0)
				nameBuilder.append(System.lineSeparator());

			nameBuilder.append(((SourceItem)objArray[i]).getName());
		}

		SystemClipboard.copyText(nameBuilder.toString());
	}

	/**
	 * Ctrl+C handler. The first selected node picks the copy method, and the matching menu state
	 * must allow copy; folders copy all their children, leaf nodes copy the selection.
	 * SystemCollectionNode is tested before CollectionNode.
	 */
	public void copySelectedItems()
	{
		Object selected = getFirstSelected();
		if (selected instanceof DatabaseNode)
		{
			final DocumentFlags s = getDatabaseMenuState();
			if (s.copy)
				copyCollectionsFromDatabase();
		}
		else if (selected instanceof CollectionTreeNode)
		{
			final DocumentFlags s = getCollectionGroupMenuState();
			if (s.copy)
				copyCollectionsFromGroup();
		}
		else if (selected instanceof ProcedureTreeNode)
		{
			final DocumentFlags s = getBucketGroupMenuState();
			if (s.copy)
				copyBucketsFromGroup();
		}
		else if (selected instanceof FunctionsFolder)
		{
			final DocumentFlags s = getViewListMenuState();
			if (s.copy)
				copyViewsFromGroup();
		}
		else if (selected instanceof SystemCollectionNode)
		{
			final DocumentFlags s = getSystemCollectionMenuState();
			if (s.copy)
				copySystemCollections();
		}
		else if (selected instanceof CollectionNode)
		{
			final DocumentFlags s = getCollectionMenuState();
			if (s.copy)
				copyCollections();
		}
		else if (selected instanceof ViewNode)
		{
			final DocumentFlags s = getViewMenuState();
			if (s.copy)
				copyViews();
		}
		else if (selected instanceof BucketNode)
		{
			final DocumentFlags s = getBucketMenuState();
			if (s.copy)
				copyBuckets();
		}
	}

	/**
	 * Buffers the database node itself, not its collections, so pasteIntoSelected later copies
	 * through AppWindow.copyCollections. External databases are not copied and leave the old
	 * buffer.
	 */
	public void copyCollectionsFromDatabase()
	{
		Object selected = getSingleSelected();
		if (selected instanceof DatabaseNode)
		{
			DatabaseNode db = (DatabaseNode) selected;
			if (db.isExternal())
			{
				return;
			}
			copyBuffer = new CopyBuffer();
			copyBuffer.database = (DatabaseNode) selected;

			MessageDialogs.openWithToggle(
					appWindow.getShell(),
					"Copy Collections",
					"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
					2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
		}
	}

	/**
	 * Buffers the folder's current child list as collections; the folder must be loaded and
	 * non-empty, otherwise the old buffer stays.
	 */
	public void copyCollectionsFromGroup()
	{
		Object selected = getSingleSelected();
		if (selected instanceof CollectionTreeNode)
		{
			CollectionTreeNode groupNode = (CollectionTreeNode) selected;
			if (!groupNode.isLoaded())
			{
				return;
			}
			if (groupNode.getChildren().size() == 0)
			{
				return;
			}
			copyBuffer = new CopyBuffer();
			copyBuffer.collections = groupNode.getChildren();

			MessageDialogs.openWithToggle(
					appWindow.getShell(),
					"Copy Collections",
					"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
					2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
		}
	}

	/**
	 * Same rules as copyCollectionsFromGroup, buffering the folder's children as buckets.
	 */
	public void copyBucketsFromGroup()
	{
		Object selected = getSingleSelected();
		if (selected instanceof ProcedureTreeNode)
		{
			ProcedureTreeNode groupNode = (ProcedureTreeNode) selected;
			if (!groupNode.isLoaded())
			{
				return;
			}
			if (groupNode.getChildren().size() == 0)
			{
				return;
			}
			copyBuffer = new CopyBuffer();
			copyBuffer.buckets = groupNode.getChildren();

			MessageDialogs.openWithToggle(
					appWindow.getShell(),
					"Copy Buckets",
					"How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
					2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
		}
	}

	/**
	 * Same rules as copyCollectionsFromGroup, buffering the folder's children as views.
	 */
	public void copyViewsFromGroup()
	{
		Object selected = getSingleSelected();
		if (selected instanceof FunctionsFolder)
		{
			FunctionsFolder groupNode = (FunctionsFolder) selected;
			if (!groupNode.isLoaded())
			{
				return;
			}
			if (groupNode.getChildren().size() == 0)
			{
				return;
			}
			copyBuffer = new CopyBuffer();
			copyBuffer.views = groupNode.getChildren();

			MessageDialogs.openWithToggle(
					appWindow.getShell(),
					"Copy Views",
					"How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
					2, "copy_collections", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
		}
	}

	/**
	 * Looks only at the collections list, not at views, buckets or a buffered database.
	 */
	@Deprecated
	public boolean hasCopiedCollections()
	{
		return !copyBuffer.collections.isEmpty();
	}

	@Deprecated
	public boolean hasCopiedDatabase()
	{
		return copyBuffer.database != null;
	}

	/**
	 * For a single database, invalidates the connection cache entry for its name; for a single
	 * collection, invalidates its cached stats. Other kinds and multiple selections do nothing.
	 */
	public void invalidateSelectedCache()
	{
		Object[] selected = getSelectedData();
		if (selected == null || selected.length != 1)
		{
			return;
		}
		Object obj = selected[0];
		if (obj instanceof DatabaseNode)
		{
			DatabaseNode node = (DatabaseNode) obj;
			MongoConnection handle = node.getConnection();
			if (handle != null)
			{
				handle.getCache().invalidate(node.getName());
			}
		}
		else if (obj instanceof CollectionNode)
		{
			CollectionNode node = (CollectionNode) obj;
			MongoConnection handle = node.getConnection();
			if (handle != null)
			{
				handle.getCache().invalidateStats(node.getDatabaseName(), node.getName());
			}
		}
	}

	/**
	 * Resolves the connection and optional database and collection for server info. A connection
	 * node passes its connection with no database; collection, database and folder nodes go
	 * through the database's server connection; an external database or any other node kind shows
	 * nothing.
	 */
	void showServerInfo()
	{
		Object obj = getFirstSelected();
		if (obj == null)
		{
			return;
		}
		DatabaseNode db = null;
		CollectionNode selectedCollection = null;
		MongoConnection conn;
		if (obj instanceof ConnectionNode)
		{
			conn = ((ConnectionNode) obj).getConnection();
		}
		else
		{
			if (obj instanceof CollectionNode)
			{
				CollectionNode node = (CollectionNode) obj;
				selectedCollection = node;
				db = node.getDatabase();
			}
			else if (obj instanceof DatabaseNode)
			{
				db = (DatabaseNode) obj;
			}
			else if (obj instanceof TreeFolderNode)
			{
				db = ((TreeFolderNode) obj).getParentDatabase();
			}
			else
			{
				return;
			}
			if (db.isExternal())
			{
				return;
			}
			conn = db.getServer().getConnection();
		}

		appWindow.showServerInfo(
				appWindow.tabFolder,
				conn,
				db != null ? db.getName() : null,
				selectedCollection != null ? selectedCollection.getName() : null);
	}

	/**
	 * Returns the live buffer, not a copy, so callers see later changes until a copy method
	 * replaces it.
	 */
	public CopyBuffer getCopyBuffer()
	{
		return copyBuffer;
	}

	/**
	 * Returns null when the tree is disposed; otherwise the data of every selected item in
	 * selection order, the read most selection checks build on.
	 */
	private Object[] getSelectedData()
	{
		if (control.isDisposed())
		{
			return null;
		}
		final TreeItem[] selectedItems = control.getSelection();
		if (selectedItems == null)
		{
			return null;
		}
		return Arrays.stream(selectedItems)
				.map(Widget::getData)
				.toArray();
	}

	/**
	 * Drag-source supplier: returns only SourceItem data, and an empty list rather than null.
	 */
	public List getSelectedNodes()
	{
		if (control.isDisposed())
		{
			return new ArrayList();
		}
		final TreeItem[] selectedItems = control.getSelection();
		if (selectedItems == null)
		{
			return new ArrayList();
		}
		final List result = new ArrayList();
		for (TreeItem node : selectedItems)
		{
			Object data = node.getData();
			if (data instanceof SourceItem)
			{
				result.add((SourceItem) data);
			}
		}
		return result;
	}

	/**
	 * First item in selection order, or null for an empty selection.
	 */
	Object getFirstSelected()
	{
		Object[] objArray = getSelectedData();
		if (objArray.length == 0)
		{
			return null;
		}
		return objArray[0];
	}

	/**
	 * Returns a node only when exactly one is selected; with two selected it gives null, so
	 * single-target actions such as openSqlTab fall back to their message.
	 */
	private Object getSingleSelected()
	{
		Object[] objArray = getSelectedData();
		if (objArray.length != 1)
		{
			return null;
		}
		return objArray[0];
	}

	/**
	 * Counts distinct connections among SourceItem nodes; other data is ignored, so a selection
	 * with no SourceItem also passes.
	 */
	private boolean allSameConnectionOf(Object[] objArray)
	{
		return Arrays.stream(objArray)
				.filter(o -> o instanceof SourceItem)
				.map(w -> ((SourceItem) w).getConnection())
				.distinct()
				.count() <= 1;
	}

	/**
	 * Same test on the parent databases of TreeFolderNode entries; with no such entry it is true.
	 */
	private boolean allSameDatabase(Object[] objArray)
	{
		return Arrays.stream(objArray)
				.filter(o -> o instanceof TreeFolderNode)
				.map(r -> ((TreeFolderNode) r).getParentDatabase())
				.distinct()
				.count() <= 1;
	}

	/**
	 * Matches the id from the connection's ConnectionInfo on top-level connection nodes only.
	 */
	public MongoConnection findConnectionById(UUID connectionId)
	{
		TreeItem connectionTreeItem = findTreeItemById(connectionId);
		if (connectionTreeItem != null && connectionTreeItem.getData() instanceof ConnectionNode)
		{
			ConnectionNode connNode = (ConnectionNode) connectionTreeItem.getData();
			return connNode.getConnection();
		}

		return null;
	}

	/**
	 * Null when the tree is missing or disposed, or when no root connection node has the id.
	 */
	private TreeItem findTreeItemById(UUID connectionId)
	{
		Tree tree = getTree();
		if (SwtHelper.isWidgetNullOrDisposed(tree))
		{
			return null;
		}
		for (TreeItem item : tree.getItems())
		{
			Object obj = item.getData();
			if (obj instanceof ConnectionNode)
			{
				if (((ConnectionNode) obj).getConnection().getConnectionInfo().getId().equals(connectionId))
				{
					return item;
				}
			}
		}

		return null;
	}

	public boolean supportsSelection()
	{
		return true;
	}

	public String getTreeId()
	{
		return OPEN_CONNECTIONS_TREE;
	}

	/**
	 * The open connection with the given server id, or null when no root node holds it.
	 */
	public MongoConnection findConnection(UUID serverId)
	{
		for (TreeItem item : getTree().getItems())
		{
			if (item.getData() instanceof ConnectionNode)
			{
				MongoConnection connection = ((ConnectionNode) item.getData()).getConnection();
				// Matched by getServerId, a different id from the ConnectionInfo id used by
				// findConnectionById; root nodes without a connection are skipped.
				if (connection != null && serverId.equals(connection.getServerId()))
				{
					return connection;
				}
			}
		}
		return null;
	}

	/**
	 * Forgets the cached stats of the namespace on every open connection, so the tree refresh that
	 * follows reads them from the server again.
	 */
	public void refreshCollection(String database, String collection)
	{
		for (TreeItem item : getTree().getItems())
		{
			if (item.getData() instanceof ConnectionNode)
			{
				((ConnectionNode) item.getData()).getConnection().getCache().removeStats(database, collection);
			}
		}
	}

	/**
	 * The selected items of the connections tree.
	 */
	public TreeItem[] getSelection()
	{
		return getTree().getSelection();
	}

	/**
	 * Snapshot for StateManager; each call builds a new ViewState.
	 */
	public final ViewState saveState()
	{
		ViewState viewState = new ViewState();
		writeState(viewState);
		return viewState;
	}

	/**
	 * Stores one map per root connection node under connectionNodes, the key restoreState reads.
	 * Only the root item's own expanded state is recorded, not that of deeper nodes.
	 */
	public void writeState(ViewState viewState)
	{
		// Save the connection nodes and their expanded state to the view state
		final List nodes = new ArrayList();
		for (final TreeItem treeItem : getTree().getItems())
		{
			if (treeItem.getData() instanceof ConnectionNode)
			{
				ConnectionNode connectionNode = (ConnectionNode) treeItem.getData();
				// Starts from the node's own state map, then adds the expanded flag under the key
				// expanded.
				final NestedMap nestedMap = new NestedMap(connectionNode.toStateMap(viewState));
				nestedMap.set("expanded", treeItem.getExpanded());
				nodes.add(nestedMap.getData());
			}
		}
		viewState.put("connectionNodes", nodes);
	}

	/**
	 * Each connection node is restored as a step of the session restoration, before the tabs that
	 * use its connection. The view refreshes after every node, so nodes that fail to restore are
	 * skipped without stopping the rest.
	 */
	public void restoreState(ViewState viewState)
	{
		((List<Map>) viewState.get("connectionNodes"))
				.stream()
				.map(NestedMap::new)
				.forEach(node -> StateFactory.enqueue(() -> {
					// Restored with empty StateParams; a null result skips this node, but the view
					// is still refreshed below.
					final ConnectionNode connectionNode = ArchiveImportPage.restore(ConnectionNode.class, node.getData(), new StateParams());
					if (connectionNode != null)
					{
						appWindow.controller.getConnectionNodes().add(connectionNode);
						// Expansion is applied only after the node has been added to the
						// controller's list and the viewer refreshed, because the viewer needs to
						// know the node before it can expand it.
						viewer.refresh();
						// expanded holds the root item's expansion as writeState recorded it.
						if ((Boolean) node.get("expanded"))
						{
							viewer.setExpandedState(connectionNode, true);
						}
					}
					refreshView(true);
				}));
	}

	/**
	 * ArchiveImportPage hook; returns a fresh snapshot from saveState.
	 */
	@Override
	public State getState()
	{
		return saveState();
	}
}
