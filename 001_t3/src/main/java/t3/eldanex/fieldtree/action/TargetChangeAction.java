/*
 * Changes the target collection of a masking unit and makes that change undoable. execute() runs
 * changeTarget() on the UI thread; the new target comes from a CollectionDialog when nothing is
 * selected in the list, or from one selected collection that must be on the source's connection.
 * Both paths let the user cancel an overwrite through DataMaskingUi.isOverwriteCancelled(), go
 * through applyTargetCollection(), which resets the mapping for in-place masking when
 * isIdentityMapping() is true, and push before/after snapshots of location and mapping that undo()
 * and redo() write back.
 */
package t3.eldanex.fieldtree.action;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.masking.dialog.CollectionDialog;
import t3.eldanex.masking.dialog.CollectionRole;
import t3.eldanex.masking.dialog.NodeRef;
import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.ActionProvider;
import t3.eldanex.fieldtree.ItemProvider;
import t3.eldanex.fieldtree.ListProvider;
import t3.eldanex.fieldtree.LogMessage;
import t3.eldanex.fieldtree.MaskingUnit;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;
import app.task.DataMaskingUi;
import t3.utils.gui.picker.ConnectionTarget;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.SourceItem;

public class TargetChangeAction implements UndoableAction {
    /**
     * Created once per class load and shared by all instances of this class.
     */
    public static final UUID instanceId = UUID.randomUUID();

    private final Composite container;
    private final UndoHistory history = new UndoHistory();

    public static TargetChangeAction create(Composite container) {
        return new TargetChangeAction(container);
    }

    private TargetChangeAction(Composite container) {
        this.container = container;
    }

    @Override
    public boolean execute() {
        // Starts true; only changeTarget() sets the real result.
        AtomicBoolean result = new AtomicBoolean(true);
        ((UiExecutor) container).syncExec(() -> result.set(changeTarget()));
        return result.get();
    }

    private boolean changeTarget() {
        List<?> selectedItems = ((ListProvider) container).getItems();
        if (selectedItems.isEmpty()) {
            MaskingUnit item = ((ItemProvider) container).getItem();
            NodeRef oldTarget = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getTargetDatabase(), item.getTargetCollection());
            // The dialog opens at the current target location under the job's source connection
            // id.
            CollectionDialog setTargetDialog = new CollectionDialog(container.getShell(), CollectionRole.TARGET, oldTarget);
            setTargetDialog.setTargetOptionEnabled(false);

            // The old source is needed for the overwrite check against the chosen target.
            NodeRef oldSource = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getSourceDatabase(), item.getSourceCollection());
            // Any result other than Window.OK cancels with no change.
            if (setTargetDialog.open() != Window.OK) {
                return false;
            }
            TargetSnapshot before = new TargetSnapshot();
            before.collection = oldTarget;
            // The mapping is copied before applyTargetCollection(), which may reset it.
            before.state = item.getMapping().copy();
            NodeRef selectedRef = setTargetDialog.getSelection();
            // A cancelled overwrite returns false before anything is changed or pushed.
            if (DataMaskingUi.isOverwriteCancelled(container.getShell(), oldSource, selectedRef)) {
                return false;
            }
            applyTargetCollection(selectedRef.getConnectionId(), selectedRef.getDatabase(), selectedRef.getCollection());

            TargetSnapshot after = new TargetSnapshot();
            after.collection = selectedRef;
            after.state = item.getMapping().copy();
            history.push(Pair.create(before, after));

