/*
 * Lets the user edit a ComparisonEntry in place. createDialogArea fills text fields and radio
 * buttons from the entry, and okPressed writes them back only after all four JSON queries parse.
 * Field lists are typed as comma-separated dotted paths. A sample document, passed through
 * setDocument at any time, fills a list whose double-clicked paths are appended to the text field
 * of the chosen mode. Cancelling leaves the entry untouched, since nothing is written before
 * okPressed.
 */
package t3.datacompare.compare2.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.MongoConnectionInfo;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.compare.gui.model.ComparisonEntry;
import t3.compare.model.CompareFlags;
import t3.compare.model.FieldSet;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.DocumentParseException;
import t3.utils.json.mongo.ExtendedJsonParser;

/**
 * Configures one comparison: the filter and projection of both sides, the fields that match a
 * source document to its target, and which fields are compared. A sample document of the source
 * collection, once loaded, lists the field paths to choose from.
 */
public class ComparisonViewDialog extends Dialog {

    /**
     * Edited in place: its locations, key fields, flags and field sets are overwritten when OK is
     * pressed.
     */
    private final ComparisonEntry entry;
    /**
     * Used only in the group titles; either may be null, and then the server name is left out of
     * the title.
     */
    private final MongoConnectionInfo sourceInfo;
    private final MongoConnectionInfo targetInfo;

    private Text sourceFilterText;
    private Text sourceProjectionText;
    private Text targetFilterText;
    private Text targetProjectionText;
    private Text keyFieldsText;
    private Button allFieldsButton;
    private Button specificFieldsButton;
    private Button ignoreFieldsButton;
    private Text compareFieldsText;
    private Text ignoreFieldsText;
    /**
     * Null until createDialogArea runs; setDocument checks it to decide whether to fill the list
     * now or later.
     */
    private org.eclipse.swt.widgets.List sampleFieldsList;

    /**
     * Kept so that a document given before the dialog opens is shown once the list exists.
     */
    private RootDocument sampleDocument;

    public ComparisonViewDialog(Shell parentShell, ComparisonEntry entry, MongoConnectionInfo sourceInfo, MongoConnectionInfo targetInfo) {
        super(parentShell);
        this.entry = entry;
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        // SWT.RESIZE lets the dialog be enlarged, and the groups and the sample list grab the
        // extra space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * Shows the field paths of the sample document; may be called before or after the dialog opens.
     */
    public void setDocument(RootDocument document) {
        this.sampleDocument = document;
        // Before the dialog opens, or after it closes, the list is null or disposed, so only the
        // document is stored.
        if (sampleFieldsList != null && !sampleFieldsList.isDisposed()) {
            sampleFieldsList.setItems(fieldPaths(document).toArray(new String[0]));
        }
    }

    /**
     * Collects paths depth-first, each parent before its children; for {a:{b:1}, c:2} this gives
     * a, a.b, c. The root's own path is not listed, and a null field or one without children gives
     * an empty list.
     */
    private static List<String> fieldPaths(DocumentField field) {
        List<String> paths = new ArrayList<>();
        if (field == null || field.getChildren() == null) {
            return paths;
        }
        for (DocumentField child : (List<DocumentField>) field.getChildren()) {
            paths.add(child.getPath());
            paths.addAll(fieldPaths(child));
        }
        return paths;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Configure Comparison - " + entry.getSourceLocation() + " \u2192 " + entry.getTargetLocation());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two equal-width columns put the source and target groups side by side; the fields group
        // then spans both columns.
        area.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true).create());

        Group source = group(area, "Source: " + (sourceInfo == null ? "" : sourceInfo.getName() + " / ") + entry.getSourceLocation(), 1);
        sourceFilterText = labelledText(source, "Filter query:", entry.getLeftFilter());
        sourceProjectionText = labelledText(source, "Projection:", entry.getLeftProjection());

        Group target = group(area, "Target: " + (targetInfo == null ? "" : targetInfo.getName() + " / ") + entry.getTargetLocation(), 1);
        targetFilterText = labelledText(target, "Filter query:", entry.getRightFilter());
        targetProjectionText = labelledText(target, "Projection:", entry.getRightProjection());

        Group fields = group(area, "Fields (dotted paths, separated by commas)", 2);
        keyFieldsText = labelledText(fields, "Match documents on:", entry.getKeyFields().toString());
        // A radio starts selected only when the entry's flags equal its mode. SWT groups radio
        // buttons sharing a parent, so choosing one clears the others.
        allFieldsButton = radio(fields, "Compare all fields", entry.getFlags() == CompareFlags.ALL_FIELDS);
        // The radio has no text beside it, so it spans both columns to keep the label and text
        // pairs aligned.
        GridDataFactory.swtDefaults().span(2, 1).applyTo(allFieldsButton);
        specificFieldsButton = radio(fields, "Compare only these fields:", entry.getFlags() == CompareFlags.SPECIFIC_FIELDS);
        compareFieldsText = text(fields, entry.getCompareFields().toString());
        ignoreFieldsButton = radio(fields, "Compare all fields except:", entry.getFlags() == CompareFlags.IGNORE_FIELDS);
        ignoreFieldsText = text(fields, entry.getIgnoreFields().toString());

