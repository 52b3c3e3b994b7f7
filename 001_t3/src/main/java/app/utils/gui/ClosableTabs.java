/*
 * Closing works one tab at a time. tryClose handles the selected tab: it first asks the tab's
 * control to close itself if that control is Closable, then checks canClose unless ignoreUnsaved
 * is set, and then disposes only that tab. closeSelf, which disposes the whole container, runs
 * only when there is no tab folder or no selected tab.
 */
package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import t3.utils.FocusableControl;

public interface ClosableTabs extends Closable {
    public abstract CTabFolder getTabFolder();

    public abstract void dispose();

    @Override
    public default boolean tryClose(boolean ignoreUnsaved) {
        CTabFolder tabFolder = getTabFolder();
        if (tabFolder == null) {
            return closeSelf(ignoreUnsaved);
        }

        CTabItem tab = tabFolder.getSelection();
        if (tab == null) {
            return closeSelf(ignoreUnsaved);
        }
        Control tabControl = tab.getControl();
        if (tabControl instanceof Closable) {
            boolean closed = ((Closable) tabControl).tryClose(ignoreUnsaved);
            if (!closed) {
                return false;
            }
        }
        if (!ignoreUnsaved && tabControl instanceof FocusableControl && !((FocusableControl) tabControl).canClose()) {
            return false;
        }
        tab.dispose();
        // The result is false even after the tab is disposed, so the container itself is still
        // treated as open.
        return false;
    }

    public default boolean closeSelf(boolean ignoreUnsaved) {
        if (!ignoreUnsaved && this instanceof FocusableControl && !((FocusableControl) this).canClose()) {
            return false;
        }
        dispose();
        return true;
    }
}
