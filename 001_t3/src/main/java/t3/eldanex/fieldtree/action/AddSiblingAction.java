/*
 * Undoable action that inserts a new MaskingNode under the same parent as the single selected
 * node, after the user confirms a FieldMappingDialog. It follows the same steps as AddChildAction,
 * but checks and copies the parent's field rather than the selected one. Its UndoHistory stores
 * pairs of the selected node and the new node; the selected node only names log entries, while
 * undo and redo move the new node through its own parent link.
 */
package t3.eldanex.fieldtree.action;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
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

public class AddSiblingAction implements UndoableAction {
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    public static AddSiblingAction create(Composite composite) {
        return new AddSiblingAction(composite);
    }

    private AddSiblingAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        final AtomicBoolean result = new AtomicBoolean(false);
        ((UiExecutor)this.composite).syncExec(() -> result.set(addSibling()));
        return result.get();
    }

    private boolean addSibling(){
        // There is no root fallback here, so anything other than exactly one selected MaskingNode
        // returns false.
        MaskingNode node = ((ResultProvider)composite).getResult().getSingleSelectedField();

        if(node == null)
        {
            return false;
        }

        Optional<MaskingNode> newField = createSiblingField(node);
        if(newField.isPresent()){
            MaskingNode field = newField.get();
            // Pairing with the selected node lets the undo and redo log lines name it.
            history.push(Pair.create(node, field));
            ActionLog.log(LogMessage.withFieldId("Add sibling field '" + field.getField().getName() + "'", node.getField().getName()));
            return true;
        }

        return false;
    }

    protected Optional<MaskingNode> createSiblingField(MaskingNode selected) {
        if(selected == null)
        {
            return Optional.empty();
        }

        // Eligibility depends on the parent: a sibling can be added only when the parent field's
        // type is a MaskStrategy.
        ExportField selectedField = selected.getParent().getField();

        if(!(selectedField.getType() instanceof MaskStrategy))
        {
            return Optional.empty();
        }

        final String name = "";
        final ExportField originalField = selectedField;
        final ColumnType type = ColumnTypes.DEFAULT;
        // The placeholder copies the parent's field, because the sibling is another child of that
        // parent.
        ExportField field = new ExportField(originalField, name, type);

        final MaskingNode parent = selected.getParent();
        final MaskingNode child = new MaskingNode(parent, field);

        FieldMappingDialog dialog = new FieldMappingDialog(composite.getShell(), child, false, ((ItemProvider)composite).getItem().isIdentityMapping());

        if(dialog.open() != Window.OK){
            // On cancel the provisional node is detached from the parent, and nothing enters the
            // history.
            parent.removeChild(child);
            return Optional.empty();
        }

        final String fieldName = dialog.getFieldName();
        final ColumnType selectedType = dialog.getSelectedType();
        final MaskingMethod method = dialog.getMaskingMethod();
        final TransformationConfig config = dialog.getOriginalConfig();
        final ExportField newField = new ExportField(originalField, fieldName, selectedType);

        // The sibling is attached through the parent's addChild, the same call that redo later
        // uses.
        parent.addChild(child);
        child.withWarnWhenUnmasked(dialog.isWarnWhenUnchanged())
                .withField(newField)
                .withMaskingMethod(method)
                .withTransformation(config)
                .withIgnoreChildren(!(dialog.getSelectedType() instanceof MaskStrategy) || method != MaskingMethod.NOT_MASKED);
        ((ResultProvider)composite).getResult().selectField(child);

        return Optional.of(child);
    }

    @Override
    public void undo() {
        ((UiExecutor)this.composite).syncExec(this::undoAddSibling);
    }

    private void undoAddSibling(){
        Optional<?> nodes = history.undo();
        if(nodes.isEmpty()){
            return;
        }

        // The first element is the originally selected node, used only for log text; the second is
        // the sibling that was added.
        final MaskingNode parent = (MaskingNode) ((Pair<?, ?>) nodes.get()).getFirst();
        final MaskingNode node = (MaskingNode) ((Pair<?, ?>) nodes.get()).getSecond();
        final MaskingNode newParent = node.getParent();

        // The parent link is restored after removal so redo can reattach the sibling under the
        // same parent.
        newParent.removeChild(node);
        node.withParent(newParent);

        ActionLog.log(LogMessage.withFieldId("Undo: Add sibling field '" + node.getField().getName() + "'", parent.getField().getName()));
    }

    @Override
    public void redo() {
        ((UiExecutor)this.composite).syncExec(this::redoAddSibling);
    }

    private void redoAddSibling(){
        Optional<?> nodes = history.redo();
        if(nodes.isEmpty()){
            return;
        }

        MaskingNode parent = (MaskingNode) ((Pair<?, ?>) nodes.get()).getFirst();
        MaskingNode child = (MaskingNode) ((Pair<?, ?>) nodes.get()).getSecond();
        // Reattaches through the node's own parent link, which undo restored; the stored selected
        // node plays no part here.
        child.getParent().addChild(child);

        ActionLog.log(LogMessage.withFieldId("Redo: Add sibling field '" + child.getField().getName() + "'", parent.getField().getName()));
    }
}
