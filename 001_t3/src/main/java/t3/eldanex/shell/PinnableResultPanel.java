/*
 * Result panel whose toolbar holds a single "Pin Result" check item. The pinned flag it keeps
 * decides whether the result tab folder's refresh leaves the tab open or closes it.
 */
package t3.eldanex.shell;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.shell.util.ToggleHelper;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

public class PinnableResultPanel extends ResultPanel {
    /**
     * Written by PinToggleListener and read through isPinned.
     */
    boolean pinned;

    PinnableResultPanel(Composite parent, int style) { super(parent, style); }

    public boolean isPinned() { return pinned; }

    @Override
    protected List<ToolItem> createToolItems(ToolBar toolBar) {
        var tb = new ToolItem(toolBar, SWT.CHECK);
        tb.setText("Pin Result");
        tb.setImage(IconRegistry.getIcon(IconKey.Pin));
        // bind returns a refresh runnable tied to the pinned supplier; it runs once here for the
        // starting state and is then passed to the listener, which runs it after each click.
        var refresh = ToggleHelper.bind(tb, () -> pinned);
        refresh.run();
        tb.addSelectionListener(new PinToggleListener(this, tb, refresh));
        return Collections.singletonList(tb);
        }
}
