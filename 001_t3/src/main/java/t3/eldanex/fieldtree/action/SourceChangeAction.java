/*
 * Replaces the source collection of a masking unit, resamples it to rebuild the field tree and
 * makes the change undoable. execute() runs changeSource() on the UI thread; the new source comes
 * from a CollectionDialog when nothing is selected in the list, or from one selected collection or
 * view on the job's source connection. applySourceCollection() moves the panel and unit to the new
 * source, can reset the target and can start refreshPreview(), whose sampling callback builds a
 * fresh mapping. The pendingAfter field links a running change to that callback, and the after
 * snapshot is completed by a runnable queued on the display, so undo() and redo() restore location
 * and mapping from the pushed pair.
 */
package t3.eldanex.fieldtree.action;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.actions.observer.MappingSource;
import t3.eldanex.masking.dialog.CollectionDialog;
import t3.eldanex.masking.dialog.CollectionRole;
import t3.eldanex.masking.dialog.NodeRef;
import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.ActionProvider;
import t3.eldanex.fieldtree.ColumnInput;
import t3.eldanex.fieldtree.FieldTreePanel;
import t3.eldanex.fieldtree.ItemProvider;
import t3.eldanex.fieldtree.ListProvider;
import t3.eldanex.fieldtree.LogMessage;
import t3.eldanex.fieldtree.MaskingUnit;
import t3.eldanex.fieldtree.PanelProvider;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;
import app.task.DataMaskingUi;
import t3.utils.gui.picker.ConnectionTarget;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.widgets.SwtHelper;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.SourceItem;

public class SourceChangeAction implements UndoableAction {

    private final Composite container;

    /**
     * Created once per class load and shared by all instances of this class.
     */
    public static final UUID instanceId = UUID.randomUUID();

    private final UndoHistory history = new UndoHistory();

    // Snapshot whose mapping is filled in once the resample started by the current change completes.
    private SourceSnapshot pendingAfter;

    public static SourceChangeAction create(Composite container) {
        return new SourceChangeAction(container);
    }

    private SourceChangeAction(Composite container) {
        this.container = container;
    }

    @Override
    public boolean execute() {
        // Starts true; only changeSource() sets the real result.
        AtomicBoolean result = new AtomicBoolean(true);
        ((UiExecutor) container).syncExec(() -> result.set(changeSource()));
        return result.get();
    }

    @Override
    public void undo() {
        ((UiExecutor) container).syncExec(this::applyUndo);
    }

    private void applyUndo() {
        Optional<Pair<SourceSnapshot, SourceSnapshot>> optional = history.undo();
        if (optional.isEmpty()) {
            return;
        }
        SourceSnapshot before = optional.get().getFirst();
        NodeRef ref = before.collection;
        // Undo moves only the source back, with no target update and no resample, then installs
        // the stored mapping in the unit and the result tree.
        applySourceCollection(ref.getConnectionId(), ref.getDatabase(), ref.getCollection(), false, false);
        ((ItemProvider) container).getItem().setMapping(before.state);
        ((ResultProvider) container).getResult().setInput(before.state);
        ActionLog.log(LogMessage.withoutId("Undo: Changed source collection to: " + ref.getDisplayPath()));
    }

    @Override
    public void redo() {
        ((UiExecutor) container).syncExec(this::applyRedo);
    }

    private void applyRedo() {
        Optional<Pair<SourceSnapshot, SourceSnapshot>> optional = history.redo();
        if (optional.isEmpty()) {
            return;
        }
        SourceSnapshot after = optional.get().getSecond();
        NodeRef ref = after.collection;
        // Redo mirrors undo with the after snapshot, which holds whatever the queued runnable and
        // the sampling callback last wrote into it.
        applySourceCollection(ref.getConnectionId(), ref.getDatabase(), ref.getCollection(), false, false);
        ((ItemProvider) container).getItem().setMapping(after.state);
        ((ResultProvider) container).getResult().setInput(after.state);
        ActionLog.log(LogMessage.withoutId("Redo: Changed source collection to: " + ref.getDisplayPath()));
    }

