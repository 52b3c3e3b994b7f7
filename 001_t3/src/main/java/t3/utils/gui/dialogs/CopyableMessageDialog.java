package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A configurable error message with a copy button.
 *
 */
public class CopyableMessageDialog extends BaseDialog {
	/**
	 * The ID of the button used for copying to clipboard.
	 */
	private static final int COPY_BUTTON_ID = -1024;

	protected Image image;

	public static ErrorDialogBuilder newBuilder() {
		return new ErrorDialogBuilder();
	}

	/**
	 * Shows a configurable error message.
	 * @param title The header of the dialog, also its title unless the builder sets one.
	 * @return The ID of the clicked button.
	 */
	public static int showDialog(Shell shell, String title, String message, ErrorDialogBuilder builder) {
		final CopyableMessageDialog dialog = new CopyableMessageDialog(shell, title, message, builder);
		return dialog.open();
	}

	/**
	 * titleLabel and messageText are created in createDialogArea and filled in afterCreate, which
	 * needs them to exist.
	 */
	protected Label titleLabel;

	protected Text messageText;

	private final Severity severity;

	private String headerText;

	/**
	 * Never null, and this is also the text the copy button puts on the clipboard.
	 */
	private String message;

	private String[] buttonLabels;

	private boolean defaultFirst = true;

	private boolean showCopyButton = true;

	public CopyableMessageDialog(Shell parentShell, String title, String message, ErrorDialogBuilder builder) {
		super(parentShell);
		this.setBlockOnOpen(true);
		// The dialog is application-modal and resizable. setBlockOnOpen(true) makes open() return
		// only after the dialog closes.
		this.setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.TITLE | SWT.APPLICATION_MODAL);
		// A builder title overrides only the window title. The header label always uses the title
		// argument, and null becomes "".
		this.setTitle(Strings.nullToEmpty(builder.title != null ? builder.title : title));
		this.severity = builder.severity;
		this.headerText = Strings.nullToEmpty(title);
		this.message = Strings.nullToEmpty(message);
		// builder.severity must be set, because a null severity fails here.
		this.image = this.severity.getImage(parentShell);
		this.defaultFirst = builder.defaultFirst;
		this.showCopyButton = builder.showCopyButton;
		// The labels are cloned so that later changes to the builder's array leave this dialog's
		// buttons unchanged.
		this.buttonLabels = builder.buttonLabels.clone();
	}




	/**
	 * Width is 100 plus 5 per character of the longest line, limited to 100..600. Height is 15 per
	 * line plus 60, limited to 100..300. For example, 3 lines with the longest at 40 characters
	 * give 300 x 105. A message of only line breaks splits to no lines and counts as length 0.
	 */
	protected Point preferredSize() {
		// split drops trailing empty strings, and a \r before \n counts toward the line length. An
		// empty message gives one line of length 0, so the size is 100 x 100.
		String[] lines = this.message.split("\\n");
		int maxLen = Stream.of(lines).map(String::length).max(Integer::compareTo).orElse(0);
		int prefWidth = clamp(100, 100 + maxLen * 5, 600);
		int prefHeight = clamp(100, lines.length * 15 + 60, 300);
		return new Point(prefWidth, prefHeight);
	}

	@Override
	protected void afterCreate() {
		// The texts are set only after the widgets exist. The relayout then lets the header label
		// size itself to the title.
		super.afterCreate();
		// Set title and message, and layout.
		this.titleLabel.setText(this.headerText);
		this.messageText.setText(this.message);
		this.titleLabel.getParent().layout(true, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(LayoutDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create());
		// The two columns hold the image and the header. The message below spans both.
		area.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).create());

		// Image.
		Label imageLabel = new Label(area, SWT.NONE);
		imageLabel.setImage(this.image);
		imageLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).create());

		// Title.
		this.titleLabel = new Label(area, SWT.NONE);
		this.titleLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).create());

		// Message.
		this.messageText = new Text(area, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
		// The message spans both columns below the image and the header.
		this.messageText.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).hint(this.preferredSize()).span(2, 1).create());

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (this.showCopyButton) {
			// COPY_BUTTON_ID is negative, so it cannot clash with label button IDs 0..n-1.
			this.createButton(parent, COPY_BUTTON_ID, "Copy to clipboard", false);
			addSpacerColumn(parent);
		}
		// The answer buttons come after the copy button and spacer, so they sit at the end of the
		// bar.
		this.addButtons(parent, this.buttonLabels);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Copy leaves the dialog open. Every other button ID becomes the return code.
		if (buttonId == COPY_BUTTON_ID) {
			this.copyMessageToClipboard();
		}
		else {
			this.setReturnCode(buttonId);
			this.close();
		}
	}

	/**
	 * Puts the current message into the system clipboard.
	 */
	private void copyMessageToClipboard() {
		Clipboard clipboard = null;
		try {
			// The clipboard holds native resources. The finally block disposes it even when
			// setContents throws.
			clipboard = new Clipboard(this.getShell().getDisplay());
			TextTransfer transfer = TextTransfer.getInstance();
			clipboard.setContents(new String[]{this.message}, new Transfer[]{transfer});
		}
		catch (Throwable e) {
			// On failure the user sees the error and the log gets a warning, and the confirmation
			// is skipped.
			MessageDialogs.showErrorWithCause(this.getShell(), "Error", "Failed to copy message to clipboard.", e);
			Logger.warn(e);
			return;
		}
		finally { // Always dispose the clipboard.
			if (clipboard != null) {
				clipboard.dispose();
			}
		}
		// This is reached only on success, because the catch block returns.
		MessageDialog.openInformation(this.getShell(), "Copy Message", "The message was copied to the clipboard.");
	}

	/**
	 * Trim to the closer end of the range.
	 */
	private int clamp(int minValue, int val, int maxValue) {
		// A value at or beyond a bound gives that bound. For example, clamp(100, 700, 600) gives
		// 600.
		if (val <= minValue) {
			return minValue;
		}
		else if (val >= maxValue) {
			return maxValue;
		}
		else {
			return val;
		}
	}

	/**
	 * Creates the buttons for this dialog's button bar. The ID of each button
	 * is the index of its label.
	 *
	 * @param buttonBar the parent composite
	 * @param labels The button labels.
	 */
	private void addButtons(Composite buttonBar, String[] labels) {
		final boolean isCocoa = Platform.isMac();
		// An empty label array gives no buttons, and on macOS defaultIndex is then -1 whatever
		// defaultFirst is.
		int length = labels.length;
		int defaultIndex = 0;
		// On macOS the last button is the default, or none if defaultFirst is false.
		if (isCocoa) {
			// On other platforms the first button is always the default, whatever defaultFirst is.
			defaultIndex = this.defaultFirst ? length - 1 : -1;
		}
		// Add the buttons to the button bar.
		if (isCocoa) {
			// On macOS the buttons are added in reverse order.
			for (int i = 0; i < length; i++) {
				// Only the creation order is reversed. IDs still equal label indices, so 3 labels
				// are created as IDs 2, 1, 0.
				int button = length - 1 - i;
				this.createButton(buttonBar, button, labels[button], defaultIndex == button);
			}
		}
		else {
			for (int i = 0; i < length; i++) {
				this.createButton(buttonBar, i, labels[i], defaultIndex == i);
			}
		}
		this.buttonLabels = labels;
	}
}
