package t3.eldanex.actions;

import com.google.common.base.Strings;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.currentop.ChartHandler;
import t3.eldanex.gridfs.GridFsViewTab;
import t3.eldanex.index.IndexEditorTab;
import t3.eldanex.fieldtree.DataMaskingTab;
import t3.eldanex.roles.RolesTab;
import t3.eldanex.roles.UserManagementTab;
import t3.eldanex.actions.stats.AllStatsTab;
import t3.eldanex.actions.stats.CollectionStatsTab;
import t3.eldanex.actions.stats.DatabaseStatsTab;
import t3.eldanex.actions.stats.IndexPropertiesTab;
import t3.eldanex.actions.stats.ServerInfoTab;
import t3.eldanex.actions.stats.ServerStatusChartsTab;
import t3.eldanex.serverstatus.ServerStatusTab;
import t3.eldanex.serverstatus.ServerStatusTabBase;
import t3.eldanex.ui.collection.ValidatorDialog;
import t3.eldanex.ui.collection.ValidatorSettings;
import eldanex.mongodb.app.AppController;
import t3.f.scheduling.TasksTab;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.appprops.AppProperties;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionException;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ViewDefinition;
import t3.utils.connman.model.ServerDescription2;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.version.ServerVersion;
import t3.utils.widgets.SwtHelper;
import t3.utils.dock.tabs.BaseTab;
import t3.utils.dock.tabs.DockItem;
import t3.utils.dock.tabs.DockManager;
import t3.utils.dock.tabs.DocumentManager;
import t3.utils.dock.tabs.EditorContext;
import t3.utils.fields.loader.FieldNameLoader;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ServerVersionDialog;
import t3.utils.index.IndexDefinition;
import t3.utils.server3t.operationlog.Server3TTab;
import t3.utils.state.ArchiveImportPage;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.GridFsNode;
import t3.utils.tree.SourceItem;
import t3.utils.tree.WrapperNode;
import t3.utils.tree.nodes.DatabaseChildNode;

public final class AppWindow implements ArchiveImportPage
{
	final Shell shell;

	AppController controller;
	DocumentManager tabFolder;
	private OpenConnectionsTreeView navigatorTree = null;


	ViewTab openViewTab(DockManager m, Connection2 connection, String db, ViewDefinition viewDef)
	{
		ConnectionLogger.INSTANCE.logOpenedViewView();

		// When only one tab per collection is allowed, an existing tab for this connection,
		// database and view name is brought to the front and re-run instead of opening a second
		// one. Otherwise every call opens a new tab.
		if (!AppProperties.getInstance().isAllowMultipleCollectionTabs())
		{//--- reuse an already opened tab
			Pair tabPair = findTab(ViewTab.class, connection, db, viewDef.name);
			if (tabPair != null)
			{
				((DockItem) tabPair.getFirst()).getTabFolder().setSelection((CTabItem) tabPair.getFirst());

				SwtHelper.activateShell(((ViewTab) tabPair.getSecond()).getShell());
				((ViewTab) tabPair.getSecond()).perform();

				return (ViewTab) tabPair.getSecond();
			}
		}

		ViewTab tab = createViewTab(m, db, viewDef, connection);
		// A new tab starts at offset 0 with the configured initial page size.
		tab.refreshQuery(AppProperties.getInstance().getInitNumDocsInDocsView(), 0, false);

		return tab;
	}

	public CollectionTab openReferenceView(Connection2 conn, Object id, String db, String collection)
	{
		ConnectionLogger.INSTANCE.logOpenedReferenceView();

		CollectionTab tab = createCollectionTab(db, collection, conn);

		// The id is rendered with the default query formatter so the filter text matches the id's
		// type. A string id stays quoted and other types keep their typed form.
		tab.setQueryText("{ _id: " + controller.createDefaultViewOptions().getQueryFormatter().formatValue(id).text + " }");
		tab.loadPage(1, 0);

		return tab;
	}


