/*
 * A two-column row with a label that takes all spare width and, to its right, a flat tool bar of
 * push buttons. setStatus replaces the text and lays the row out again; addAction appends a button
 * whose selection is passed on to a consumer.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A status text followed by buttons acting on it.
 */
public class StatusIndicator extends Composite {

    private final Label statusLabel;
    private final ToolBar toolBar;

    public StatusIndicator(Composite parent, int style) {
        super(parent, style);
        setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
    }

    public void setStatus(String status) {
        // Null becomes empty text because SWT's Label.setText rejects null.
        statusLabel.setText(status == null ? "" : status);
        // Passing true flushes cached sizes, so the label is measured with its new text and the
        // tool bar is placed after it again.
        layout(true);
    }

    /** Adds a button; the action gets the selection event. */
    public ToolItem addAction(String text, Consumer action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(new ConsumerSelectionListener(this, action));
        return item;
    }
}
