/*
 * Tool bar panel with a centred info icon and a message in its content area, and a single run
 * button in its tool bar. The run button's listener reads onRun from the panel at click time, so
 * the callback passed to the constructor is used even though it is stored after the superclass
 * constructor returns. setMessage replaces the text and lays the panel out again. setBackground
 * pushes one colour to every label so the content appears as one surface.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ToolbarPanel;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class ResultStatusPanel extends ToolbarPanel {
    /**
     * Callback for the run button. It may be null, in which case a click does nothing.
     */
    protected Runnable onRun;
    protected Label messageLabel;
    protected Label iconLabel;
    protected Label leftSpacer;
    protected Label rightSpacer;
    protected ToolItem runItem;

    public ResultStatusPanel(Composite parent, Runnable onRun) {
        super(parent, true);
        this.onRun = onRun;
    }

    @Override
    protected void initContent() {
        // Content area layout (spacer, icon, message, spacer in one column)
        contentArea.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(1)
                .build());

        // Left spacer
        leftSpacer = new Label(contentArea, SWT.NONE);
        // The single column stacks the labels vertically. The spacers above and below grab the
        // spare height, which keeps the icon and message vertically centred.
        leftSpacer.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        iconLabel = new Label(contentArea, SWT.NONE);
        iconLabel.setImage(IconRegistry.getIcon(IconKey.Info));
        iconLabel.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        iconLabel.setAlignment(SWT.CENTER);

        // Message text, center aligned
        messageLabel = new Label(contentArea, SWT.WRAP);
        // The label is created with SWT.WRAP so long messages can wrap onto several lines.
        messageLabel.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build());
        messageLabel.setAlignment(SWT.CENTER);

        // Right spacer
        rightSpacer = new Label(contentArea, SWT.NONE);
        rightSpacer.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // Add borders
        toolBarArea.addPaintListener(e -> {
            // The tool bar gets only two of the border sides, while the content area gets all
            // four. The flags follow the parameter order of drawControlBorder.
            SwtHelper.drawControlBorder(e.gc, toolBarArea,
                    Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true);
        });

        contentArea.addPaintListener(e -> {
            SwtHelper.drawControlBorder(e.gc, contentArea,
                    Display.getDefault().getSystemColor(SWT.COLOR_GRAY), true, true, true, true);
        });
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
        // Laying out with both flags set makes the wrapped label be measured again for the new
        // text.
        messageLabel.getParent().layout(true, true);
    }

    @Override
    protected void addToolItems() {
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(IconRegistry.getIcon(IconKey.Run));
        runItem.setToolTipText("Execute");
        // The listener holds the panel and runs its onRun at click time.
        runItem.addSelectionListener(new RunButtonListener(this));
    }

    @Override
    public void setBackground(Color color) {
        // This relies on initContent having created the labels; if called before that, it fails on
        // a null field.
        super.setBackground(color);
        messageLabel.setBackground(color);
        iconLabel.setBackground(color);
        leftSpacer.setBackground(color);
        rightSpacer.setBackground(color);
    }
}
