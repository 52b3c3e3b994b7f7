/*
 * Connects the field tree's context menu, keys and double-clicks to the command controller.
 * attachMenu installs a single empty menu, and populateMenu refills that menu on every show,
 * enabling each item from the current selection. bindKeys adds the masking key listener plus undo
 * and redo shortcuts, and bindDoubleClick forwards double-clicks. attachMenu has to run before the
 * menu is first shown, because populateMenu reads the menu back from the tree.
 */
package t3.eldanex.fieldtree;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.KeyBindingMap;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.Platform;
import t3.utils.sqlexport.model.MaskStrategy;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

public class TreeContextMenu {
    /**
     * These are the accelerators shown on the edit, add-child, add-sibling and remove-mask items.
     */
    private static final int EDIT_KEY = SWT.CR;
    private static final int ADD_CHILD_KEY = SWT.ALT | 'K';
    private static final int ADD_SIBLING_KEY = SWT.ALT | 'J';
    private static final int DELETE_KEY = SWT.DEL;

    protected TreeContextMenu() {
    }

    /**
     * MOD1 is Command on macOS and Ctrl elsewhere; populateMenu sets these move accelerators only
     * on macOS.
     */
    private static final int MOVE_UP_KEY = SWT.MOD1 + SWT.ARROW_UP;
    private static final int MOVE_DOWN_KEY = SWT.MOD1 + SWT.ARROW_DOWN;

    protected static void attachMenu(CommandController actions, FieldTreePanel treePanel) {
        Tree tree = treePanel.getTreeViewer().getTree();
        // The Menu is created once and reused. populateMenu replaces its items, never the menu
        // itself.
        tree.setMenu(new Menu(tree));
        tree.getMenu().addMenuListener(new MenuShownListener(actions, treePanel));
    }

    static void populateMenu(CommandController actions, FieldTreePanel treePanel) {
        Menu menu = treePanel.getTreeViewer().getTree().getMenu();
        // Old items are disposed first so each opening starts empty; without this, a new set of
        // items would be appended on every show.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        List<MaskingNode> nodes = treePanel.getSelectedFields();
        // With no MaskingNode selected (nothing, or only the root row), the menu stays empty.
        if (nodes.isEmpty()) {
            return;
        }

        MaskingNode node = nodes.get(0);
        boolean singleSelection = nodes.size() == 1;
        // Editing, adding a sibling and moving need exactly one node whose parent does not ignore
        // its children; two selected nodes disable these items even if both are unmasked.
        boolean unmaskedSelected = !node.getParent().isIgnoreChildren() && singleSelection;
        // Add child additionally needs the node's field type to be a MaskStrategy, the same type
        // check that AddChildAction.createChildField makes.
        boolean isComplexType = unmaskedSelected && node.getField().getType() instanceof MaskStrategy;
        // Remove mask is the only item that works on a multi-selection: it is enabled when any
        // selected node sits under a parent that does not ignore its children.
        boolean atLeastOneUnmaskedSelected = nodes.stream().anyMatch(n -> !n.getParent().isIgnoreChildren());

        MenuItem editItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        editItem.setText("Edit mask");
        editItem.setImage(IconRegistry.getIcon(IconKey.Edit));
        editItem.setAccelerator(EDIT_KEY);
        editItem.addSelectionListener(new EditMaskListener(actions));
        editItem.setEnabled(unmaskedSelected);

        MenuItem addChildItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        addChildItem.setText("Add child");
        addChildItem.setImage(IconRegistry.getIcon(IconKey.AddChildMapping));
        addChildItem.setAccelerator(ADD_CHILD_KEY);
        addChildItem.addSelectionListener(new AddChildListener(actions));
        addChildItem.setEnabled(isComplexType);

        MenuItem expandItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        expandItem.setText("Add sibling");
        expandItem.setImage(IconRegistry.getIcon(IconKey.AddSiblingMapping));
        expandItem.setAccelerator(ADD_SIBLING_KEY);
        expandItem.addSelectionListener(new ExpandUnitListener(actions));
        expandItem.setEnabled(unmaskedSelected);

        MenuItem moveUpItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        moveUpItem.setText("Move up");
        moveUpItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
        if(Platform.isMac()) {
            moveUpItem.setAccelerator(MOVE_UP_KEY);
        }
        moveUpItem.addSelectionListener(new MoveUpUnitListener(actions));
        moveUpItem.setEnabled(unmaskedSelected);

        MenuItem moveDownItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        moveDownItem.setText("Move down");
        moveDownItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
        if(Platform.isMac()) {
            moveDownItem.setAccelerator(MOVE_DOWN_KEY);
        }
        moveDownItem.addSelectionListener(new MoveDownUnitListener(actions));
        moveDownItem.setEnabled(unmaskedSelected);

        MenuItem deleteItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        deleteItem.setText("Remove mask");
        deleteItem.setImage(IconRegistry.getIcon(IconKey.Delete));
        deleteItem.setAccelerator(DELETE_KEY);
        deleteItem.addSelectionListener(new DeleteUnitListener(actions));
        deleteItem.setEnabled(atLeastOneUnmaskedSelected);
    }

    protected static void bindKeys(CommandController actions, FieldTreePanel treePanel) {

        KeyBindingMap map = new KeyBindingMap();

        TreeViewer maskingTree = treePanel.getTreeViewer();
        maskingTree.getTree().addKeyListener(new MaskingUnitKeyListener(treePanel, actions));

        // Keyboard shortcuts for Undo/Redo
        map.bind(SWT.MOD1, 'z').perform(() -> {
            // Checking canUndo first makes the shortcut do nothing when there is nothing to undo.
            if (actions.canUndo()) {
                actions.undo();
            }
        });
        // MOD1+Shift+Z redoes: Cmd+Shift+Z on macOS, Ctrl+Shift+Z elsewhere.
        map.bind(SWT.MOD1 | SWT.SHIFT, 'z').perform(() -> {
            if (actions.canRedo()) {
                actions.redo();
            }
        });
        maskingTree.getTree().addKeyListener(new FieldKeyListener(map));
    }

    public static void bindDoubleClick(CommandController actions, FieldTreePanel treePanel) {
        treePanel.getTreeViewer().addDoubleClickListener(new MaskingUnitDoubleClickListener(actions));
    }
}
