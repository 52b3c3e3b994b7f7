/*
 * Removes the selected field mappings from their parents in the field tree after a confirmation
 * dialog, with undo and redo. Before confirmRemoval removes anything, removeMappings records each
 * node with its index under its parent, and afterwards it pushes only the pairs whose node is
 * really gone. Undo inserts each node back at its recorded index under the parent it still
 * references. Redo asks for confirmation again, removes the nodes, and restores their parent links
 * from copies so that a later undo can find the parents. All entry points run through the host's
 * UiExecutor, and the host must also implement ResultProvider.
 */
package t3.eldanex.fieldtree.action;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.docsview.MessageLevel;
import t3.utils.gui.notification.MessageReporter;
import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.FieldTreePanel;
import t3.eldanex.fieldtree.LogMessage;
import t3.eldanex.fieldtree.MaskingNode;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;
import t3.utils.TextUtils;

public class RemoveMappingsAction implements UndoableAction {

    public static final UUID instanceId = UUID.randomUUID();

    private final UndoHistory history;
    private final Composite host;

    public static RemoveMappingsAction create(Composite host) {
        return new RemoveMappingsAction(host);
    }

    private RemoveMappingsAction(Composite host) {
        this.host = host;
        this.history = new UndoHistory();
    }
    @Override
    public boolean execute() {
        AtomicBoolean canExecute = new AtomicBoolean(false);
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(() ->  canExecute.set(removeMappings()));
        return canExecute.get();
    }

    private boolean removeMappings() {
        FieldTreePanel panel = ((ResultProvider) host).getResult();
        List<MaskingNode> fields = panel.getSelectedFields();
        // A null selection ends the action here; an empty list is rejected later by
        // confirmRemoval.
        if (fields == null) {
            return false;
        }
        // Indexes are taken before anything is removed, so they are the positions undo reinserts
        // at; for example, a node that was third under its parent is stored with index 2.
        List<Pair<MaskingNode, Integer>> data = fields.stream()
                .map(node -> Pair.create(node, node.getParent().getChildren().indexOf(node)))
                .collect(Collectors.toUnmodifiableList());
        // Parents are captured here as well, so the check after removal compares against the
        // parent each node had before confirmRemoval ran.
        List<MaskingNode> parents = fields.stream()
                .map(MaskingNode::getParent)
                .collect(Collectors.toList());
        // History is written only if the user confirmed; confirmRemoval also returns true when
        // some removals failed, so only the nodes actually removed are kept.
        if (confirmRemoval(fields)) {
            // Entry i is kept only if its node is no longer among its recorded parent's children.
            // For example, with A and B selected and B's parent ignoring children, only A's pair
            // is pushed. If nothing was removed, an empty list is still pushed.
            List<Pair<MaskingNode, Integer>> removed = IntStream.range(0, data.size())
                    .filter(i -> !parents.get(i).getChildren().contains(data.get(i).getFirst()))
                    .mapToObj(data::get)
                    .collect(Collectors.toUnmodifiableList());
            history.push(removed);
            ActionLog.log(LogMessage.withFieldId("Remove " + TextUtils.pluralize("mapping", removed.size()), removed.stream()
                            .map(m -> m.getFirst().getField().getName())
                            .collect(Collectors.joining(", "))));
            return true;
        }
        return false;
    }

