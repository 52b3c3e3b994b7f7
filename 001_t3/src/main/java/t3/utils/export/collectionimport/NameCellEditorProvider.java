/*
 * Edits a mapping row's target field name in a plain text cell editor, and only enabled rows are
 * editable. An accepted name is written to the row and to the tab's column; a rejected one
 * triggers an error dialog through runOnceOnUi. After each edit the grid table is notified, the
 * document preview is refreshed and the tab is marked changed. The Object-typed overrides cast
 * each element to MappingRow and delegate to the typed methods.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.DocumentConverter;
import t3.utils.NameCheckResult;
import t3.utils.widgets.SwtHelper;
import t3.utils.viewer.CellEditorProvider;
import t3.utils.table.GridTable;

class NameCellEditorProvider implements CellEditorProvider {
    private final GridTable listener;
    /**
     * Key passed to runOnceOnUi with this provider's error dialogs.
     */
    private final Object lock;
    final CsvImportTab model;

    NameCellEditorProvider(CsvImportTab model, GridTable listener) {
        this.model = model;
        this.listener = listener;
        lock = new Object();
    }

    public CellEditor createEditor(final MappingRow element, Composite parent) {
        return new TextCellEditor(parent);
    }

    public boolean isEditable(MappingRow row) {
        return row.isEnabled();
    }

    public Object nameOf(MappingRow row) {
        return row.getTargetName();
    }

    public void applyName(MappingRow row, Object value) {

        if (value instanceof String) {
            final NameCheckResult nameValidation = DocumentConverter.validateFieldName((String) value);
            // Names containing a dot are accepted along with fully valid ones; any other check
            // result leaves the row's name unchanged.
            if (nameValidation.equals(NameCheckResult.IS_VALID) || nameValidation.equals(NameCheckResult.CONTAINS_DOT)) {
                row.setTargetName((String) value);
                model.setColumnName(row.getRowIndex(), row.getTargetName());
            } else {
                final Runnable runnable = new InvalidNameNotifier(this, nameValidation);
                SwtHelper.runOnceOnUi(lock, runnable);
            }
        }

        // Runs for rejected and non-string values too, so the table, preview and dirty flag
        // refresh after every edit attempt.
        listener.notifyEdited(row);
        model.updateDocumentPreview(model.previewRowCount);
        model.markChanged();
    }

    @Override
    public void setValue(Object element, Object value) {
        applyName((MappingRow) element, value);
    }

    @Override
    public Object getValue(Object element) {
        return nameOf((MappingRow) element);
    }

    @Override
    public boolean canEdit(Object element) {
        return isEditable((MappingRow) element);
    }

    @Override
    public CellEditor createEditor(Object element, Composite parent) {
        return createEditor((MappingRow) element, parent);
    }
}
