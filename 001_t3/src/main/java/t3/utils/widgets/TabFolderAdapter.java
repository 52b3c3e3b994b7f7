package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.Closable;
import app.utils.gui.EditorLifecycle;

/**
 * Keeps a tab open when its content refuses to close.
 */
public class TabFolderAdapter extends CTabFolder2Adapter {

    @Override
    public void close(CTabFolderEvent event) {
        // Clearing doit vetoes the close, so both the tab and its content stay.
        if (!tryClose(((CTabItem) event.item).getControl())) {
            event.doit = false;
        }
    }

    /**
     * Asks a tab's content whether the tab may close. An editor is first reset to its top level, so the
     * tab itself is asked and not an inner folder that had the focus (e.g. a Map-Reduce tab's results).
     */
    public static boolean tryClose(Control content) {
        if (content instanceof EditorLifecycle) {
            ((EditorLifecycle) content).reset();
        }
        // Content that is not Closable never blocks the close; the call gets false.
        return !(content instanceof Closable) || ((Closable) content).tryClose(false);
    }
}