	/**
	 * Opens the index editor. A GridFsNode opens it in create mode with an empty index name; a
	 * WrapperNode opens its existing index for editing. Any other object, a GridFS item, or a
	 * cancelled version prompt returns null.
	 */
	IndexEditorTab openIndexTab(Object obj)
	{
		GridFsNode node;
		boolean createMode;
		String indexName;
		if (obj instanceof GridFsNode)
		{
			createMode = true;//means creates a new index
			node = (GridFsNode) obj;
			indexName = "";
		}
		else if (obj instanceof WrapperNode)
		{
			WrapperNode wnode = (WrapperNode) obj;
			createMode = false;
			node = wnode.getCollection();
			indexName = wnode.getName();
		}
		else
		{
			return null;
		}

		// GridFS items get no index editor.
		if (node.isGridFsItem())
		{
			return null;
		}

		String db = node.getDatabaseName();
		String collection = node.getName();
		Connection2 conn = node.getConnection();

		// The user is asked for the server version only while the connection has none. Cancelling
		// that prompt aborts opening the tab.
		if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "Index Management"))
		{
			return null;
		}

		ConnectionLogger.INSTANCE.logOpenedIndexTab();

		EditorContext cxtab = tabFolder.getCurrentContext();
		DockItem dockItem = tabFolder.createItem(cxtab);
		dockItem.setShowClose(true);
		if (createMode)
		{
			dockItem.setText("Add Index");
		}
		else
		{
			dockItem.setText(indexName);
		}

		final IndexEditorTab tab = IndexEditorTab.create(
				cxtab,
				this,
				createMode,
				conn, db, collection,
				createMode ? null : indexName,
				dockItem
		);
		tab.registerHelpContext();

		// Create mode has no existing definition to load. In edit mode the model is filled later
		// from the fetch callback, so the tab is shown before its content arrives.
		if (!createMode)
		{
			controller.fetchDocument(conn, node.getDatabaseName(), node.getName(), indexName, (Function<IndexDefinition, Object>) (doc) ->
			{
				tab.setModel(doc);
				return null;
			});
		}
		// Field names are sampled from up to the configured initial document count.
		new FieldNameLoader().load(
				conn, node.getDatabaseName(), node.getName(),
				AppProperties.getInstance().getInitNumDocsInDocsView(),
				tab
		);
		dockItem.setControl(tab);

		tabFolder.showItem(dockItem);

		return tab;
	}

	/**
	 * Returns false without opening anything when the data masking feature is not available.
	 */
	public boolean openDataMasking(Connection2 conn, List items)
	{
		if(!AppLicense.isFeatureAvailable(shell, Feature.DATA_MASKING))
			return false;

		ConnectionLogger.INSTANCE.logDataMaskingOpened();

		final EditorContext cxtab = tabFolder.getCurrentContext();
		final DockItem dockItem = cxtab.getManager().createItem(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Data Masking");

		DataMaskingTab tab = DataMaskingTab.create(cxtab, dockItem, conn, items);
		dockItem.setControl(tab);

		tabFolder.showItem(dockItem);
		refreshShell(getShell());

		return true;
	}


	IndexEditorTab openSelectedIndexTab()
	{
		TreeItem[] selection = navigatorTree.getSelection();
		if (selection == null || selection.length == 0)
		{
			return null;
		}

		return openIndexTab(selection[0].getData());
	}

	/**
	 * Only a collection node with a connection is handled. Other selections, GridFS items and a
	 * cancelled version prompt do nothing.
	 */
	void openValidatorForSelection()
	{
		TreeItem[] selection = navigatorTree.getSelection();
		if (selection == null || selection.length == 0)
		{
			return;
		}

		Object obj = selection[0].getData();
		if (obj instanceof GridFsNode)
		{
			GridFsNode node = (GridFsNode) obj;
			if (node.isGridFsItem())
			{
				return;
			}

			final String db = node.getDatabaseName();
			final String collection = node.getName();
			Connection2 conn = node.getConnection();

			if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "Validator"))
			{
				return;
			}
			final Shell shell = getShell();
			controller.loadDocument(
					conn, db, collection, (Function<ValidatorSettings, Object>) (settings) ->
					{
						// The load completes asynchronously, so the window may already be closed
						// when the callback runs.
						if (shell.isDisposed())
						{
							return null;
						}

						// A read error is shown and the dialog is not opened.
						if (settings.lastError != null)
						{
							MessageDialogs.showError(shell, "Validator",
									"Could not read validation information",
									settings.lastError
							);
							return null;
						}

						ValidatorDialog dlg = new ValidatorDialog(shell, conn, db);
						dlg.setDatabase(collection);
						dlg.setSettings(settings);

						if (dlg.open() != Window.OK)
						{
							return null;
						}

						// The save result is reported only on failure. A null error means the save
						// succeeded.
						controller.saveDocument(conn, db, collection, dlg.getSettings(), (Consumer<Throwable>) (err) ->
						{
							if (err != null)
							{
								MessageDialogs.showError(shell, "Validator",
										"Could not add validator", err
								);
							}
						});

						return null;
					}
			);

		}
	}

	/**
	 * Asks the user for the server version and stores it on the connection, so later checks skip
	 * the prompt. Returns false if the parent shell is null or disposed, or if the user cancels.
	 */
	private boolean checkServerVersion(Shell parent, Connection2 conn, String titleText)
	{
		if (SwtHelper.isWidgetNullOrDisposed(parent))
		{
			return false;
		}

		ServerVersionDialog dlg = new ServerVersionDialog(parent, titleText);
		if (dlg.open() == Window.OK)
		{
			conn.setServerVersion(dlg.getVersion());
			Logger.debug("Server version set to: " + conn.getServerVersionString());
		}
		else
		{//canceled
			return false;
		}

		return true;
	}


	UserManagementTab openUsersTab(Connection2 conn, String db)
	{
		ConnectionLogger.INSTANCE.logOpenedUsersTab();

		if (conn == null)
		{
			return null;
		}

		if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "User Management"))
		{
			return null;
		}

		// User management is offered only for servers at version 3.0.0 or later.
		if (!conn.isVersionOrLater(ServerVersion.of(3, 0, 0)))
		{
			MessageDialog.openInformation(getShell(), "User Management",
					"We are very sorry!\n\n" + AppLicense.getName()
							+ " currently supports user management for MongoDB 3.0 and later."
			);
			return null;
		}

		EditorContext cxtab = tabFolder.getCurrentContext();
		DockItem dockItem = tabFolder.createItem(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Users: " + db);

		controller.getExecutor();
		UserManagementTab tab = UserManagementTab.create(cxtab, this, conn, db);
		dockItem.setControl(tab);

		tabFolder.showItem(dockItem);

		tab.perform();

		return tab;
	}

	UserManagementTab openUsersTabForSelection()
	{
		Connection2 conn = null;
		String db = null;

		BaseTab tab = getSelectedTab(tabFolder);
		if (tab != null)
		{
			conn = tab.getConnection();
			db = tab.getDatabaseName();
		}

		// The selected tab is used first. If it gives no connection or no usable database name,
		// the left-hand tree selection is used instead, and it must be a database node.
		if (conn == null || isBadName(db))
		{
			TreeItem[] arr = navigatorTree.getSelection();
			if (arr == null || arr.length == 0)
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Users Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			Object data = arr[0].getData();
			if (!(data instanceof CollectionNode))
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Users Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			conn = ((CollectionNode) data).getConnection();
			// A null database name becomes an empty string rather than null.
			db = Strings.nullToEmpty(((CollectionNode) data).getName());
		}

		//could be null
		return openUsersTab(conn, db);
	}


	RolesTab openRolesTab(Connection2 conn, String db)
	{
		ConnectionLogger.INSTANCE.logOpenedRolesTab();

		if (conn == null)
		{
			return null;
		}

		if (!conn.hasServerVersion() && !checkServerVersion(getShell(), conn, "Roles Management"))
		{
			return null;
		}

		// Roles management is offered only for servers at version 3.0.0 or later.
		if (!conn.isVersionOrLater(ServerVersion.of(3, 0, 0)))
		{
			MessageDialog.openInformation(getShell(), "Roles Management",
					"We are very sorry!\n\n" + AppLicense.getName()
							+ " currently supports roles management for MongoDB 3.0 and later."
			);
			return null;
		}

		EditorContext cxtab = tabFolder.getCurrentContext();
		DockItem dockItem = tabFolder.createItem(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Roles: " + db);

		RolesTab tab = RolesTab.create(cxtab, this, conn, controller.getExecutor(), db);
		dockItem.setControl(tab);

		tabFolder.showItem(dockItem);

		tab.perform();

		return tab;
	}

	RolesTab openRolesTabForSelection()
	{
		Connection2 conn = null;
		String db = null;

		BaseTab tab = getSelectedTab(tabFolder);
		if (tab != null)
		{
			conn = tab.getConnection();
			db = tab.getDatabaseName();
		}

		if (conn == null || isBadName(db))
		{
			TreeItem[] arr = navigatorTree.getSelection();
			if (arr == null || arr.length == 0)
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Roles Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			Object data = arr[0].getData();
			if (!(data instanceof CollectionNode))
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Roles Tab",
						"Please select a database in the connection tree in the left-hand pane."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}

			conn = ((CollectionNode) data).getConnection();
			db = Strings.nullToEmpty(((CollectionNode) data).getName());

			// $external is rejected here only on the tree path. A database name taken from the
			// selected tab is not checked against it.
			if (CollectionNode.isExternal(db))
			{
				MessageDialogs.showInfo(navigatorTree.getTree().getShell(),
						"Roles Tab",
						"This operation is not available on $external."
				);
				navigatorTree.getTree().setFocus();
				return null;
			}
		}

		//could be null
		return openRolesTab(conn, db);
	}


	public TasksTab openTasksTab()
	{
		// Only one Tasks tab exists. A repeat call selects it and shows its task list instead of
		// opening another.
		Pair pair = findSingletonTab(TasksTab.class);
		if (pair != null)
		{
			//already opened
			((DockItem) pair.getFirst()).getTabFolder().setSelection((CTabItem) pair.getFirst());

			SwtHelper.activateShell(((TasksTab) pair.getSecond()).getShell());
			((TasksTab) pair.getSecond()).showTaskList();

			return (TasksTab) pair.getSecond();
		}

		EditorContext editorContext = tabFolder.getCurrentContext();

		DockItem dockItem = tabFolder.openItem(editorContext, false);
		dockItem.setShowClose(true);
		dockItem.setText("Tasks");

		TasksTab tasksTab = TasksTab.create(editorContext);
		dockItem.setControl(tasksTab);
		tasksTab.refreshScheduled();

		tabFolder.showItem(dockItem);
		return tasksTab;
	}

	public Server3TTab openServer3TTab()
	{
		// Without the add-on license this returns null, so callers must check for null.
		if (!AppLicense.hasAddOnLicense())
		{
			MessageDialogs.showLicenseRequired(getShell(), "global-toolbar");
			return null;
		}

		// Only one Server 3T tab exists. A repeat call selects it and refreshes its operation log.
		Pair pair = findSingletonTab(Server3TTab.class);
		if (pair != null)
		{
			//already opened
			((DockItem) pair.getFirst()).getTabFolder().setSelection((CTabItem) pair.getFirst());

			SwtHelper.activateShell(((Server3TTab) pair.getSecond()).getShell());
			((Server3TTab) pair.getSecond()).refreshOperationLog();

			return (Server3TTab) pair.getSecond();
		}

		EditorContext editorContext = tabFolder.getCurrentContext();

		DockItem dockItem = tabFolder.openItem(editorContext, false);
		dockItem.setShowClose(true);
		dockItem.setText("Server 3T");

		Server3TTab server3TTab = Server3TTab.create(editorContext);
		dockItem.setControl(server3TTab);
		server3TTab.refreshOperationLog();

		tabFolder.showItem(dockItem);
		return server3TTab;
	}

	public TasksTab openTasksTabAndRefresh()
	{
		// openTasksTab never returns null, so no null check is needed here.
		TasksTab tasksTab = openTasksTab();
		tasksTab.showScheduled();

		return tasksTab;
	}

	public Server3TTab openServer3TTabAndStart()
	{
		// This can be null when the license is missing; the tab selection is skipped in that case.
		Server3TTab server3TTab = openServer3TTab();
		if (server3TTab != null)
		{
			server3TTab.selectConnectionSettingsTab();
		}

		return server3TTab;
	}

	public Server3TTab openServer3TTabAndStop()
	{
		Server3TTab server3TTab = openServer3TTab();
		if (server3TTab != null)
		{
			server3TTab.selectOperationLogTab();
		}

		return server3TTab;
	}


	ServerStatusTabBase openSelectedCollectionStats()
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		Object obj = items[0].getData();
		if (!(obj instanceof GridFsNode))
		{
			return null;
		}

		GridFsNode node = (GridFsNode) obj;
		// Stats are offered for collections, not for GridFS items.
		if (node.isGridFsItem())
		{
			return null;
		}

		CollectionNode clNode = node.getDatabase();

		Connection2 connection = node.getConnection();
		ServerStatusTabBase tab = CollectionStatsTab.create(
				tabFolder.getCurrentContext(),
				this,
				connection
		);

		addTab("Stats: " + clNode.getName() + "." + node.getName(), tab);

		tab.setDatabaseName(clNode.getName());
		tab.setCollectionName(node.getName());
		tab.perform();

		return tab;
	}

	ServerStatusTabBase openDatabaseStats()
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		Object obj = items[0].getData();
		CollectionNode clNode;

		// A database node, any child of a database node, or a collection node all resolve to their
		// database.
		if (obj instanceof CollectionNode)
		{
			clNode = (CollectionNode) obj;
		}
		else if (obj instanceof DatabaseChildNode)
		{
			DatabaseChildNode dbNode = (DatabaseChildNode) obj;

			clNode = dbNode.getDatabase();
		}
		else if (obj instanceof GridFsNode)
		{
			clNode = ((GridFsNode) obj).getDatabase();
		}
		else
		{
			return null;
		}

		// Virtual database nodes have no server data to report, so no tab is opened.
		if (clNode.isVirtual())
		{
			return null;
		}

		Connection2 connection = clNode.getSource().getConnection();
		ServerStatusTabBase tab = DatabaseStatsTab.create(
				tabFolder.getCurrentContext(),
				this,
				connection
		);

		addTab("Stats: " + clNode.getName(), tab);

		tab.setDatabaseName(clNode.getName());
		tab.perform();
		return tab;
	}

	ServerStatusTabBase openAllStats()
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		Object obj = items[0].getData();
		CollectionNode clNode;

		// All Stats accepts only a database node itself, not its children.
		if (obj instanceof CollectionNode)
		{
			clNode = (CollectionNode) obj;
		}
		else
		{
			return null;
		}

		if (clNode.isVirtual())
		{
			return null;
		}

		Connection2 connection = clNode.getSource().getConnection();
		ServerStatusTabBase tab = AllStatsTab.create(
				tabFolder.getCurrentContext(),
				this,
				connection
		);

		addTab("All Stats: " + clNode.getName(), tab);

		tab.setDatabaseName(clNode.getName());
		tab.perform();
		return tab;
	}

	ChartHandler openCurrentOperations(DockManager m, Connection2 connection, String host, String port)
	{
		EditorContext cxtab = m.getCurrentContext();
		// Without a current editor context there is nowhere to dock the tab, so null is returned.
		if (cxtab == null)
		{
			return null;
		}

		ChartHandler chartHandler = ChartHandler.create(cxtab, this, connection, host, port);

		DockItem dockItem = m.createItem(cxtab);
		dockItem.setShowClose(true);
		dockItem.setText("Current Operations");
		dockItem.setControl(chartHandler);

		m.showItem(dockItem);

		chartHandler.perform();

		return chartHandler;
	}

	ServerStatusTabBase openServerInfoTab()
	{
		return openServerInfo((ServerDescription2) null);
	}

	/**
	 * With a null server the tab uses the selected tree connection as it is. The connection itself
	 * may be null when nothing suitable is selected.
	 */
	ServerStatusTabBase openServerInfo(ServerDescription2 server)
	{
		Connection2 connection = resolveServerConnection(server);//could be null

		ServerInfoTab tab = ServerInfoTab.create(
				tabFolder.getCurrentContext(),
				this,
				connection
		);

		addTab("Server Info", tab);

		// Server info is read through the admin database.
		tab.setDatabaseName("admin");
		tab.perform();

		// The listener receives both the connection and the server, so it can act when the tab
		// closes.
		tab.addDisposeListener(new ServerInfoDisposeListener(this, connection, server));

		return tab;
	}

	Composite openServerStatusChartsTab()
	{
		return openServerStatusCharts((ServerDescription2) null);
	}

	Composite openServerStatusCharts(ServerDescription2 serverDescription)
	{
		Connection2 connection = resolveServerConnection(serverDescription);//could be null

		ServerStatusChartsTab tab = ServerStatusChartsTab.create(
				tabFolder.getCurrentContext(),
				connection
		);

		addTab("Server Status Charts", tab);

		tab.addDisposeListener(new ServerChartsDisposeListener(this, connection, serverDescription));

		return tab;
	}

	ServerStatusTabBase openServerStatusTab()
	{
		return openServerStatus((ServerDescription2) null);
	}

	ServerStatusTabBase openServerStatus(ServerDescription2 server)
	{
		Connection2 connection = resolveServerConnection(server);//could be null

		ServerStatusTab tab = ServerStatusTab.create(
				tabFolder.getCurrentContext(),
				this,
				connection
		);

		addTab("Server Status", tab);

		tab.setDatabaseName("admin");
		tab.perform();

		tab.addDisposeListener(new ServerStatusDisposeListener(this, connection, server));

		return tab;
	}

	/**
	 * Returns the connection of the selected tree item, or null when the selection is not a
	 * SourceItem. For a specific server, the host and port are set on the selected connection's
	 * info and a direct connection is opened. If that fails, the original connection is returned
	 * and the default status is shown.
	 */
	private Connection2 resolveServerConnection(ServerDescription2 server)
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}


		Object obj = items[0].getData();
		if (obj instanceof SourceItem)
		{
			SourceItem item = (SourceItem) obj;
			Connection2 connection = item.getConnection();

			if (server != null)
			{
				MongoConnectionInfo connectionInfo = connection.getConnectionInfo();

				Logger.info("Showing server status for single shard server: " + connection.getServerDescriptions());

				connectionInfo.setHostAndPort(server.getHost(), server.getPort());

				try
				{
					connection = MongoConnector.getInstance().connectSimple(connectionInfo);
				}
				catch (ConnectionException e)
				{
					Logger.error("Error during establishing connection to dedicated server. Showing default status charts.\n" + e);
				}
			}

			return connection;
		}

		return null;
	}


	ServerStatusTabBase openIndexProperties(Object obj)
	{
		IndexPropertiesTab statTab = null;

		// Only WrapperNode selections open a tab; anything else returns null.
		if (obj instanceof WrapperNode)
		{
			WrapperNode wnode = (WrapperNode) obj;
			GridFsNode node = wnode.getCollection();
			statTab = openSessionTab(
					"Index Properties: " + wnode.getName(),
					node.getConnection(),
					wnode.getDatabaseName(), wnode.getCollectionName(),
					wnode.getName()
			);
			statTab.setDatabaseName(node.getDatabaseName());
			statTab.setCollectionName(node.getName());
			statTab.perform();
			statTab.registerHelpContext();
		}

		return statTab;
	}

	ServerStatusTabBase openSelectedIndexProperties()
	{
		TreeItem[] items = navigatorTree.getSelection();
		if (items == null || items.length == 0)
		{
			return null;
		}

		return openIndexProperties(items[0].getData());
	}

	/**
	 * Asks for the initial page size, starting from the configured default. A cancelled dialog, a
	 * non-number, or a value of zero or less returns null without opening a tab.
	 */
	CollectionTab openCollectionViewCustomPageSize(final Connection2 conn, final String db, final String collection)
	{
		InputDialog dlg = new InputDialog(getShell(), "Collection View Page Size",
				"Initial Page Size:",
				String.valueOf(AppProperties.getInstance().getInitNumDocsInDocsView()),
				new DocumentCountValidator(this)
		);

		if (dlg.open() != Window.OK)
		{
			return null;
		}

		int bsize;
		try
		{
			bsize = Integer.parseInt(dlg.getValue());
			// Zero or negative sizes are refused.
			if (bsize <= 0)
			{
				return null;
			}
		}
		catch (NumberFormatException ex)
		{
			return null;
		}

		ConnectionLogger.INSTANCE.logOpenedCollectionViewCustomPageSize();

		CollectionTab tab = createCollectionTab(db, collection, conn);
		// The chosen size is kept as the tab's page size, so later pages load with the same count.
		tab.setPageSize(bsize);
		tab.refreshQuery(bsize, 0, false);

		return tab;
	}

	ViewTab openViewTabCustomPageSize(final Connection2 conn, final String db, final ViewDefinition view)
	{
		InputDialog dlg = new InputDialog(getShell(), "View Tab Page Size",
				"Initial Page Size:",
				String.valueOf(AppProperties.getInstance().getInitNumDocsInDocsView()),
				new DocumentCountValidatorB(this)
		);

		if (dlg.open() != Window.OK)
		{
			return null;
		}

		int bsize;
		try
		{
			bsize = Integer.parseInt(dlg.getValue());
			if (bsize <= 0)
			{
				return null;
			}
		}
		catch (NumberFormatException ex)
		{
			return null;
		}

		ConnectionLogger.INSTANCE.logOpenedViewView();
		ViewTab tab = createViewTab(tabFolder, db, view, conn);
		tab.setPageSize(bsize);
		tab.refreshQuery(bsize, 0, false);

		return tab;
	}

	void openGridFsTab(final Connection2 conn, final String db, final String objectName)
	{
		ConnectionLogger.INSTANCE.logOpenedGridFsTab();

		GridFsViewTab tab = openTextEditor(db, objectName, conn);
		tab.applySortQuery(db);
		tab.applyFilterQuery(objectName);
		tab.onRemoveFailed();
		tab.registerTab();
	}

	void dropSelectedItems()
	{
		List list = navigatorTree.getSelectedDatabases();
		// An invalid database selection is ignored and nothing is dropped.
		if (CollectionNode.isInvalidSelection(list))
		{
			return;
		}

		controller.dropDatabases(list);
	}

	void applyToSelectedFirst()
	{
		List list = navigatorTree.getSelectedCollections();

		controller.clearCollections(list);
	}

	void applyToSelectedSecond()
	{
		List list = navigatorTree.getSelectedCollections();

		controller.dropCollections(list);
	}

	void applyToSelectedThird()
	{
		List list = navigatorTree.getSelectedViews();

		controller.dropCollections(list);
	}

}
