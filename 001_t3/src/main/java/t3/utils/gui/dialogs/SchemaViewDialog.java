/*
 * Displays a RootDocument in a BaseDialog with a single Close button, as a two-column tree of
 * field names and field types. The tree is built in createDialogArea, where a content provider
 * walks DocumentField children and parents. The schema given at construction becomes the tree's
 * input at that point. showSchema can swap the input later, but it only touches the viewer once
 * the viewer exists and is not disposed.
 */
package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Shows the fields of a schema, with their types, as a tree.
 */
public class SchemaViewDialog extends BaseDialog {

    /**
     * Kept so that a schema passed to showSchema before the dialog area is built is still used
     * when the tree is created.
     */
    private RootDocument schema;
    private TreeViewer viewer;

    public SchemaViewDialog(Shell parentShell, RootDocument schema) {
        super(parentShell);
        this.schema = schema;
        setTitle("Schema");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = new TreeViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).hint(500, 400).create());
        TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
        nameColumn.getColumn().setText("Field");
        nameColumn.getColumn().setWidth(300);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((DocumentField) element).getName();
            }
        });
        TreeViewerColumn typeColumn = new TreeViewerColumn(viewer, SWT.NONE);
        typeColumn.getColumn().setText("Type");
        typeColumn.getColumn().setWidth(150);
        typeColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // String.valueOf turns a null type into the text "null" instead of throwing.
                return String.valueOf(((DocumentField) element).getFieldType());
            }
        });
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The top-level rows are the root items of the document passed to setInput.
                return ((RootDocument) input).getRootItems().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                List children = ((DocumentField) element).getChildren();
                // A field whose child list is null is shown as a leaf instead of causing an
                // exception.
                return children == null ? new Object[0] : children.toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((DocumentField) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((DocumentField) element).hasChildren();
            }
        });
        // With no schema, the tree is left without input and shows no rows.
        if (schema != null) {
            viewer.setInput(schema);
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK-id button labelled Close is created, so the dialog offers no separate cancel
        // button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /** Shows the schema (on the UI thread). */
    public void showSchema(RootDocument schema) {
        this.schema = schema;
        if (viewer != null && !viewer.getTree().isDisposed()) {
            viewer.setInput(schema);
            // Opens the tree two levels deep for the new input; the input set in createDialogArea
            // is not expanded this way.
            viewer.expandToLevel(2);
        }
    }
}
