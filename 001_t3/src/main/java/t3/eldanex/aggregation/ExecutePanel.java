/*
 * Provides a toolbar panel that holds a time selector for scheduling a pipeline run, and draws
 * grey borders around the toolbar and content areas. The run callback is handed to the time
 * selector when it is created, and scheduleAt moves the selector to a given date and time.
 */
package t3.eldanex.aggregation;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ToolbarPanel;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.swtutil.TimeSelector;

public class ExecutePanel extends ToolbarPanel {

    protected Runnable onRun;
    private TimeSelector timeSelector;
    
    public ExecutePanel(Composite parent, Runnable onRun) {
        super(parent, false);
        // Must be assigned before initContent runs, because the time selector receives onRun when
        // it is built there.
        this.onRun = onRun;
        initContent();
    }

    @Override
    protected void initContent() {
        contentArea.setLayout(LayoutBuilder.fillDefaults()
                .spacing(0, 0)
                .numColumns(1)
                .create());

        timeSelector = new TimeSelector(contentArea, SWT.BORDER, true, true, onRun);
        
        // Specify the borders to be displayed for controls
        toolBarArea.addPaintListener(e -> SwtHelper.drawControlBorder(e.gc, toolBarArea,
                Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));
        contentArea.addPaintListener(e -> SwtHelper.drawControlBorder(e.gc, contentArea,
                Display.getDefault().getSystemColor(SWT.COLOR_GRAY), true, true, true, true));

        // The whole toolbar is created disabled, so none of its items respond.
        toolBar.setEnabled(false);
    }

    @Override
    protected void addToolItems() {
        // Created before the base items are added, so it is the first item on the toolbar.
        ToolItem itemRun = new ToolItem(toolBar, SWT.PUSH);
        itemRun.setImage(IconRegistry.getIcon(IconKey.Run));
        itemRun.setToolTipText("Execute");
        itemRun.setEnabled(false);
        super.addToolItems();
    }
    
    public void scheduleAt(LocalDateTime runAt) {
        timeSelector.setDateTime(runAt);
    }
}
