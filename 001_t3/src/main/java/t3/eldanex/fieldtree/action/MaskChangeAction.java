/*
 * Edits the masking settings of the one field selected in the result tree and makes that edit
 * undoable. execute() runs applyMask() on the UI thread; it copies the live node, lets
 * maskColumn() open the field mapping dialog and write the chosen field, transformation and method
 * onto that node in place, then copies it again. The history stores the live node with both
 * copies, and undo() and redo() copy the method, ignore-children flag, transformation and field
 * from one copy back onto the live node.
 */
package t3.eldanex.fieldtree.action;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.masking.dialog.FieldMappingDialog;
import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.ItemProvider;
import t3.eldanex.fieldtree.LogMessage;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.MaskingNode;
import t3.eldanex.fieldtree.MaskingUnit;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.MaskStrategy;

public class MaskChangeAction implements UndoableAction {
    private final Composite container;
    /**
     * Created once per class load and shared by all instances of this class.
     */
    public static final UUID instanceId = UUID.randomUUID();
    private final UndoHistory history = new UndoHistory();

    public static MaskChangeAction create(Composite container) {
        return new MaskChangeAction(container);
    }

    private MaskChangeAction(Composite container) {
        this.container = container;
    }

    @Override
    public boolean execute() {
        // Starts false, so execute() reports failure if the lambda never sets a result.
        AtomicBoolean result = new AtomicBoolean(false);
        ((UiExecutor) container).syncExec(() -> result.set(applyMask()));
        return result.get();
    }

    private boolean applyMask() {
        MaskingNode node = ((ResultProvider) container).getResult().getSingleSelectedField();
        if (node == null) {
            return false;
        }
        // Each copy gets the live node's parent set explicitly, so it refers to the same place in
        // the tree.
        MaskingNode before = node.copy();
        before.withParent(node.getParent());
        boolean result = maskColumn(node);
        if (result) {
            MaskingNode after = node.copy();
            after.withParent(node.getParent());
            // The live node is kept as the first element so undo and redo can change it without
            // searching the tree again.
            history.push(Pair.create(node, Pair.create(before, after)));
            ActionLog.log(LogMessage.withFieldId("Mask using \"" + after.getMaskingMethod() + "\" method.", after.getField().getName()));
        }
        return result;
    }

    @Override
    public void undo() {
        ((UiExecutor) container).syncExec(this::applyUndo);
    }

    private void applyUndo() {
        Optional<Pair<MaskingNode, Pair<MaskingNode, MaskingNode>>> optional = history.undo();
        if (optional.isPresent()) {
            Pair<MaskingNode, Pair<MaskingNode, MaskingNode>> pair = optional.get();
            // Only these four properties are written back from the before copy; the node object in
            // the tree stays the same one.
            pair.getFirst().withMaskingMethod(pair.getSecond().getFirst().getMaskingMethod());
            pair.getFirst().withIgnoreChildren(pair.getSecond().getFirst().isIgnoreChildren());
            pair.getFirst().withTransformation(pair.getSecond().getFirst().getTransformation());
            pair.getFirst().withField(pair.getSecond().getFirst().getField());
            ActionLog.log(LogMessage.withFieldId("Undo: Mask using \"" + pair.getSecond().getSecond().getMaskingMethod() + "\" method.", pair.getFirst().getField().getName()));
        }
    }

    @Override
    public void redo() {
        ((UiExecutor) container).syncExec(this::applyRedo);
    }

    private void applyRedo() {
        Optional<Pair<MaskingNode, Pair<MaskingNode, MaskingNode>>> optional = history.redo();
        if (optional.isPresent()) {
            Pair<MaskingNode, Pair<MaskingNode, MaskingNode>> pair = optional.get();
            // Redo writes the same four properties from the after copy.
            pair.getFirst().withMaskingMethod(pair.getSecond().getSecond().getMaskingMethod());
            pair.getFirst().withIgnoreChildren(pair.getSecond().getSecond().isIgnoreChildren());
            pair.getFirst().withTransformation(pair.getSecond().getSecond().getTransformation());
            pair.getFirst().withField(pair.getSecond().getSecond().getField());
            ActionLog.log(LogMessage.withFieldId("Redo: Mask using \"" + pair.getSecond().getSecond().getMaskingMethod() + "\" method.", pair.getFirst().getField().getName()));
        }
    }

    /**
     * Protected so a subclass can change how a node is edited; returns true only when the dialog
     * was confirmed with a non-null method and the node was updated.
     */
    protected boolean maskColumn(MaskingNode selectedNode) {
        if (selectedNode == null) {
            return false;
        }
        MaskingUnit item = ((ItemProvider) container).getItem();
        Shell shell = container.getShell();
        // A top-level _id cannot be rewritten when masking in place
        if (item.isIdentityMapping() && selectedNode.getField().getName().equals("_id") && selectedNode.getParent().isTreeRoot()) {
            MessageDialogs.showError(shell, "In-place Data Masking", "Masking the '_id' field is not allowed for in-place data masking.");
            return false;
        }
        // The third argument is always true here, and the fourth passes whether the unit has an
        // identity mapping.
        FieldMappingDialog dlg = new FieldMappingDialog(
                shell,
                selectedNode,
                true,
                ((ItemProvider) container).getItem().isIdentityMapping());
        // Cancelling the dialog returns false and leaves the node untouched.
        if (dlg.open() != Window.OK) {
            return false;
        }
        MaskingMethod selectedMethod = dlg.getMaskingMethod();
        if (selectedMethod == null) {
            return false;
        }
        // All settings are written through chained with-calls on the live node; the new
        // ExportField keeps the old field's parent but takes its name and type from the dialog.
        selectedNode.withWarnWhenUnmasked(dlg.isWarnWhenUnchanged())
                .withField(new ExportField(
                        selectedNode.getField().getParent(),
                        dlg.getFieldName(),
                        dlg.getSelectedType()))
                .withTransformation(dlg.getOriginalConfig())
                .withMaskingMethod(selectedMethod)
                .withIgnoreChildren(!(dlg.getSelectedType() instanceof MaskStrategy)
                        || selectedMethod != MaskingMethod.NOT_MASKED);
        return true;
    }
}
