/*
 * Lets the user pick the target collection for an export into a collection, by choosing a
 * connection and then a collection in a tree. A connection widget fills the tree viewer with one
 * root node for the chosen connection, and each tree selection change runs updateSelection.
 * updateSelection copies the composite's collections and databases into the shared ExportModel and
 * sets the model's target collection from the selected tree items. isPageComplete then reads that
 * target and refuses it when it is the same collection as the single export source.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.sqlopts.CollectionTreeComposite;
import t3.utils.export.wizard.ExportModel;
import t3.utils.export.wizard.ExportWizard;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.tree.SourceItem;

public class CollectionSelectionPage extends BaseWizardPage {

    /**
     * Shared wizard model; this page writes its collections, databases and collection fields and
     * reads sources when checking completion.
     */
    private ExportModel state;

    /**
     * Toolbar composite given the tree viewer in createTree; updateSelection reads its collections
     * and databases.
     */
    private CollectionTreeComposite collectionTree;
    private TreeViewer treeViewer;


    public CollectionSelectionPage(ExportModel state) {
        super("Target collection selection");
        setTitle("Choose target collection");
        setDescription("");
        this.state = state;
    }

    @Override
    protected void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().spacing(0, 0).build());
        parent.setLayout(LayoutBuilder.create().spacing(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.create().margins(15, 15, 0, 6).size(SWT.DEFAULT, 0).build());
        panel.setLayoutData(LayoutDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The connection listener registered here uses treeViewer only when it fires later, but
        // createCollectionField must run before createTree, because createTree passes the viewer
        // to collectionTree and would fail on a null field otherwise.
        fillConnections(panel);

        createCollectionField(panel);

        createTree(panel);
    }

    private void fillConnections(Composite parent) {
        ConnectionTreeWidget tree = ConnectionTreeWidget.create(parent);

        // A non-null connection becomes the single root of the tree; a null connection empties the
        // tree.
        tree.addConnectionListener((connection) -> {
            if (connection != null) {
                ConnectionNode connectionNode = new ConnectionNode(connection);
                // A raw list holding exactly one element, the connection node, is given to the
                // content provider as the tree input.
                List roots = new ArrayList();

                roots.add(connectionNode);

                treeViewer.setInput(roots);
                treeViewer.refresh();

                // Selecting the new root moves focus to the tree; the root is a connection node,
                // not a collection item, so no target collection comes from it.
                treeViewer.setSelection(new StructuredSelection(connectionNode));
                treeViewer.getTree().setFocus();
            } else {
                treeViewer.setInput(null);
            }
        });

    }

    private void createCollectionField(Composite parent) {
        collectionTree = new CollectionTreeComposite(parent);
        collectionTree.setLayout(LayoutBuilder.create().build());
        collectionTree.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.LEFT,
                SWT.CENTER).build());
    }

    private void createTree(Composite parent) {
        Composite treePanel = new Composite(parent, SWT.NONE);
        treePanel.setLayout(LayoutBuilder.create().spacing(0, 0).margins(0, 0, 0, 0).build());
        treePanel.setLayoutData(LayoutDataBuilder.createFill().grab(true, true).hint(SWT.FILL, SWT.FILL).build());

        Tree tree = (Tree) WidgetFactory.simpleTree.create(treePanel);
        tree.setLayoutData(LayoutDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());

        treeViewer = new TreeViewer(tree);
        ConnectionTreeContentProvider contentProvider = new ConnectionTreeContentProvider(treeViewer,
                tree.getDisplay());
        treeViewer.setContentProvider(contentProvider);
        ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
        treeViewer.setLabelProvider(labelProvider);
        // Level 2 opens the connection root and its direct children as soon as the input is set.
        treeViewer.setAutoExpandLevel(2);

        // Double-click only expands the first selected element and never collapses it; an empty
        // selection is ignored.
        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection == null || selection.isEmpty()) {
                return;
            }
            treeViewer.setExpandedState(selection.getFirstElement(), true);
        });

        treeViewer.addSelectionChangedListener((event -> {
            updateSelection();
        }));

        collectionTree.setTreeViewer(treeViewer);
    }

    /**
     * Runs on every tree selection change, so the model's target always follows the current
     * selection.
     */
    private void updateSelection() {
        collectionTree.updateToolItemStates();
        state.collections = collectionTree.getCollections();
        state.databases = collectionTree.getDatabases();

        // Cleared first so that selecting only connections, databases or unavailable collections
        // leaves no target and the page stays incomplete.
        state.collection = null;

        // When several collection items are selected, the last qualifying one in the selection
        // order becomes the target.
        for (Object node : treeViewer.getStructuredSelection().toList()) {
            if (node instanceof SourceItem && node instanceof CollectionItemNode) {
                CollectionItemNode collectionNode = (CollectionItemNode) node;
                // The target is built from the item's connection server id, its parent database
                // name and its own name.
                if (!collectionNode.isUnavailable()) {
                    state.collection = new CollectionRef(collectionNode.getConnection().getServerId(),
                            collectionNode.getParentDatabase().getName(), collectionNode.getName());
                }
            }
        }

        // isPageComplete depends on state.collection, so the wizard buttons are refreshed after it
        // changes.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // Only the page on screen can be complete, and only once a target collection is set.
        if (this.equals(getWizard().getContainer().getCurrentPage()) && state.collection != null) {
            // With exactly one source that is a CollectionNode, a target that matches it is
            // rejected; exporting a collection onto itself leaves Finish disabled, while any other
            // target, or several sources, completes the page.
            if (state.sources.size() == 1 && state.sources.get(0) instanceof CollectionNode) {
                if (state.collection.matches((CollectionNode) state.sources.get(0))) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onShow() {
        // The header shows the wizard's summary of the export sources each time the page is shown.
        String description = ((ExportWizard) getWizard()).getSourceSummary();
        setDescription(description);
        super.setHeaderDescription(description);
    }

}
