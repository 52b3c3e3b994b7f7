/*
 * Builds one row of a projection editor in a five-column grid: a move handle, a field-name combo
 * with autocomplete, an include/exclude combo, a delete button and an include checkbox. Rows come
 * from create, which runs initialize after construction, or from the state constructor, which
 * restores saved values. The row, its handle and its name combo all start drags whose supplier
 * returns the row itself. The row and the name combo accept drops that either reorder rows through
 * the container or fill in a dragged document field's path. serialize turns the row into a
 * quoted-name-colon-1 or -0 pair, and edits are reported through the container's callbacks.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public final class ProjectionField extends ProjectionItem implements ArchiveImportPage {

    // ================================================================================
    // Fields
    // ================================================================================

    Combo fieldCombo;
    /**
     * Index 0 is include and index 1 is exclude, from the order the items are added; serialize and
     * setOperation both rely on that order.
     */
    private Combo operationCombo;
    private Button includeButton;
    
    /**
     * These strings are the combo items and the text setOperation writes.
     */
    private static final String INCLUDE_OPTION = "include";
    private static final String EXCLUDE_OPTION = "exclude";

    /**
     * Replaced in refresh whenever the list of field names is reloaded.
     */
    private FieldAutoComplete completer;
    /**
     * Set to true during refresh, so replacing the combo's items and restoring its text does not
     * fire onChanged through the modify listener.
     */
    private boolean suppressModify;

    private static final String TYPE_NAME = "ProjectionField";

    // ================================================================================
    // Static Methods
    // ================================================================================

    public static ProjectionField create(final Composite parent, final ProjectionContainer callbacks) {
        // initialize is called only after the constructor has built every child widget.
        final ProjectionField field = new ProjectionField(parent, callbacks);
        field.initialize();
        return field;
    }

    // ================================================================================
    // Constructors
    // ================================================================================

    private ProjectionField(final Composite parent, final ProjectionContainer callbacks) {
        super(parent, callbacks);

        // The five columns take the five children added below in order: move icon, name combo,
        // operation combo, delete toolbar and include checkbox.
        setLayout(LayoutBuilder.create().columns(5).equalWidth(false).spacing(1, 0).extendedMargins(0, 0, 0, 0).build());
        setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // Add drag and drop support to the whole field component
        addDragSource(this);
        // The row itself is both a drag source and a drop target, so a drag can start or land
        // anywhere on its background.
        addDropTarget();

        // Move icon
        final Label moveLabel = new Label(this, SWT.NONE);
        moveLabel.setImage(IconRegistry.getIcon(IconKey.Move));
        moveLabel.setToolTipText("Drag this icon to move this projection field");
        moveLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        // The popup that shows this tooltip on release is attached on every platform except Linux.
        if (!Platform.isLinux()) {
            moveLabel.addMouseListener(new MoveIconMouseUpListener(this, moveLabel));
        }
        moveLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The handle is also a drag source, and it carries the same row as the row itself.
        addDragSource(moveLabel);

        // Field name combo
        fieldCombo = (Combo) WidgetFactory.FIELD_COMBO.create(this);
        fieldCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // suppressModify starts false, so a user's edits to the name report onChanged right away.
        suppressModify = false;

        fieldCombo.addModifyListener(t -> {
            if (suppressModify)
                return;
            container.getCallbacks().onChanged();
        });

        // Pressing Enter in the name combo asks the container's callbacks to run.
        fieldCombo.addKeyListener(new ProjectionFieldKeyListener(this));

        // Completion starts from the container's current field names; refresh disposes it and
        // builds a new one when those names change.
        completer = new FieldAutoComplete(fieldCombo, callbacks.getCallbacks().getFieldNames());
        addDragSource(fieldCombo);
        // bindStateKey ties the combo to the key "field" in saved state; "operation" and "include"
        // are bound the same way below.
        bindStateKey(fieldCombo, "field");

        // These colours are captured before any highlight, so the combo's drop listener can
        // restore them on dragLeave.
        final Color normalBackground = fieldCombo.getBackground();
        final Color normalForeground = fieldCombo.getForeground();

        // This second drop target, on the combo itself, accepts dragged document fields as well as
        // rows, apart from the row's own target.
        final DropTarget fieldDropTarget = new DropTarget(fieldCombo, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
        fieldDropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        fieldDropTarget.addDropListener(new ProjectionFieldDropListener(this, normalBackground, normalForeground));

        // Operation combo (include/exclude)
        operationCombo = (Combo) WidgetFactory.READ_ONLY_COMBO.create(this);
        operationCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(false, false).build());
        operationCombo.add(INCLUDE_OPTION);
        operationCombo.add(EXCLUDE_OPTION);
        // New rows start on include.
        operationCombo.select(0);
        operationCombo.addSelectionListener(new OperationSelectionListener(this));
        bindStateKey(operationCombo, "operation");

        // Delete button toolbar
        final ToolBar deleteToolbar = new ToolBar(this, SWT.FLAT);
        deleteToolbar.setLayoutData(LayoutDataBuilder.create().align(SWT.END, SWT.CENTER).grab(false, false).build());
        deleteToolbar.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        final ToolItem deleteItem = new ToolItem(deleteToolbar, SWT.PUSH);
        deleteItem.setImage(IconRegistry.getIcon(IconKey.Delete));
        // The delete item disposes this row and removes it from the container.
        deleteItem.addSelectionListener(new DeleteSelectionListener(this));

        // Include checkbox
        includeButton = new Button(this, SWT.CHECK);
        includeButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        includeButton.setToolTipText("Include this projection field");
        // New rows start checked, so both combos start enabled.
        includeButton.setSelection(true);
        includeButton.addSelectionListener(new IncludeSelectionListener(this));
        bindStateKey(includeButton, "include");
    }

    // ================================================================================
    // State Constructor
    // ================================================================================

    ProjectionField(final ProjectionFieldData data, final StateParams params) {
        // The widgets are built from the "parent" and "container" entries in params, then
        // restoreBaseState fills them from stored state. updateEnabled must come after it so the
        // combos' enabled flags match the restored checkbox.
        this((Composite)params.get("parent"), (ProjectionContainer)params.get("container"));
        restoreBaseState();
        updateEnabled();
    }

    // ================================================================================
    // Methods
    // ================================================================================

    public void setFieldName(final String fieldName) {
        fieldCombo.setText(fieldName);
    }

    /**
     * Both combos are enabled exactly when the include checkbox is checked. Each combo is tested
     * for null or disposal first, so this call is harmless during teardown.
     */
    final void updateEnabled() {
        if (!SwtHelper.isWidgetNullOrDisposed(fieldCombo)) {
            fieldCombo.setEnabled(isIncluded());
        }
        if (!SwtHelper.isWidgetNullOrDisposed(operationCombo)) {
            operationCombo.setEnabled(isIncluded());
        }
    }

    public void focusInput() {
        fieldCombo.setFocus();
    }

    /**
     * true selects index 0 and writes "include"; false selects index 1 and writes "exclude",
     * matching the order the items were added.
     */
    public void setOperation(final boolean include) {
        if (include) {
            operationCombo.select(0);
            operationCombo.setText(INCLUDE_OPTION);
        } else {
            operationCombo.select(1);
            operationCombo.setText(EXCLUDE_OPTION);
        }
    }

    @Override
    public boolean isEmpty() {
        // A row always counts as non-empty, while the base ProjectionItem returns true.
        return false;
    }

    /**
     * Each call creates a new DragSource on the given control, offering text transfer and move
     * only. The supplier returns this row, not the control, so dragging the handle or the combo
     * moves the whole row.
     */
    protected void addDragSource(final Control control) {
        // DROP_MOVE is given as the operation set.
        final DragSource dragSource = new DragSource(control, DND.DROP_MOVE);
        dragSource.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        dragSource.addDragListener(new ProjectionFieldDragListener(this, () -> ProjectionField.this));
    }

    protected void addDropTarget() {
        final DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        // On a drop onto the row, the container first takes this row as the insertion point and
        // then drops the dragged row there, so the dropped row ends up before this one.
        dropTarget.addDropListener(new ProjectionFieldDropTargetListener(this, (Consumer<ProjectionField>)droppedField -> {
            container.setInsertBefore(ProjectionField.this);
            container.dropField(droppedField);
        }));
    }

    @Override
    public void refresh() {
        // A disposed combo means the row is gone, so there is nothing to refresh.
        if (fieldCombo.isDisposed())
            return;

        // The modify listener would fire while items are replaced and the text restored; the flag
        // stops a refresh from being reported as an edit. The finally clears the flag even if one
        // of these calls throws.
        suppressModify = true;
        try {
            // The text is saved before setItems and put back afterwards, so a typed name survives
            // the item list being replaced.
            final String currentText = fieldCombo.getText();
            fieldCombo.setItems(container.getCallbacks().getFieldNames());
            fieldCombo.setText(currentText);

            // The old completer is disposed before a new one is built on the fresh names.
            completer.dispose();
            completer = new FieldAutoComplete(fieldCombo, container.getCallbacks().getFieldNames());
        } finally {
            suppressModify = false;
        }
    }

    @Override
    public String serialize() {
        final StringBuilder b = new StringBuilder();
        final String fieldName = fieldCombo.getText();
        // The name is written as QueryBuilder.quoteValue returns it, then ": ", then the
        // operation; a row for age set to include gives the quoted age followed by ": 1".
        b.append(QueryBuilder.quoteValue(fieldName));
        b.append(": ");
        // Write operation based on selection (include = 1, exclude = 0)
        if (operationCombo.getSelectionIndex() == 0) {
            // Any index other than 0, including -1 when nothing is selected, writes 0.
            b.append('1');
        } else {
            b.append('0');
        }
        return b.toString();
    }

    @Override
    public void setIncluded(final boolean including) {
        // A programmatic setSelection does not fire SWT selection listeners, so
        // IncludeSelectionListener does not run. That leaves root state and onChanged untouched,
        // and only the combos' enabled flags are updated here.
        includeButton.setSelection(including);
        updateEnabled();
    }

    @Override
    public boolean isIncluded() {
        return includeButton.getSelection();
    }

    public void addFieldOption(final String fieldName) {
        // This adds one option; a later refresh replaces all options with the container's list.
        fieldCombo.add(fieldName);
    }

    /**
     * writeState copies the bound values into a new ProjectionFieldData, so each call, including
     * each getState, returns a fresh snapshot.
     */
    public final ProjectionFieldData toData() {
        final ProjectionFieldData data = new ProjectionFieldData();
        writeState(data);
        return data;
    }

    @Override
    public State getState() {
        return toData();
    }
}
