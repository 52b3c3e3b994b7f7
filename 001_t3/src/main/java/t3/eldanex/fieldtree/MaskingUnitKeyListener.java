/*
 * Maps keyboard shortcuts in the field tree to commands, gated by the current selection. Each
 * shortcut is checked on its own, and the modifier mask must match exactly, so Alt+Shift+K does
 * not count as Alt+K.
 */
package t3.eldanex.fieldtree;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.eldanex.fieldtree.action.AddChildAction;
import t3.eldanex.fieldtree.action.AddSiblingAction;
import t3.eldanex.fieldtree.action.MoveDownAction;
import t3.eldanex.fieldtree.action.MoveUpAction;
import t3.eldanex.fieldtree.action.RemoveMappingsAction;
import t3.utils.sqlexport.model.MaskStrategy;

class MaskingUnitKeyListener extends KeyAdapter {
    final FieldTreePanel selection;
    final CommandController actionHandler;

    MaskingUnitKeyListener(FieldTreePanel selection, CommandController actionHandler) {
        this.selection = selection;
        this.actionHandler = actionHandler;
    }

    @Override public void keyPressed(KeyEvent evt) {
        List<MaskingNode> selectedNodes = selection.getSelectedFields();

        if (selectedNodes.isEmpty()) return;

        MaskingNode firstSelectedNode = selectedNodes.get(0);
        boolean onlyOneSelected = selectedNodes.size() == 1;
        // The editing shortcuts need a single selected node whose parent allows changes to its
        // children. Adding a child also requires that node's field type to be a MaskStrategy.
        boolean allowModifyNode = !firstSelectedNode.getParent().isIgnoreChildren() && onlyOneSelected;
        boolean canAddChildNode = allowModifyNode && firstSelectedNode.getField().getType() instanceof MaskStrategy;

        // Alt + K
        if (evt.keyCode == 'k' && evt.stateMask == SWT.ALT && canAddChildNode) {
            actionHandler.execute(AddChildAction.ID);
        }

        // Alt + J
        if (evt.keyCode == 'j' && evt.stateMask == SWT.ALT && allowModifyNode) {
            actionHandler.execute(AddSiblingAction.ID);
        }

        // Mod1 + UpArrow
        if (evt.keyCode == SWT.ARROW_UP && evt.stateMask == SWT.MOD1 && allowModifyNode) {
            actionHandler.execute(MoveUpAction.instanceId);
        }

        // Mod1 + DownArrow
        if (evt.keyCode == SWT.ARROW_DOWN && evt.stateMask == SWT.MOD1 && allowModifyNode) {
            actionHandler.execute(MoveDownAction.instanceId);
        }

        // Del
        if (evt.keyCode == SWT.DEL && evt.stateMask == SWT.NONE
                && selectedNodes.stream().anyMatch(n -> !n.getParent().isIgnoreChildren())) {
            actionHandler.execute(RemoveMappingsAction.instanceId);
        }
    }
}