            ActionLog.log(LogMessage.withoutId("Changed target collection to: " + selectedRef.getDisplayPath()));
            return true;
        }
        // With a selection, exactly one item is required; more than one returns false without a
        // message.
        if (selectedItems.size() != 1) {
            return false;
        }
        Object selected = selectedItems.get(0);
        if (!(selected instanceof SourceItem)) {
            return false;
        }
        // Only collection nodes are valid targets here; any other source item shows an error.
        if(!(selected instanceof CollectionNode)) {
            MessageDialogs.showError(container.getShell(), "Invalid Data Masking Target", "The type of the selected target is not compatible with Data Masking!");
            return false;
        }
        CollectionNode gridFsNode = (CollectionNode) selected;
        MaskingUnit item = ((ItemProvider) container).getItem();
        NodeRef oldSource = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getSourceDatabase(), item.getSourceCollection());
        NodeRef selectedRef = NodeRef.of(gridFsNode.getConnection().getServerId(), gridFsNode.getDatabaseName(), gridFsNode.getName());
        // The selected collection must be on the same connection as the current source, compared
        // by connection id.
        if (!oldSource.getConnectionId().equals(selectedRef.getConnectionId())) {
            MessageDialogs.showError(container.getShell(), "Invalid Data Masking Target", "[OPERATION NOT SUPPORTED] The selected target belongs to a different connection!");
            return false;
        }
        if (DataMaskingUi.isOverwriteCancelled(container.getShell(), oldSource, selectedRef)) {
            return false;
        }

        TargetSnapshot before = new TargetSnapshot();
        // The before location uses the job's source connection id with the current target database
        // and collection.
        before.collection = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getTargetDatabase(), item.getTargetCollection());
        before.state = item.getMapping().copy();

        applyTargetCollection(selectedRef.getConnectionId(), selectedRef.getDatabase(), selectedRef.getCollection());

        TargetSnapshot after = new TargetSnapshot();
        after.collection = selectedRef;
        after.state = item.getMapping().copy();
        history.push(Pair.create(before, after));

        ActionLog.log(LogMessage.withoutId("Changed target collection to: " + selectedRef.getDisplayPath()));
        return true;
    }

    /**
     * Moves the action panel to the location and copies back the database and collection it
     * actually selected. When isIdentityMapping() is true after the move, the mapping is reset for
     * in-place masking; undo and redo then overwrite it with the stored copy.
     */
    private void applyTargetCollection(UUID connectionId, String database, String collection) {
        ConnectionTarget connection = ((ActionProvider) container).getAction();
        connection.setConnectionId(connectionId);
        connection.select(database, collection);
        MaskingUnit item = ((ItemProvider) container).getItem();
        item.setTargetDatabase(connection.getDatabase());
        item.setTargetCollection(connection.getCollection());
        if (item.isIdentityMapping()) {
            item.getMapping().resetForInPlace();
        }
    }

    private void applyUndo() {
        Optional<Pair<TargetSnapshot, TargetSnapshot>> optional = history.undo();
        if (optional.isEmpty()) {
            return;
        }
        Pair<TargetSnapshot, TargetSnapshot> pair = optional.get();
        TargetSnapshot before = pair.getFirst();
        NodeRef collection = before.collection;
        // The location is applied first and the mapping set afterwards, so the stored mapping
        // replaces any reset that applyTargetCollection() made.
        applyTargetCollection(collection.getConnectionId(), collection.getDatabase(), collection.getCollection());
        MaskingUnit item = ((ItemProvider) container).getItem();
        item.setMapping(before.state.copy());
        ((ResultProvider) container).getResult().setInput(item.getMapping());
        // The log names the target that the undone change had set, not the one restored.
        ActionLog.log(LogMessage.withoutId("Undo: Changed target collection to: " + pair.getSecond().collection.getDisplayPath()));
    }

    private void applyRedo() {
        Optional<Pair<TargetSnapshot, TargetSnapshot>> optional = history.redo();
        if (optional.isEmpty()) {
            return;
        }
        TargetSnapshot after = optional.get().getSecond();
        NodeRef collection = after.collection;
        applyTargetCollection(collection.getConnectionId(), collection.getDatabase(), collection.getCollection());
        MaskingUnit item = ((ItemProvider) container).getItem();
        // Redo installs a copy, so the stored snapshot is not the object the unit holds.
        item.setMapping(after.state.copy());
        ((ResultProvider) container).getResult().setInput(item.getMapping());
        ActionLog.log(LogMessage.withoutId("Redo: Changed target collection to: " + collection.getDisplayPath()));
    }

    @Override
    public void undo() {
        ((UiExecutor) container).syncExec(this::applyUndo);
    }

    @Override
    public void redo() {
        ((UiExecutor) container).syncExec(this::applyRedo);
    }
}
