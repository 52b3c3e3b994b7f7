/*
 * Turns a masking unit into an in-place job and makes that change undoable. execute() runs
 * maskInPlace() on the UI thread through the container's syncExec; that step refuses views, asks
 * the user to confirm overwriting the source, records target location and mapping, points the
 * target at the source and resets the mapping. Each successful run pushes a before/after pair onto
 * this instance's UndoHistory, and undo() and redo() take a pair back and write one side to the
 * unit, the action panel and the result tree. The container must implement UiExecutor,
 * ActionProvider, ItemProvider and ResultProvider, or the casts throw ClassCastException.
 */
package t3.eldanex.fieldtree.action;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.masking.dialog.NodeRef;
import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.ActionProvider;
import t3.eldanex.fieldtree.ItemProvider;
import t3.eldanex.fieldtree.LogMessage;
import t3.eldanex.fieldtree.MaskingUnit;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;
import app.task.DataMaskingUi;
import app.utils.connman.MongoConnection;
import t3.utils.gui.dialogs.MessageDialogs;

public class InPlaceMaskAction implements UndoableAction {

    private final Composite container;

    /**
     * Created once when the class is loaded, so every instance of this class shares the same
     * value.
     */
    public static final UUID instanceId = UUID.randomUUID();

    /**
     * Each instance keeps its own history of before/after pairs.
     */
    private final UndoHistory history = new UndoHistory();

    public static InPlaceMaskAction create(Composite container) {
        return new InPlaceMaskAction(container);
    }

    private InPlaceMaskAction(Composite container) {
        this.container = container;
    }

    @Override
    public boolean execute() {
        // The holder carries the lambda's result out of syncExec; if the lambda never sets it,
        // true is returned.
        AtomicBoolean result = new AtomicBoolean(true);
        ((UiExecutor) container).syncExec(() -> result.set(maskInPlace()));
        return result.get();
    }

    @Override
    public void undo() {
        ((UiExecutor) container).syncExec(this::applyUndo);
    }

    @Override
    public void redo() {
        ((UiExecutor) container).syncExec(this::applyRedo);
    }

    private boolean maskInPlace() {
        MongoConnection connection = ((ActionProvider) container).getAction().getConnection();
        MaskingUnit item = ((ItemProvider) container).getItem();
        var views = (java.util.List<app.utils.connman.ViewDefinition>) connection.getViews(item.getSourceDatabase());
        Shell shell = container.getShell();
        // The check compares only collection names within the source database; a null view list
        // skips it, so masking goes ahead.
        if (views != null && views.stream().map(v -> v.name).anyMatch(name -> name.equals(item.getSourceCollection()))) {
            MessageDialogs.showError(shell, "Data Masking", "Masking in-place a view is not possible.");
            return false;
        }
        // Declining the confirmation returns false with nothing changed and nothing pushed.
        if (!DataMaskingUi.confirmOverwriteSource(shell)) {
            return false;
        }
        // The before snapshot records the current target location under the job's source
        // connection id, plus a copy of the mapping taken before resetForInPlace() alters it.
        InPlaceSnapshot before = new InPlaceSnapshot();
        before.collection = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getTargetDatabase(), item.getTargetCollection());
        before.state = item.getMapping().copy();
        ((ActionProvider) container).getAction().select(item.getSourceDatabase(), item.getSourceCollection());
        // After the action panel is selected, the unit's target database and collection are set to
        // the source ones, so target and source name the same collection.
        item.setTargetDatabase(item.getSourceDatabase());
        item.setTargetCollection(item.getSourceCollection());
        item.getMapping().resetForInPlace();
        InPlaceSnapshot after = new InPlaceSnapshot();
        after.collection = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getTargetDatabase(), item.getTargetCollection());
        after.state = item.getMapping();
        history.push(Pair.create(before, after));
        ActionLog.log(LogMessage.withoutId("Mask collection in-place"));
        return true;
    }

    private void applyRedo() {
        Optional<Pair<InPlaceSnapshot, InPlaceSnapshot>> optional = history.redo();
        if (optional.isEmpty()) {
            return;
        }
        // Redo applies the second element of the pair; the unit receives a copy, not the stored
        // snapshot object.
        InPlaceSnapshot after = optional.get().getSecond();
        MaskingUnit item = ((ItemProvider) container).getItem();
        item.setTargetDatabase(after.collection.getDatabase());
        item.setTargetCollection(after.collection.getCollection());
        item.setMapping(after.state.copy());
        ((ActionProvider) container).getAction().select(after.collection.getDatabase(), after.collection.getCollection());
        ((ResultProvider) container).getResult().setInput(item.getMapping());
        ActionLog.log(LogMessage.withoutId("Redo: Mask collection in-place"));
    }

    private void applyUndo() {
        Optional<Pair<InPlaceSnapshot, InPlaceSnapshot>> optional = history.undo();
        if (optional.isEmpty()) {
            return;
        }
        // Undo restores the old target location and a copy of the old mapping, then reselects it
        // in the action panel and reloads the result tree.
        InPlaceSnapshot before = optional.get().getFirst();
        MaskingUnit item = ((ItemProvider) container).getItem();
        item.setTargetDatabase(before.collection.getDatabase());
        item.setTargetCollection(before.collection.getCollection());
        item.setMapping(before.state.copy());
        ((ActionProvider) container).getAction().select(before.collection.getDatabase(), before.collection.getCollection());
        ((ResultProvider) container).getResult().setInput(item.getMapping());
        ActionLog.log(LogMessage.withoutId("Undo: Mask collection in-place"));
    }

}
