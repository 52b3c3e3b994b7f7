/*
 * Builds a three-column JFace tree of field name, field type and masking technique over a single
 * ColumnInput root, and gives the masking actions helpers for reading and setting the selection.
 * Each column's label provider reads back into this panel for type icons and the shared colour
 * rule, while MaskingTreeContentProvider supplies the structure. setInput and refreshViewer are
 * handed to SwtHelper.runAsyncOnDefaultDisplay, whereas selectField touches the widget directly,
 * so its callers must already be on the UI thread.
 */
package t3.eldanex.fieldtree;

import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.StyledLabelProvider;
import app.utils.document.FieldType;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class FieldTreePanel extends Composite {

    private TreeViewer treeViewer;

    /**
     * Display.getCurrent() is null off the UI thread, so the panel has to be constructed on that
     * thread.
     */
    Color maskedColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    /**
     * A MaskingNode whose parent has ignoreChildren set is drawn in maskedColor. Every other
     * element, ColumnInput rows included, keeps the colour its provider would use.
     */
    BiFunction<Object, Color, Color> colorFunction = (object, color) -> {
        if (object instanceof MaskingNode && ((MaskingNode) object).getParent().isIgnoreChildren()) {
            return maskedColor;
        }
        return color;
    };

    public FieldTreePanel(Composite parent) {
        super(parent, SWT.NONE);
        initLayout();
    }

    private void initLayout() {
        TreeColumnLayout layout = new TreeColumnLayout();
        this.setLayout(layout);
        Tree tree = (Tree) WidgetFactory.TREE.create(this);
        this.treeViewer = new TreeViewer(tree);
        // With hash lookup the viewer maps elements to items through a hash table, so the equals
        // and hashCode of displayed nodes must stay stable while they are shown.
        treeViewer.setUseHashlookup(true);
        // Level 2 expands the top-level ColumnInput so its direct children are visible as soon as
        // input is set.
        treeViewer.setAutoExpandLevel(2);

        // Empty MeasureItem listener, item sizes are left unchanged
        treeViewer.getControl().addListener(SWT.MeasureItem, event -> {
            // nothing to measure
        });

        Listener noFocusEffect = event -> {
            // Clearing the FOCUSED bit during EraseItem stops the native focus highlight from
            // being painted on the focused row.
            event.detail &= ~SWT.FOCUSED; // Remove focus effect
        };
        treeViewer.getTree().addListener(SWT.EraseItem, noFocusEffect);

        // First column for field name
        TreeViewerColumn nameColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        // Weights 2:1:2 share the width; for example, a 500 px tree gives about 200, 100 and 200
        // px to the name, type and masking columns.
        layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(2));
        nameColumn.getColumn().setText("Fields");
        nameColumn.setLabelProvider(new FieldNameLabelProvider(this));

        // Second column for field type
        TreeViewerColumn typeColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        layout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
        typeColumn.getColumn().setText("Field Type");
        typeColumn.setLabelProvider(new FieldTypeLabelProvider(this));

        // Third column for Masking Technique
        TreeViewerColumn maskingColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        layout.setColumnData(maskingColumn.getColumn(), new ColumnWeightData(2));
        maskingColumn.getColumn().setText("Data Masking Technique");
        maskingColumn.setLabelProvider(new MaskingLabelProvider(this));

        treeViewer.setContentProvider(new MaskingTreeContentProvider());

        // Show column headers
        treeViewer.getTree().setHeaderVisible(true);
    }

    public TreeViewer getTreeViewer() {
        return this.treeViewer;
    }

    protected Image getTypeImage(FieldType type) {
        return StyledLabelProvider.iconFor(type);
    }

    /**
     * Keeps only the MaskingNode entries of the selection, in selection order, so a selected
     * ColumnInput row is dropped; the result is an empty list when none remain.
     */
    public List<MaskingNode> getSelectedFields() {
        return (List<MaskingNode>) this.treeViewer.getStructuredSelection()
                .toList().stream().filter(MaskingNode.class::isInstance).map(MaskingNode.class::cast).collect(Collectors.toList());
    }

    /**
     * Returns the root node only when exactly one row is selected and that row is the ColumnInput
     * itself. A single MaskingNode or any multi-selection yields null, and AddChildAction relies
     * on this as its fallback for adding under the root.
     */
    public MaskingNode getSelectedField() {
        ITreeSelection selection = treeViewer.getStructuredSelection();
        if (selection.toList().size() == 1) {
            Object selected = selection.getFirstElement();
            if (selected instanceof ColumnInput) {
                return ((ColumnInput) selected).rootNode;
            }
        }
        return null;
    }

    /**
     * Null unless exactly one MaskingNode is selected; for example, two selected nodes, or only
     * the ColumnInput row (filtered out), both give null.
     */
    public MaskingNode getSingleSelectedField() {
        List<MaskingNode> fields = getSelectedFields();
        if (fields.size() != 1) {
            return null;
        }
        return fields.get(0);
    }

    public void selectField(MaskingNode node) {
        // Refreshing first gives a newly attached node a tree item before it is selected and
        // revealed. Redraw is paused so revealing does not flicker, and the finally block turns
        // drawing back on even if the selection throws.
        treeViewer.refresh();
        treeViewer.getTree().setRedraw(false);
        try {
            treeViewer.setSelection(new StructuredSelection(node), true);
        } finally {
            treeViewer.getTree().setRedraw(true);
        }
    }

    public void refreshViewer() {
        SwtHelper.runAsyncOnDefaultDisplay(treeViewer::refresh);
    }

    public void setInput(ColumnInput input) {
        // The one ColumnInput is wrapped in an array so the viewer treats it as the single
        // top-level element.
        SwtHelper.runAsyncOnDefaultDisplay(() -> treeViewer.setInput(new ColumnInput[]{input}));
    }
}
