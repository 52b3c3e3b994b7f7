/*
 * Fills its parent with a dashed rounded frame whose centred content is a wrapped "Connecting..."
 * label above an indeterminate progress bar.
 */
package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

final class ConnectingPanel extends Composite {

	public ConnectingPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(t3.utils.widgets.LayoutBuilder.fillDefaults().create());

		RoundedFramePanel myFramedPanel = new RoundedFramePanel(this);
		// The children are created in the frame's inner content composite rather than in this
		// panel, so they pick up the frame's centred layout.
		myFramedPanel.populate(parentForChildren -> {
			Label connectingLabel = new Label(parentForChildren, SWT.WRAP);
			connectingLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
			connectingLabel.setAlignment(SWT.CENTER);
			connectingLabel.setText("Connecting...");
			ProgressBar progressBar = new ProgressBar(parentForChildren, SWT.INDETERMINATE);
			progressBar.setLayoutData(t3.utils.widgets.LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		});
	}
}
