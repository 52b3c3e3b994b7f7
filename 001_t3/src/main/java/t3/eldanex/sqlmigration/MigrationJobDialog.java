/*
 * Dialog for editing several units at once: a target database, an insertion mode and an include
 * flag, each of which can be left at "(no change)". Each control writes its choice into a field
 * whenever it changes. Callers read those fields through the getters, and null in a field stands
 * for no change to that property.
 */
package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.InsertionMode;
import app.utils.gui.ContentViewer;
import app.utils.gui.HintTextBox;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class MigrationJobDialog extends BaseDialog {
    public MigrationJobDialog(Shell parentShell) {
        super(parentShell);
    }
    /**
     * Builds a two-column grid of label and editor pairs, in the order target database, insertion
     * mode, include flag.
     */
    @Override public Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        Composite grid = new Composite(composite, SWT.NONE);
        grid.setLayoutData(LayoutDataBuilder.create().build());
        grid.setLayout(LayoutBuilder.create().columns(2).build());
        
        addLabel(grid, "Target database");
        var targetDatabaseText = new HintTextBox(grid, "(no change)", SWT.BORDER);
        targetDatabaseText.setLayoutData(createFillData());
        // When the box reports no value, the field becomes null, which means no change to the
        // target database.
        targetDatabaseText.setOnChange(() -> targetDatabase = targetDatabaseText.getValue().orElse(null));
        
        addLabel(grid, "Insertion mode");
        // The options are the empty entry followed by every InsertionMode, each wrapped in
        // Optional. The label shows the mode's long description, or "(no change)" for the empty
        // entry.
        var insertionModeText = new ContentViewer(grid,
            toOptionList((Object[]) InsertionMode.values()),
            (Function<Optional, String>) value -> value.isPresent() ? ((InsertionMode) value.get()).toLongDescription() : "(no change)");
        insertionModeText.setLayoutData(createFillData());
        // Unwrapping the empty first entry gives null, so choosing it returns the field to no
        // change.
        insertionModeText.setOnChange((Consumer<Optional>) value -> insertionMode = (InsertionMode) value.orElse(null));
        
        addLabel(grid, "Included in job");
        // The options empty, true and false appear as "(no change)", Included and Excluded.
        var includeText = new ContentViewer(grid, toOptionList(true, false), (Function<Optional, String>) value -> {
            if(value.isPresent()) {
                return (boolean) value.get() ? "Included" : "Excluded";
            }
            else {
                return "(no change)";
            }
        });
        includeText.setLayoutData(createFillData());
        // A boxed Boolean, so that null can mean no change while true or false sets inclusion.
        includeText.setOnChange((Consumer<Optional>) value -> included = (Boolean) value.orElse(null));
        
        return composite;
    }
    private static void addLabel(Composite grid, String text) {
        Label label = new Label(grid, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        label.setText(text);
    }
    private GridData createFillData() {
        return LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build();
    }
    // The leading empty option stands for "(no change)".
    private static List toOptionList(Object... values) {
        // For the values a and b the result is [empty, Optional(a), Optional(b)], so the list is
        // always one entry longer than the arguments.
        List list = new ArrayList<>();
        list.add(Optional.empty());
        for (Object value : values) {
            list.add(Optional.of(value));
        }
        return list;
    }
    
    /**
     * All three start as null, so a control the user never touches reports no change.
     */
    private String targetDatabase;
    private InsertionMode insertionMode;
    private Boolean included;
    
    public String getTargetDatabase() {
        return targetDatabase;
    }
    public InsertionMode getInsertionMode() {
        return insertionMode;
    }
    public Boolean getIncluded() {
        return included;
    }
}
