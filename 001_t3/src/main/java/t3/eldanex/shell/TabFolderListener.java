package t3.eldanex.shell;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

/**
 * Closing an editor tab asks the editor first, so unsaved changes can be saved or the close
 * cancelled.
 */
class TabFolderListener extends CTabFolder2Adapter {
    final IntelliShellComposite owner;

    TabFolderListener(IntelliShellComposite owner) {
        this.owner = owner;
    }

    @Override
    public void close(CTabFolderEvent event) {
        CTabItem item = (CTabItem) event.item;
        // Tabs that do not hold a ScriptEditor always close; clearing doit is what keeps a tab
        // open when the editor refuses.
        if (item.getControl() instanceof ScriptEditor editor && !editor.canClose()) {
            event.doit = false;
        }
    }
}
