package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.Closable;

/**
 * Keeps a tab open when its content refuses to close.
 */
public class TabFolderAdapter extends CTabFolder2Adapter {

    @Override
    public void close(CTabFolderEvent event) {
        Control content = ((CTabItem) event.item).getControl();
        if (content instanceof Closable && !((Closable) content).tryClose(false)) {
            event.doit = false;
        }
    }
}
