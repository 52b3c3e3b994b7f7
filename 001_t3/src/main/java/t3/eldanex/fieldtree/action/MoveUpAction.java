/*
 * Moves the single selected field in the field tree one place up using NodeMover, with undo and
 * redo. Execute runs on the host's UiExecutor and records the node in this action's UndoHistory
 * only when moveUp succeeds, then logs the step. Undo moves the recorded node back down and redo
 * moves it up again. The host has to implement both UiExecutor and ResultProvider.
 */
package t3.eldanex.fieldtree.action;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.FieldTreePanel;
import t3.eldanex.fieldtree.LogMessage;
import t3.eldanex.fieldtree.MaskingNode;
import t3.eldanex.fieldtree.NodeMover;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;

public class MoveUpAction extends NodeMover implements UndoableAction {
    private final Composite host;

    public static final UUID instanceId = UUID.randomUUID();
    private final UndoHistory history;

    public static MoveUpAction create(Composite host) {
        return new MoveUpAction(host);
    }
    private MoveUpAction(Composite host) {
        this.history = new UndoHistory();
        this.host = host;
    }

    @Override
    public boolean execute() {
        // The flag remains false unless a single field is selected and actually moves.
        AtomicBoolean canExecute = new AtomicBoolean(false);
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(() ->  canExecute.set(moveUpSelected()));
        return canExecute.get();
    }

    private boolean moveUpSelected() {
        FieldTreePanel table = ((ResultProvider) host).getResult();
        var item = table.getSingleSelectedField();
        // A missing single selection ends the action before anything is moved or recorded.
        if (item == null) {
            return false;
        }
        // History is written only for a move that happened, so undo's move down matches a real
        // step.
        if (moveUp(item, table)) {
            history.push(item);
            ActionLog.log(LogMessage.withFieldId("Move up", item.getField().getName()));
            return true;
        }
        return false;
    }

    @Override
    public void undo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::undoMoveUp);
    }

    private void undoMoveUp() {
        var result = history.undo();
        if (result.isEmpty()) {
            // no operations to undo
            return;
        }
        MaskingNode field = (MaskingNode) result.get();
        // The step is reversed by moving the same node down; the return value of moveDown is
        // ignored.
        moveDown(field, ((ResultProvider) host).getResult());
        ActionLog.log(LogMessage.withFieldId("Undo: Move up", field.getField().getName()));
    }

    @Override
    public void redo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::redoMoveUp);
    }

    private void redoMoveUp() {
        var result = history.redo();
        if (result.isEmpty()) {
            // no operations to redo
            return;
        }
        MaskingNode field = (MaskingNode) result.get();
        // Redo repeats the move up on the node stored in history.
        moveUp(field, ((ResultProvider) host).getResult());
        ActionLog.log(LogMessage.withFieldId("Redo: Move up", field.getField().getName()));
    }
}
