/*
 * Moves the single selected field in the field tree one place down using NodeMover, with undo and
 * redo. Execute runs on the host's UiExecutor and pushes the node onto this action's UndoHistory
 * only when moveDown reports success, then logs the step. Undo pops that node and moves it up;
 * redo moves it down again. The host must implement UiExecutor and ResultProvider.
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

public class MoveDownAction extends NodeMover implements UndoableAction {
    private final UndoHistory history;
    private final Composite host;

    public static final UUID instanceId = UUID.randomUUID();

    public static MoveDownAction create(Composite host) {
        return new MoveDownAction(host);
    }

    private MoveDownAction(Composite host) {
        this.history = new UndoHistory();
        this.host = host;
    }

    @Override
    public boolean execute() {
        // The flag stays false when there is no single selection or the move does not take place.
        AtomicBoolean canExecute = new AtomicBoolean(false);
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(() ->  canExecute.set(moveDownSelected()));
        return canExecute.get();
    }

    private boolean moveDownSelected() {
        FieldTreePanel table = ((ResultProvider) host).getResult();
        var item = table.getSingleSelectedField();
        // With no single selected field there is nothing to move, so no history entry is written.
        if (item == null) {
            return false;
        }
        // Pushing only on success means undo never reverses a move that did not happen.
        if (moveDown(item, table)) {
            history.push(item);
            ActionLog.log(LogMessage.withFieldId("Move down", item.getField().getName()));
            return true;
        }
        return false;
    }

    @Override
    public void undo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::undoMoveDown);
    }

    private void undoMoveDown() {
        var result = history.undo();
        if (result.isEmpty()) {
            // no operations to undo
            return;
        }
        MaskingNode field = (MaskingNode) result.get();
        // Undo reverses the step by moving the same node up; the result of moveUp is not checked.
        moveUp(field, ((ResultProvider) host).getResult());
        ActionLog.log(LogMessage.withFieldId("Undo: Move down", field.getField().getName()));
    }

    @Override
    public void redo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::redoMoveDown);
    }

    private void redoMoveDown() {
        var result = history.redo();
        if (result.isEmpty()) {
            // no operations to redo
            return;
        }
        MaskingNode field = (MaskingNode) result.get();
        // Redo repeats the original move on the node taken from history, and ignores the result.
        moveDown(field, ((ResultProvider) host).getResult());
        ActionLog.log(LogMessage.withFieldId("Redo: Move down", field.getField().getName()));
    }
}
