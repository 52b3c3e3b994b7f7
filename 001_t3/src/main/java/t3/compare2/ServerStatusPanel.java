/*
 * Panel for one side of a comparison: inside a rounded frame it stacks a hidden failure message, a
 * prompt naming the side, a "Connect to server" button and a spacer. The side's description fills
 * both messages, the comparison tab's focus listener watches the button, and setFailureVisible
 * toggles the failure text. Colour changes reach the frame and labels but not the button.
 */
package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

final class ServerStatusPanel extends Composite {

    final ComparisonTab tab;

    private RoundedFramePanel frame;

    private Label failureLabel;

    private Label selectLabel;

    /**
     * Left package-visible, unlike the labels, so code in this package can reach the button.
     */
    Button connectButton;

    private Label spacerLabel;

    ServerStatusPanel(ComparisonTab tab, Composite parent, ServerSide type) {
        super(parent, SWT.NONE);
        this.tab = tab;
        setLayout(t3.utils.widgets.LayoutBuilder.fillDefaults().create());

        frame = new RoundedFramePanel(this);
        frame.populate(parentForChildren -> {
            failureLabel = new Label(parentForChildren, SWT.WRAP);
            failureLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
            failureLabel.setAlignment(SWT.CENTER);
            failureLabel.setText(failureMessage(type));
            // Hidden until setFailureVisible(true) is called.
            failureLabel.setVisible(false);
            
            selectLabel = new Label(parentForChildren, SWT.WRAP);
            selectLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
            selectLabel.setAlignment(SWT.CENTER);
            selectLabel.setText(selectServerMessage(type));
            connectButton = new Button(parentForChildren, SWT.FLAT);
            connectButton.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
            connectButton.setText("Connect to server");
            connectButton.addFocusListener(tab.focusListener);
            // Empty label that adds one more row below the button.
            spacerLabel = new Label(parentForChildren, SWT.NONE);

        });
    }

    public void setFailureVisible(boolean visible) {
        failureLabel.setVisible(visible);
    }

    private String selectServerMessage(ServerSide type) {
        // The side's description is placed between fixed words, and the same is done for the
        // failure text.
        return "Please select " + type.description + " server for the comparison";
    }

    private String failureMessage(ServerSide type) {
        return "Failed to connect to " + type.description + " server";
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        frame.setBackground(color);
        // The button is left out and keeps its own colours.
        failureLabel.setBackground(color);
        selectLabel.setBackground(color);
        spacerLabel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        frame.setForeground(color);
        failureLabel.setForeground(color);
        selectLabel.setForeground(color);
        spacerLabel.setForeground(color);
    }
}
