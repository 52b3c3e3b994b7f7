package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.TriState;

/**
 * The databases and collections found in a dump folder, as a tree with checkboxes: a database is
 * checked, unchecked or partly checked (gray) after its collections. The second column shows the
 * name each one is imported as, which can be edited.
 */
public class ImportTreeView extends Composite {

    /**
     * Told when a node's check state or name changed.
     */
    public interface NodeListener {
        void nodeDataChanged(ImportNode node);
    }

    final CheckboxTreeViewer viewer;
    final List<NodeListener> listeners = new ArrayList<>();
    private final Label title;

    private ImportTreeView(Composite parent, List<DatabaseNode> items) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        title = new Label(this, SWT.NONE);
        viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(new ImportTreeContentProvider());
        viewer.setCheckStateProvider(new TreeCheckStateProvider(this));
        ColumnViewerToolTipSupport.enableFor(viewer);

        TreeViewerColumn source = new TreeViewerColumn(viewer, SWT.NONE);
        source.getColumn().setText("Source");
        source.getColumn().setWidth(250);
        source.setLabelProvider(new ImportImageLabelProvider());

        TreeViewerColumn target = new TreeViewerColumn(viewer, SWT.NONE);
        target.getColumn().setText("Import as");
        target.getColumn().setWidth(250);
        target.setLabelProvider(new ImportTooltipLabelProvider());
        target.setEditingSupport(new NameEditingSupport(this));

        viewer.addCheckStateListener(this::checkStateChanged);
        viewer.setInput(items);
    }

    public static ImportTreeView create(Composite parent, List<DatabaseNode> items) {
        return new ImportTreeView(parent, items);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * The one listener told of any change; listeners added before are replaced.
     */
    public void setChangeListener(NodeListener listener) {
        // Cleared first, so at most one listener is ever told of a change.
        listeners.clear();
        listeners.add(listener);
    }

    public void expandAll() {
        viewer.expandAll();
    }

    public void refresh() {
        viewer.refresh();
    }

    /**
     * Shows the nodes' check states again, e.g. after they were set from saved units.
     */
    public void updateCheckStates() {
        // Passing true also updates labels, not only the structure.
        viewer.refresh(true);
    }

    /**
     * Checking a database checks all its collections; checking a collection makes its database
     * checked, unchecked or partly checked.
     */
    private void checkStateChanged(CheckStateChangedEvent event) {
        ImportNode node = (ImportNode) event.getElement();
        // The event only carries checked or unchecked, so clicking a gray database checks or
        // unchecks all of its collections.
        TriState state = event.getChecked() ? TriState.TRUE : TriState.FALSE;
        node.setCheckState(state);
        // Only direct children are set; in this tree a database's children are its collections.
        for (ImportNode child : node.getChildren()) {
            child.setCheckState(state);
        }
        ImportNode parent = node.getParent();
        // Top-level nodes have no parent, so only a collection's click updates a database.
        if (parent != null) {
            boolean all = true;
            boolean any = false;
            for (ImportNode sibling : parent.getChildren()) {
                // Only TRUE counts, so a sibling in MIDDLE counts as unchecked here.
                boolean checked = sibling.getCheckState() == TriState.TRUE;
                all &= checked;
                any |= checked;
            }
            // Example: a database with three collections, one checked, becomes MIDDLE; with none
            // checked FALSE; with all three TRUE.
            parent.setCheckState(all ? TriState.TRUE : any ? TriState.MIDDLE : TriState.FALSE);
        }
        // Refreshed after all states are set, so the check state provider reports the new states
        // of the clicked node, its children and its parent together.
        viewer.refresh();
        // Listeners hear only about the clicked node, not about the children or parent changed
        // along with it.
        listeners.forEach(l -> l.nodeDataChanged(node));
    }
}
