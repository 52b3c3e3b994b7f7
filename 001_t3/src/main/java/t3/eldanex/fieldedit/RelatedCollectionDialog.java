/*
 * Modal dialog that lists the available collections below a leading None entry and lets the user
 * pick one as the related collection. The OK button starts disabled, and a selection listener
 * enables it only for a real collection, storing that choice in a field that getSelectedCollection
 * returns after the dialog closes. Choosing None clears the field again, while cancelling after
 * picking a collection leaves that choice stored.
 */
package t3.eldanex.fieldedit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import t3.eldanex.reschema.CollectionRef;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class RelatedCollectionDialog extends BaseDialog {

    private TableViewer tableViewer;
    /**
     * Raw set of CollectionRef entries offered below the None row; its iteration order sets the
     * row order.
     */
    private Set collections;
    /**
     * Null until a real collection is selected, and reset to null when None is selected again.
     */
    private CollectionRef selected;

    public RelatedCollectionDialog(Shell parentShell, Set collections) {
        super(parentShell);
        this.collections = collections;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Starts disabled because the None row is preselected; the table listener toggles it.
        createButton(parent, IDialogConstants.OK_ID, "Ok", true).setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.fillLayout().numColumns(1).margins(0, 0).spacing(0, 0).build());
        container.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create()
        );

        Composite captionContainer = new Composite(container, SWT.NONE);
        captionContainer.setLayout(LayoutBuilder.fillLayout().numColumns(1).extendedMargins(16, 16, 15, 10).build());
        captionContainer.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create()
        );

        Label title = new Label(captionContainer, SWT.LEFT);
        // The title uses the shared dialog-title font from the default display.
        title.setFont(SystemFonts.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        title.setText("Select related collection");
        title.setLayoutData(
                LayoutDataBuilder.fillDefaults().grab(true, false).create()
        );

        Label label = new Label(captionContainer, SWT.LEFT);
        label.setText("DocuVault will create a foreign key to link the source and the related collection");
        label.setLayoutData(
                LayoutDataBuilder.fillDefaults().grab(true, false).create()
        );

        Label hr = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
        // The separator spans the full width between caption and body.
        hr.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite body = new Composite(container, SWT.NONE);
        body.setLayout(LayoutBuilder.fillLayout().numColumns(2).equalWidth(false).extendedMargins(16, 16, 10, 10).spacing(8, 10).build());
        // A hint of 600 by 400 pixels sets the body's preferred size.
        body.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).hint(600, 400).create()
        );

        createCollectionTable(body);

        return container;
    }

    private void createCollectionTable(Composite parent) {
        Composite tableContainer = new Composite(parent, SWT.NONE);
        // Two columns put the Related collection label to the left of the table.
        tableContainer.setLayout(LayoutBuilder.fillLayout().margins(0, 0).numColumns(2).extendedMargins(0, 0, 0, 0).build());
        tableContainer.setLayoutData(
                LayoutDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create()
        );

        Label lbl = new Label(tableContainer, SWT.NONE);
        lbl.setText("Related collection:");
        lbl.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).create());

        Composite tableComposite = new Composite(tableContainer, SWT.NONE);
        Table table = (Table) WidgetFactory.TABLE.create(tableComposite);
        table.setHeaderVisible(false);
        tableViewer = new TableViewer(table);
        final TableViewerColumn labelColumn = new TableViewerColumn(tableViewer, SWT.LEFT);

        tableViewer.setContentProvider(new ArrayContentProvider());
        labelColumn.setLabelProvider(new RelatedCollectionLabelProvider(this));
        TableColumnLayout columnLayout = new TableColumnLayout();
        // Weight 1 with a 40-pixel minimum lets the single column take the table's full width.
        columnLayout.setColumnData(labelColumn.getColumn(), new ColumnWeightData(1, 40));
        tableComposite.setLayout(columnLayout);
        tableComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        // The first entry stands for "no related collection"
        List collectionSet = new ArrayList();
        // A null connection id makes the label provider show None; the instance is compared by
        // identity below, so only this object counts as the placeholder.
        CollectionRef none = new CollectionRef(null, null, null);
        collectionSet.add(none);
        // Placeholder first, then the given collections; an empty set leaves only None, so OK can
        // never be enabled.
        collectionSet.addAll(this.collections);

        tableViewer.setInput(collectionSet);
        // None is preselected before the listener is attached, so this initial selection does not
        // run it.
        tableViewer.setSelection(new StructuredSelection(none));
        tableViewer.addSelectionChangedListener(e -> {
            // This local variable shadows the field; the field is assigned explicitly in each
            // branch.
            CollectionRef selected = (CollectionRef) tableViewer.getStructuredSelection().getFirstElement();
            if (selected == none) {
                this.selected = null;
                Button ok = getButton(IDialogConstants.OK_ID);
                ok.setEnabled(false);
            } else {
                // Any other row becomes the result and enables OK.
                this.selected = selected;
                Button ok = getButton(IDialogConstants.OK_ID);
                ok.setEnabled(true);
            }
        });
    }

    public CollectionRef getSelectedCollection(){
        // Null when None is selected or nothing was picked.
        return selected;
    }
}
