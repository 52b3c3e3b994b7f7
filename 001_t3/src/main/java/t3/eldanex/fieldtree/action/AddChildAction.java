/*
 * Undoable action that adds a child MaskingNode under a selected MaskStrategy field after the user
 * confirms a FieldMappingDialog. execute runs through the composite's UiExecutor and pushes each
 * added node onto this instance's UndoHistory. undo detaches the newest node, and redo reattaches
 * it to the parent it still records. The composite passed to create is cast to UiExecutor,
 * ResultProvider and ItemProvider, so it must implement all three.
 */
package t3.eldanex.fieldtree.action;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.ItemProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;
import t3.eldanex.fieldtree.MaskingNode;
import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.LogMessage;
import t3.eldanex.masking.dialog.FieldMappingDialog;
import t3.eldanex.fieldtree.TransformationConfig;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.MaskStrategy;

public class AddChildAction implements UndoableAction {
    /**
     * A fresh random UUID each time the class loads, so it identifies this action only within one
     * run; listeners refer to it through this constant.
     */
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    /**
     * The history belongs to this instance, so undo and redo see only nodes added through it.
     */
    private final UndoHistory history = new UndoHistory();

    public static AddChildAction create(Composite composite) {
        return new AddChildAction(composite);
    }

    private AddChildAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        // The AtomicBoolean carries the result out of the lambda, which cannot assign a local
        // variable. Reading it afterwards relies on syncExec having run the block before
        // returning.
        final AtomicBoolean result = new AtomicBoolean(false);
        ((UiExecutor) this.composite).syncExec(() -> result.set(addChild()));
        return result.get();
    }

    private boolean addChild() {
        MaskingNode node = ((ResultProvider)this.composite).getResult().getSingleSelectedField();

        // Fallback: when no single MaskingNode is selected, a lone selected root row supplies the
        // root node, so a child can be added at the top level.
        if(node == null){
            node = ((ResultProvider)this.composite).getResult().getSelectedField();

            if(node == null) {
                return false;
            }
        }

        // createChildField shows the dialog and attaches the node itself; it returns a value only
        // for a MaskStrategy field whose dialog was confirmed.
        final Optional<MaskingNode> newField = createChildField(node);

        if(newField.isPresent()){
            MaskingNode field = newField.get();
            // Only successful additions are pushed, so a cancelled dialog leaves nothing to undo.
            history.push(field);
            ActionLog.log(LogMessage.withFieldId("Add child field '" + field.getField().getName() + "'", field.getParent().getField().getName()));
            return true;
        }

        return false;
    }

    @Override
    public void undo() {
        ((UiExecutor) this.composite).syncExec(this::undoAddChild);
    }

    private void undoAddChild() {
        Optional<?> node = history.undo();

        if(node.isEmpty()){
            return;
        }

        MaskingNode field = (MaskingNode) node.get();
        MaskingNode parent = field.getParent();

        // The parent link is set again after removal, so redo can reattach the node to the same
        // parent and the log line below can still name that parent.
        parent.removeChild(field);
        field.withParent(parent);

        ActionLog.log(LogMessage.withFieldId("Undo: Add child field '" + field.getField().getName() + "'", field.getParent().getField().getName()));
    }

    @Override
    public void redo() {
        ((UiExecutor)this.composite).syncExec(this::redoAddChild);
    }

    private void redoAddChild() {
        Optional<?> node = history.redo();
        if(node.isEmpty()){
            return;
        }

        MaskingNode field = (MaskingNode) node.get();
        // Reattaches through the parent stored on the node, which depends on undo having restored
        // that link.
        field.getParent().addChild(field);

        ActionLog.log(LogMessage.withFieldId("Redo: Add child field '" + field.getField().getName() + "'", field.getParent().getField().getName()));
    }

    protected Optional<MaskingNode> createChildField(MaskingNode selected) {
        if(selected == null)
        {
            return Optional.empty();
        }

        ExportField selectedField = selected.getField();

        // Only MaskStrategy fields can hold children; any other type returns empty without opening
        // the dialog.
        if(!(selectedField.getType() instanceof MaskStrategy))
        {
            return Optional.empty();
        }

        final String name = "";
        final ExportField originalField = selectedField;
        final ColumnType type = ColumnTypes.DEFAULT;
        // A placeholder with an empty name and the default type, derived from the selected field,
        // seeds the dialog.
        ExportField field = new ExportField(originalField, name, type);

        final MaskingNode child = new MaskingNode(selected, field);

        FieldMappingDialog dialog = new FieldMappingDialog(composite.getShell(), child, false, ((ItemProvider)composite).getItem().isIdentityMapping());

        if(dialog.open() != Window.OK){
            // On cancel the provisional node is detached from selected, and nothing is recorded.
            selected.removeChild(child);
            return Optional.empty();
        }

        final String fieldName = dialog.getFieldName();
        final ColumnType selectedType = dialog.getSelectedType();
        final MaskingMethod method = dialog.getMaskingMethod();
        final TransformationConfig config = dialog.getOriginalConfig();
        // The final field is rebuilt from the parent's field using the name and type chosen in the
        // dialog, and it replaces the placeholder.
        final ExportField newField = new ExportField(originalField, fieldName, selectedType);

        selected.addChild(child);
        child.withWarnWhenUnmasked(dialog.isWarnWhenUnchanged())
                .withField(newField)
                .withMaskingMethod(method)
                .withTransformation(config)
                .withIgnoreChildren(!(dialog.getSelectedType() instanceof MaskStrategy) || method != MaskingMethod.NOT_MASKED);
        ((ResultProvider)composite).getResult().selectField(child);

        return Optional.of(child);
    }
}
