/*
 * Dialog for entering SQL that becomes a custom-query import unit of the owning migration tab.
 * createDialogArea builds the text editor, optionally under a wrapping warning label, and
 * okPressed reads it back. On OK the owner builds the unit from the trimmed SQL, the job receives
 * the unit, and the units table and tab title are refreshed. Only after all of that does the
 * dialog close. Empty input, or an exception from any of these steps, shows an error and leaves
 * the dialog open for correction.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.dataset.ImportUnit;
import t3.utils.editor.ScriptLanguage;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.m.console.ConsoleModel;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Asks for a SQL query and, on OK, adds an import unit reading the query's result to the
 * migration. The query runs at once to learn the result's columns, so a failing query keeps the
 * dialog open.
 */
class CustomQueryDialog extends BaseDialog {

    final MigrationFromSqlTab owner;
    private final String title;
    private final ScriptLanguage language;
    private final boolean showWarning;
    private final String warning;
    /**
     * Set in createDialogArea, which must run before okPressed reads the text.
     */
    private ConsoleModel editor;

    CustomQueryDialog(MigrationFromSqlTab owner, Shell parentShell, String title, ScriptLanguage language,
            boolean showWarning, String warning) {
        super(parentShell);
        this.owner = owner;
        this.title = title;
        this.language = language;
        this.showWarning = showWarning;
        this.warning = warning;
        setTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        if (showWarning) {
            Label warningLabel = new Label(area, SWT.WRAP);
            warningLabel.setText(warning);
            // The width hint of 600 matches the editor below, so the warning wraps at the editor's
            // width instead of widening the dialog.
            warningLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).hint(600, SWT.DEFAULT).build());
        }
        editor = new ConsoleModel(area, (Platform.isMac() ? SWT.NONE : SWT.BORDER) | SWT.MULTI, language, ConsoleModel.FLAG_UNDO);
        editor.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(600, 200).build());
        return area;
    }

    @Override
    protected void okPressed() {
        // Trimming first means input of only spaces or newlines counts as empty.
        String sql = editor.getText().trim();
        if (sql.isEmpty()) {
            MessageDialogs.showError(getShell(), title, "Please enter a SQL query.");
            return;
        }
        try {
            ImportUnit unit = owner.createCustomQueryUnit(sql);
            owner.job.addImportUnit(unit);
            owner.unitsTable.refresh();
            owner.refreshTitle();
        } catch (Exception e) {
            MessageDialogs.showErrorWithCause(getShell(), title, "The query could not be run.", e);
            return;
        }
        // Reached only when every step in the try succeeded, so the dialog closes only after the
        // unit has been added.
        super.okPressed();
    }
}