        Group sample = group(area, "Fields of a sample source document", 1);
        sampleFieldsList = new org.eclipse.swt.widgets.List(sample, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 120).applyTo(sampleFieldsList);
        // A double click adds the field to the list enabled by the chosen comparison mode.
        sampleFieldsList.addListener(SWT.DefaultSelection, e -> {
            String[] selected = sampleFieldsList.getSelection();
            if (selected.length == 0) {
                return;
            }
            // With "Compare all fields" chosen, neither list radio is selected, so the path goes
            // to the key fields.
            Text into = specificFieldsButton.getSelection() ? compareFieldsText
                    : ignoreFieldsButton.getSelection() ? ignoreFieldsText : keyFieldsText;
            // Appends with a comma separator: "a" plus "b.c" gives "a, b.c", and a blank field
            // takes the path alone. Repeated paths are not checked.
            into.setText(into.getText().isBlank() ? selected[0] : into.getText() + ", " + selected[0]);
        });
        // A document set before the dialog opened is shown now that the list exists.
        if (sampleDocument != null) {
            setDocument(sampleDocument);
        }
        return area;
    }

    private static Group group(Composite parent, String title, int span) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        GridDataFactory.fillDefaults().grab(true, true).span(span, 1).applyTo(group);
        return group;
    }

    private static Text labelledText(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        return text(parent, value);
    }

    private static Text text(Composite parent, String value) {
        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setText(value == null ? "" : value);
        GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(text);
        return text;
    }

    private static Button radio(Composite parent, String label, boolean selected) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setSelection(selected);
        return button;
    }

    /**
     * Splits on commas, trims, and drops empty entries: " a , ,b.c" gives [a, b.c], and a blank
     * text gives an empty set.
     */
    private static FieldSet parseFields(String text) {
        return new FieldSet(Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList()));
    }

    /**
     * Each query must be valid JSON; the first invalid one is reported and keeps the dialog open.
     */
    private boolean validJson(String what, String json) {
        try {
            // A blank text is checked as "{}", which matches what okPressed stores for it.
            new ExtendedJsonParser().parseDocument(json.isBlank() ? "{}" : json, false);
            return true;
        } catch (DocumentParseException e) {
            MessageDialogs.showErrorWithCause(getShell(), "Configure Comparison", "The " + what + " is not a valid JSON document.", e);
            return false;
        }
    }

    @Override
    protected void okPressed() {
        // The || chain stops at the first invalid query, so only that one is reported. Returning
        // without super.okPressed keeps the dialog open and the entry unchanged.
        if (!validJson("source filter query", sourceFilterText.getText()) || !validJson("source projection", sourceProjectionText.getText())
                || !validJson("target filter query", targetFilterText.getText()) || !validJson("target projection", targetProjectionText.getText())) {
            return;
        }
        // Blank texts are stored as "{}", so this dialog never leaves an empty filter or
        // projection on a location.
        entry.getSourceLocation().setFilter(sourceFilterText.getText().isBlank() ? "{}" : sourceFilterText.getText());
        entry.getSourceLocation().setProjection(sourceProjectionText.getText().isBlank() ? "{}" : sourceProjectionText.getText());
        entry.getTargetLocation().setFilter(targetFilterText.getText().isBlank() ? "{}" : targetFilterText.getText());
        entry.getTargetLocation().setProjection(targetProjectionText.getText().isBlank() ? "{}" : targetProjectionText.getText());

        FieldSet keyFields = parseFields(keyFieldsText.getText());
        // With no key fields given, documents are matched on _id.
        entry.setKeyFields(keyFields.isEmpty() ? FieldSet.of("_id") : keyFields);
        // The flags follow the selected radio, falling back to ALL_FIELDS when neither list radio
        // is chosen.
        entry.setFlags(specificFieldsButton.getSelection() ? CompareFlags.SPECIFIC_FIELDS
                : ignoreFieldsButton.getSelection() ? CompareFlags.IGNORE_FIELDS : CompareFlags.ALL_FIELDS);
        // Both lists are saved whatever the mode, so what was typed survives a later change of
        // mode.
        entry.setCompareFields(parseFields(compareFieldsText.getText()));
        entry.setIgnoreFields(parseFields(ignoreFieldsText.getText()));
        // JFace's okPressed sets the OK return code and closes the dialog, and only after every
        // change is written.
        super.okPressed();
    }
}