    @Override
    public void undo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::undoRemoveMappings);
    }

    private void undoRemoveMappings() {
        Optional data = history.undo();
        if (data.isEmpty()) {
            // no operation to undo
            return;
        }
        List<Pair<MaskingNode, Integer>> pairs = (List<Pair<MaskingNode, Integer>>) data.get();
        // Each node is reinserted under the parent it still references, at the index it had before
        // removal, in the order the pairs were recorded.
        pairs.forEach(pair -> pair.getFirst().getParent().addChild(pair.getFirst(), pair.getSecond()));
        ActionLog.log(LogMessage.withFieldId("Undo: Remove " + TextUtils.pluralize("mapping", pairs.size()), pairs.stream()
                .map(m -> m.getFirst().getField().getName())
                .collect(Collectors.joining(", "))));
    }

    @Override
    public void redo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::redoRemoveMappings);
    }

    private void redoRemoveMappings() {
        Optional data = history.redo();
        if (data.isEmpty()) {
            // no operation to redo
            return;
        }
        List<Pair<MaskingNode, Integer>> pairs = (List<Pair<MaskingNode, Integer>>) data.get();
        List<MaskingNode> fields = pairs.stream()
                .map(Pair::getFirst)
                .collect(Collectors.toList());
        // Copies keep each node's current parent so it can be restored after removal
        List<MaskingNode> copies = pairs.stream()
                .map(pair -> {
                    MaskingNode maskingNode = pair.getFirst();
                    MaskingNode duplicate = maskingNode.copy();
                    duplicate.withParent(maskingNode.getParent());
                    return duplicate;
                })
                .collect(Collectors.toList());
        // Redo removes again only if the user confirms; on cancel the history step is taken back.
        if (!confirmRemoval(fields)) {
            // Taking the history step back lets the same entry be redone again later.
            history.undo();
            return;
        }
        ActionLog.log(LogMessage.withFieldId("Redo: Remove " + TextUtils.pluralize("mapping", pairs.size()), pairs.stream()
                .map(m -> m.getFirst().getField().getName())
                .collect(Collectors.joining(", "))));
        // This runs after confirmRemoval so that the original nodes get back the parent links held
        // by the copies, which undo later uses to reinsert them.
        reattachMappings(pairs, copies);

    }

    private void reattachMappings(List<Pair<MaskingNode, Integer>> existingMappings, List<MaskingNode> mappingsToAttach) {
        Iterator<Pair<MaskingNode, Integer>> it1 = existingMappings.iterator();
        Iterator<MaskingNode> it2 = mappingsToAttach.iterator();
        // Both lists come from the same pairs in the same order, so node i receives the parent of
        // copy i; the loop stops at the end of the shorter list.
        while (it1.hasNext() && it2.hasNext()) {
            it1.next().getFirst().withParent(it2.next().getParent());
        }

    }

    protected boolean confirmRemoval(List<MaskingNode> nodes) {
        // An empty selection returns false without showing the dialog.
        if (nodes.isEmpty()) {
            return false;
        }

        int selected = MessageDialogs.open(host.getShell(),
                "Remove Mask", buildRemoveMessage(nodes.size()), 4,
                "PropertiesDialog_remove_mask_dm", new String[]{"Proceed", "Cancel"}, 0,
                -1);
        // Button 0 is Proceed; any other result counts as cancel, and nothing is removed.
        if (selected != 0) {
            return false;
        }

        // Nodes whose parent ignores children are skipped, so they are neither removed nor counted
        // as failures.
        List<Boolean> results =  nodes.stream()
                .filter(mask -> !mask.getParent().isIgnoreChildren())
                .map(mask -> mask.getParent().removeChild(mask))
                .collect(Collectors.toList());

        // The error is shown only when removeChild returned false for at least one node.
        if (results.stream().anyMatch(removed -> !removed)) {
            String message = "Lumen Desk failed to remove one or more of the selected mappings";
            MessageReporter.INSTANCE.show(host.getShell(),
                    MessageLevel.ERROR,
                    message);
        }
        // After Proceed this returns true even if some removals failed; removeMappings checks the
        // tree to see which nodes actually went.
        return true;

    }

    private static String buildRemoveMessage(int count) {
        // The count and the pluralized nouns follow the number of selected nodes passed in.
        return "This action will remove " +
                count + " " + TextUtils.pluralize("mask", count) + " from the current data masking configuration." +
                " The original value of the " + TextUtils.pluralize("field", count) + " will still be present in the" +
                " target collection in an unmasked state.\n\n" +
                "If you wish instead to exclude the field from being in the target collection," +
                " please go to 'Edit mask' and select 'Exclude field' as the data masking technique.\n\n" +
                "Do you wish to proceed?";
    }
}