    private boolean changeSource() {
        List<?> selectedItems = ((ListProvider) container).getItems();
        String title = "Data Masking: Source Change";
        String message = "By changing the source of a Data Masking unit, you will lose the existing unit configuration. This action is not reversible. Do you want to proceed?";
        Shell shell = container.getShell();
        // With nothing selected in the list, the user confirms losing the unit's configuration and
        // then picks the new source in a dialog that opens at the current source.
        if (selectedItems.isEmpty()) {
            if (MessageDialogs.confirm(shell, title, message, "Proceed")) {
                MaskingUnit item = ((ItemProvider) container).getItem();
                NodeRef initialRef = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getSourceDatabase(), item.getSourceCollection());
                CollectionDialog dialog = new CollectionDialog(shell, CollectionRole.SOURCE, initialRef);
                dialog.setSourceOptionEnabled(false);
                // Only Window.OK goes on; any other result cancels with no change.
                if (dialog.open() == Window.OK) {

                    NodeRef oldSource = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getSourceDatabase(), item.getSourceCollection());

                    SourceSnapshot before = new SourceSnapshot();
                    before.collection = oldSource;
                    // The mapping copy is taken before the switch, since applySourceCollection()
                    // and the later sampling replace the unit's mapping.
                    before.state = item.getMapping().copy();

                    NodeRef selectedRef = dialog.getSelection();
                    SourceSnapshot after = new SourceSnapshot();
                    // pendingAfter must be set before the call, because refreshPreview() reads it
                    // when it builds its sampling callback.
                    pendingAfter = after;
                    applySourceCollection(selectedRef.getConnectionId(), selectedRef.getDatabase(), selectedRef.getCollection(), true, true);
                    pendingAfter = null;
                        // Deferred; a resample that completes later fills in the mapping again.
                        SwtHelper.runAsyncOnDefaultDisplay(() -> {
                            after.collection = selectedRef;
                            after.state = item.getMapping().copy();
                        });

                    // The pair is pushed at once while the after snapshot may still have null
                    // fields; they are filled when the queued runnable runs.
                    history.push(Pair.create(before, after));
                    ActionLog.log(LogMessage.withoutId("Changed source collection to: " + selectedRef.getDisplayPath()));
                    return true;
                }
                return false;
            }
            return false;
        }
        // With a selection, exactly one item is required; two or more selected items return false
        // without a message.
        if (selectedItems.size() != 1) {
            return false;
        }
        Object selected = selectedItems.get(0);
        if (!(selected instanceof SourceItem)) {
            return false;
        }
        SourceItem selectedItem = (SourceItem) selected;
        // Collections and views are accepted only when they sit on the same server as the job's
        // source connection; any other item type shows an error.
        if (selectedItem instanceof CollectionNode || selectedItem instanceof ViewNode) {
            if (MessageDialogs.confirm(shell, title, message, "Proceed")) {
                MaskingUnit item = ((ItemProvider) container).getItem();
                NodeRef oldSource = NodeRef.of(item.getParentJob().getSourceConnectionId(), item.getSourceDatabase(), item.getSourceCollection());

                SourceSnapshot before = new SourceSnapshot();
                before.collection = oldSource;
                before.state = item.getMapping().copy();

                // The server id of the selected item's connection is compared with the job's
                // source connection id; a mismatch falls through to the error below.
                if (selectedItem.getConnection().getServerId().equals(((ItemProvider) container).getItem().getParentJob().getSourceConnectionId())) {
                    CollectionItemNode node = (CollectionItemNode) selectedItem;
                    SourceSnapshot after = new SourceSnapshot();
                    pendingAfter = after;
                    applySourceCollection(node.getConnection().getServerId(), node.getDatabaseName(), node.getName(), true, true);
                    pendingAfter = null;

                    // The same reference goes into the log now and into the after snapshot when
                    // the queued runnable runs.
                    NodeRef selectedRef = NodeRef.of(node.getConnection().getServerId(), node.getDatabaseName(), node.getName());
                        SwtHelper.runAsyncOnDefaultDisplay(() -> {
                            after.collection = selectedRef;
                            after.state = item.getMapping().copy();
                        });

                    history.push(Pair.create(before, after));
                    ActionLog.log(LogMessage.withoutId("Changed source collection to: " + selectedRef.getDisplayPath()));
                    return true;
                }
                MessageDialogs.showError(shell, "Invalid Data Masking Source", "[OPERATION NOT SUPPORTED] The selected source belongs to a different connection");
                return false;
            }
            return false;
        }
        MessageDialogs.showError(shell, "Invalid Data Masking Source", "The type of the selected source is not compatible with Data Masking");
        return false;
    }

    /**
     * Moves the source panel to the given location and copies back what the panel actually
     * selected. With updateTarget, the target database follows the source and
     * applyDefaultTarget(true) sets the rest before the action panel is selected; with refresh,
     * the collection is resampled. changeSource() passes true for both, undo and redo pass false
     * for both.
     */
    private void applySourceCollection(UUID connectionId, String database, String collection, boolean updateTarget, boolean refresh) {
        ConnectionTarget connection = ((PanelProvider) container).getPanel();
        connection.setConnectionId(connectionId);
        connection.select(database, collection);
        MaskingUnit item = ((ItemProvider) container).getItem();
        item.setSourceDatabase(connection.getDatabase());
        item.setSourceCollection(connection.getCollection());
        if (updateTarget) {
            item.setTargetDatabase(connection.getDatabase());
            item.applyDefaultTarget(true);
            ((ActionProvider) container).getAction().select(item.getTargetDatabase(), item.getTargetCollection());
        }
        if (refresh) {
            refreshPreview();
        }
    }

    private void refreshPreview() {
        MaskingUnit item = ((ItemProvider) container).getItem();
        FieldTreePanel fieldTreePanel = ((ResultProvider) container).getResult();
        // Read into a local now, so the callback still fills the right snapshot after
        // changeSource() clears pendingAfter.
        SourceSnapshot snapshot = pendingAfter;
        // The callback handed to DataMaskingUi.sampleCollection() builds a new mapping from the
        // root field it receives.
        BiConsumer<ExportField, List> op = (rootField, samples) -> {
            ColumnInput mapping = new ColumnInput(rootField);
            // The container stops observing the unit while its mapping is replaced
            item.removeObserver(((MappingSource) container));
            item.setMapping(mapping);
            if (snapshot != null) {
                // The snapshot gets a copy of the new mapping, so redo later restores the
                // resampled tree rather than the one from before the change.
                snapshot.state = item.getMapping().copy();
            }
            // The tree viewer input is queued on the display, while the observer is re-added at
            // once below.
            SwtHelper.runAsyncOnDefaultDisplay(() -> fieldTreePanel.getTreeViewer().setInput(new ColumnInput[]{mapping}));
            item.addObserver(((MappingSource) container));
        };
        DataMaskingUi.sampleCollection(container, ((PanelProvider) container).getPanel().getConnection(), item.getSourceDatabase(), item.getSourceCollection(), op);
    }
}
