/*
 * Lets the user build a list of fields from a sample document's tree. The available table shows
 * the flattened tree minus the chosen fields, and the selected table shows the chosen ones. Every
 * change to selectedFields goes through addFields or removeSelectedFields, and both end in
 * refresh, so the two tables stay complementary. Buttons and listeners feed fields in, OK first
 * adds the rows still highlighted on the left, and getSelectedFields hands out a copy.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Picks fields of a sample document: the available fields on the left, the chosen ones on the right.
 */
public class FieldSelectionDialog extends BaseDialog {

    private final RootDocument sampleDocument;
    /**
     * Keeps insertion order; addFields skips a field that contains() already finds by equals, so
     * each field appears at most once.
     */
    private final List<DocumentField> selectedFields = new ArrayList<>();
    /**
     * configureShell passes this to setTitle each time the shell is configured, so setDialogTitle
     * can be called before the dialog opens.
     */
    private String dialogTitle = "Choose Field(s)";

    protected Label descriptionLabel;
    Table availableList;
    Table selectedList;
    private TableViewer availableViewer;
    private TableViewer selectedViewer;

    public FieldSelectionDialog(Shell parentShell, RootDocument sampleDocument) {
        super(parentShell);
        this.sampleDocument = sampleDocument;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        setTitle(title);
    }

    @Override
    protected void configureShell(Shell shell) {
        setTitle(dialogTitle);
        super.configureShell(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Three columns: the available table, the button column and the selected table; the
        // description spans all three and the header row lines up with them.
        area.setLayout(LayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).create());

        descriptionLabel = new Label(area, SWT.WRAP);
        descriptionLabel.setText("Choose the fields to add");
        descriptionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().span(3, 1).grab(true, false).create());

        new Label(area, SWT.NONE).setText("Available fields:");
        // This empty label fills the middle header cell above the buttons, so each caption sits
        // over its own table.
        new Label(area, SWT.NONE);
        new Label(area, SWT.NONE).setText("Selected fields:");

        availableViewer = new TableViewer(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        availableList = availableViewer.getTable();
        // The 250 by 300 hint gives each table a starting size, and grabbing both ways lets the
        // two tables share any extra space.
        availableList.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).hint(250, 300).create());
        availableViewer.setContentProvider(new DocumentTreeContentProvider(this));
        availableViewer.setLabelProvider(new DocumentLabelProvider(this));
        availableList.addKeyListener(new EnterKeyListener(this));
        availableList.addMouseListener(new DoubleClickListener(this));

        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(LayoutBuilder.fillDefaults().create());
        buttons.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());
        Button addButton = new Button(buttons, SWT.PUSH);
        addButton.setText("Add >");
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addButton.addListener(SWT.Selection, e -> addSelectedFields());
        Button addManyButton = new Button(buttons, SWT.PUSH);
        addManyButton.setText("Add...");
        addManyButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addManyButton.addSelectionListener(new AddFieldsMenuListener(this, addManyButton));
        Button removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("< Remove");
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        removeButton.addListener(SWT.Selection, e -> removeSelectedFields());
        Button refreshButton = new Button(buttons, SWT.PUSH);
        refreshButton.setText("Refresh");
        refreshButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        refreshButton.addSelectionListener(new RefreshSelectionListener(this));

        selectedViewer = new TableViewer(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        selectedList = selectedViewer.getTable();
        selectedList.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).hint(250, 300).create());
        selectedViewer.setContentProvider(new DocumentTreeContentProvider(this));
        selectedViewer.setLabelProvider(new DocumentLabelProvider(this));
        selectedList.addKeyListener(new DeleteKeyListener(this));

        // Called only after both viewers exist, because refresh sets the input of each and would
        // fail on a null viewer.
        refresh();
        return area;
    }

    /** Every field of the sample document, parents before their children. */
    private List<DocumentField> allFields() {
        List<DocumentField> fields = new ArrayList<>();
        for (Object root : sampleDocument.getRootItems()) {
            // Each root item is cast, so an item that is not a DocumentField throws
            // ClassCastException.
            collect((DocumentField) root, fields);
        }
        return fields;
    }

    /**
     * Depth-first pre-order: a document {a:{b,c}, d} gives a, b, c, d, which is the order the
     * available table shows.
     */
    private static void collect(DocumentField field, List<DocumentField> into) {
        into.add(field);
        if (field.hasChildren()) {
            for (Object child : field.getChildren()) {
                collect((DocumentField) child, into);
            }
        }
    }

    private void addFields(List<DocumentField> fields) {
        for (DocumentField field : fields) {
            // Adding the same field twice, or a parent and then all fields, still leaves one entry
            // per field.
            if (!selectedFields.contains(field)) {
                selectedFields.add(field);
            }
        }
        // Runs even when nothing was added, for example when the selection is empty, which leaves
        // both tables as they were.
        refresh();
    }

    private void addSelectedFields() {
        List<DocumentField> fields = new ArrayList<>();
        for (Object o : ((IStructuredSelection) availableViewer.getSelection()).toList()) {
            fields.add((DocumentField) o);
        }
        addFields(fields);
    }

    /** Adds the available selection and closes the dialog as OK. */
    public void acceptSelection() {
        // Adding before okPressed puts the rows still highlighted into the result; with nothing
        // highlighted the dialog just closes.
        addSelectedFields();
        okPressed();
    }

    /** OK goes through the same accept path as Enter and double click. */
    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            acceptSelection();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /** Adds every field, or only those without children when leafOnly. */
    public void addAllFields(boolean leafOnly) {
        List<DocumentField> fields = new ArrayList<>();
        for (DocumentField field : allFields()) {
            // With leafOnly, a document {a:{b,c}, d} adds b, c and d and skips a.
            if (!leafOnly || !field.hasChildren()) {
                fields.add(field);
            }
        }
        addFields(fields);
    }

    public void addTopLevelFields() {
        List<DocumentField> fields = new ArrayList<>();
        // Adds only the roots, unlike addAllFields, so nested fields stay available for picking.
        for (Object root : sampleDocument.getRootItems()) {
            fields.add((DocumentField) root);
        }
        addFields(fields);
    }

    public void removeSelectedFields() {
        for (Object o : ((IStructuredSelection) selectedViewer.getSelection()).toList()) {
            // Removes by equals; the refresh that follows puts each removed field back on the left
            // at its place in the tree.
            selectedFields.remove(o);
        }
        refresh();
    }

    /** Shows the fields of the sample document that are not chosen yet, and the chosen ones. */
    public void refresh() {
        List<DocumentField> available = allFields();
        // removeAll drops every chosen field, so a field never appears in both tables, and the
        // rest keep their tree order.
        available.removeAll(selectedFields);
        availableViewer.setInput(available);
        // Passes a copy, so the viewer's input is not the list that addFields and
        // removeSelectedFields later edit.
        selectedViewer.setInput(new ArrayList<>(selectedFields));
    }

    public List<DocumentField> getSelectedFields() {
        // Returns a copy, so callers can change it without touching the dialog's own list.
        return new ArrayList<>(selectedFields);
    }

    public List<DocumentField> getSelection() {
        return getSelectedFields();
    }
}
