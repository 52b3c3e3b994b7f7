/*
 * Wizard page for picking export sources from a tree of the application's open connections, with a
 * toolbar to connect and disconnect. Each selection change rebuilds model.sources from the
 * selected items, filtered by export type when one is set, and asks the wizard to refresh its
 * buttons. The toolbar listeners act through the application controller and then call refreshTree.
 * refreshTree rebuilds the tree from the connected handles and can reselect one connection.
 * Toolbar enablement is worked out again both on selection change and on refresh.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.Platform;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.GridFsNodeExportSource;
import t3.utils.export.nodes.NodeFactory;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.nodes.ServerNode;
import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard2.ExportType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.tree.SourceItem;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class ConnTreeSelectionPage extends BaseWizardPage {

    /**
     * Package-private so the rescan listener can write into the model.
     */
    ExportModel model;
    private ConnectionTreeWidget treeHelper;
    /**
     * Package-private so the disconnect listeners can read the current selection.
     */
    TreeViewer treeViewer;
    /**
     * When null, the page accepts several selected items of any convertible kind and sets
     * model.singleSource itself.
     */
    private ExportType exportType = null;
    private ToolItem connectButton;
    private ToolItem disconnectButton;
    private ToolItem disconnectOthersButton;
    private ToolItem disconnectAllButton;

    public ConnTreeSelectionPage(ExportModel model, ExportType exportType) {
        this(model);
        this.exportType = exportType;
    }

    public ConnTreeSelectionPage(ExportModel model) {
        super("conn_tree_selection_page");
        setTitle("Choose connection tree items to export");
        setDescription("Select any items from the connection tree that you would like to export");

        this.model = model;
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().margins(0,0).build());
        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());
        final Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayout(LayoutBuilder.create().padding(15, 15, 0, 6).spacing(SWT.DEFAULT, 10).build());
        mainArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // The toolbar must exist before the tree, because createTree ends in refreshTree, which
        // sets the toolbar buttons' enabled states.
        createToolbar(mainArea);
        createTree(mainArea);

        if(exportType != null && (exportType.equals(ExportType.CSV) || exportType.equals(ExportType.SQL))) {
            Button rescanButton = new Button(mainArea, SWT.CHECK);
            rescanButton.setText("Rescan the selected source for fields");
            rescanButton.addSelectionListener(new ConnTreeRescanListener(this, rescanButton));
        }

        setControl(parent);
    }

    private void createToolbar(Composite parent) {
        final ToolBar toolbar = new ToolBar(parent, SWT.RIGHT | SWT.FLAT);
        if(Platform.isMac()) {
            toolbar.setForeground(parent.getForeground());
        }
        connectButton = new ToolItem(toolbar, SWT.PUSH);
        connectButton.setText("Connect");
        connectButton.addSelectionListener(new ConnectListener(this));
        connectButton.setImage(IconRegistry.getIcon(IconKey.Connect));
        new ToolItem(toolbar, SWT.SEPARATOR | SWT.VERTICAL);
        disconnectButton = new ToolItem(toolbar, SWT.PUSH);
        disconnectButton.setText("Disconnect");
        disconnectButton.setImage(IconRegistry.getIcon(IconKey.Disconnect));
        disconnectButton.addSelectionListener(new DisconnectListener(this));
        disconnectOthersButton = new ToolItem(toolbar, SWT.PUSH);
        disconnectOthersButton.setText("Disconnect others");
        disconnectOthersButton.setImage(IconRegistry.getIcon(IconKey.DisconnectOthers));
        disconnectOthersButton.addSelectionListener(new DisconnectOthersListener(this));
        disconnectAllButton = new ToolItem(toolbar, SWT.PUSH);
        disconnectAllButton.setText("Disconnect all");
        disconnectAllButton.setImage(IconRegistry.getIcon(IconKey.DisconnectAll));
        disconnectAllButton.addSelectionListener(new DisconnectAllListener(this));

        // Both start disabled; refreshTree, run from createTree, resets them from the reselected
        // connection.
        disconnectButton.setEnabled(false);
        disconnectOthersButton.setEnabled(false);
    }

    private void createTree(Composite parent) {
        final Composite filterTreePanel = new Composite(parent, SWT.NONE);
        filterTreePanel.setLayout(LayoutBuilder.create().margins(0, 0).padding(0, 0, 0, 0).build());
        filterTreePanel.setLayoutData(LayoutDataBuilder.createSized().grab(true, true).hint(600, 300).alignment(SWT.FILL, SWT.FILL).build());
        final Tree tree = (Tree) WidgetFactory.simpleTree.create(filterTreePanel);
        tree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
        treeViewer = new TreeViewer(tree);
        final ConnectionTreeContentProvider ctcp = new ConnectionTreeContentProvider(treeViewer, tree.getDisplay(), 6);
        treeViewer.setContentProvider(ctcp);
        final ConnectionTreeLabelProvider lp = new ConnectionTreeLabelProvider();
        treeViewer.setLabelProvider(lp);
        // Top-level connection nodes open expanded when the input is set, so their children show
        // at once.
        treeViewer.setAutoExpandLevel(2);

        // A double click only expands the first selected element and never collapses it.
        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection == null || selection.isEmpty()) {
                return;
            }
            treeViewer.setExpandedState(selection.getFirstElement(), true);
        });

        treeViewer.addSelectionChangedListener(event -> onSelectionChanged());

        refreshTree(model.connection);
    }

    @Override
    public boolean isPageComplete() {
        // Complete when at least one source was accepted and this page is the one showing.
        return !model.sources.isEmpty() && isCurrentPage();
    }

    /**
     * Clears model.sources first, so a selection the export type rejects leaves the page
     * incomplete instead of keeping an old source.
     */
    final void onSelectionChanged() {
        model.sources.clear();
        IStructuredSelection selection = treeViewer.getStructuredSelection();
        List input = (List) treeViewer.getInput();

        // Disconnect all is enabled whenever the tree holds any connection.
        disconnectAllButton.setEnabled(input != null && !input.isEmpty());

        if(selection.isEmpty()) {
            disconnectButton.setEnabled(false);
            disconnectOthersButton.setEnabled(false);
        } else {
            disconnectButton.setEnabled(true);
            // Enabled only when the tree has more top-level items than are selected. For example,
            // 3 connections with 1 selected enables it, and 2 with 2 selected does not.
            disconnectOthersButton.setEnabled(input.size() > selection.size());
        }

        if(exportType != null) {
            // With an export type set, exactly one item must be selected; selecting two or more
            // yields no source at all.
            if(selection.size() == 1) {
                final SerializableExportSource item = NodeFactory.create(selection.iterator().next());
                // Elements NodeFactory returns null for are skipped.
                if(item != null) {
                    switch (exportType) {
                        case CSV:
                        case SQL:
                        case COLLECTION:
                            // CSV, SQL and collection exports accept only a collection or a GridFS
                            // item.
                            if (item instanceof CollectionNode || item instanceof GridFsNodeExportSource) {
                                model.sources.add(item);
                            }
                            break;
                        case MONGODUMP:
                            // A mongodump export accepts a server, database or collection, but not
                            // a GridFS item.
                            if (item instanceof ServerNode
                                    || item instanceof DatabaseExportSource
                                    || item instanceof CollectionNode) {
                                model.sources.add(item);
                            }
                            break;
                        case JSON:
                            // JSON accepts any item NodeFactory could convert.
                            model.sources.add(item);
                            break;
                    }
                }
            }
        } else {
            // With no export type, every selected SourceItem that converts is added, so several
            // sources can be chosen.
            for (Object o : selection.toList()) {
                if(o instanceof SourceItem) {
                    final SerializableExportSource item = NodeFactory.create(o);
                    if(item != null) {
                        model.sources.add(item);
                    }
                }
            }
            // True only for exactly one source that covers a single collection. For example, one
            // database source gives false when isSingleCollection says so. The export-type branch
            // leaves this flag unchanged.
            model.singleSource = model.sources.size() == 1 && ((ExportSource) model.sources.get(0)).isSingleCollection();
        }

        getWizard().getContainer().updateButtons();
    }

    /**
     * Rebuilds the tree input as one ConnectionNode per connected handle and selects the node
     * whose connection equals selected; null selects nothing. When a node is selected,
     * setSelection notifies the selection listener, which rebuilds model.sources.
     */
    final void refreshTree(MongoConnection selected) {
        ConnectionNode selectedNode = null;
        List<MongoConnection> connections = AppWindow.current().getTreeView().getConnectedHandles();
        final List<ConnectionNode> nodes = new ArrayList<>();
        for (MongoConnection connection : connections) {
            final ConnectionNode node = new ConnectionNode(connection);
            nodes.add(node);
            if(connection.equals(selected)) {
                selectedNode = node;
            }
        }

        this.treeViewer.setInput(nodes);
        this.treeViewer.refresh();
        this.treeViewer.getTree().setFocus();
        disconnectAllButton.setEnabled(!connections.isEmpty());

        if(selectedNode != null) {
            disconnectButton.setEnabled(true);
            // Disconnect others needs at least one other connection: 2 nodes enables it and 1 does
            // not.
            disconnectOthersButton.setEnabled(nodes.size() > 1);
            treeViewer.setSelection(new StructuredSelection(selectedNode));
        } else {
            disconnectButton.setEnabled(false);
            disconnectOthersButton.setEnabled(false);
        }
    }
}
