/*
 * Area that switches between an indeterminate progress bar with a message and an empty idle area.
 * Both are stacked in one composite, so only one shows at a time. It starts idle, and showProgress
 * and hideProgress swap the visible area and lay it out again.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class ProgressPanel {
    private final Composite root;
    private final StackLayout stack;
    private final Composite progressArea;
    private final Composite idleArea;
    private final Label messageLabel;

    ProgressPanel(Composite parent) {
        root = new Composite(parent, SWT.NONE);
        root.setLayoutData(LayoutDataBuilder.create().build());
        // StackLayout shows only its topControl, so changing that field is how the panel switches
        // between the two states.
        stack = new StackLayout();
        root.setLayout(stack);

        progressArea = new Composite(root, SWT.NONE);
        progressArea.setLayout(LayoutBuilder.create().columns(2).build());
        var progressBar = new ProgressBar(progressArea, SWT.INDETERMINATE);
        progressBar.setLayoutData(LayoutDataBuilder.create().build());
        messageLabel = new Label(progressArea, SWT.NONE);
        messageLabel.setLayoutData(LayoutDataBuilder.create().build());

        idleArea = new Composite(root, SWT.NONE);
        idleArea.setLayout(LayoutBuilder.create().build());

        stack.topControl = idleArea;
    }

    void showProgress(String text) {
        messageLabel.setText(text);
        stack.topControl = progressArea;
        // Lays out the progress area again so the label is sized to the new text; root.layout then
        // applies the new top control.
        progressArea.layout();
        root.layout();
    }
    void hideProgress() {
        messageLabel.setText("");
        stack.topControl = idleArea;
        root.layout();
    }
}
