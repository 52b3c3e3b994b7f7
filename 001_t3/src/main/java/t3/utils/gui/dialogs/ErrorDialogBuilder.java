package t3.utils.gui.dialogs;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Options for CopyableMessageDialog. The defaults give an error icon, a single OK button, a copy button
 * and no separate window title.
 */
public class ErrorDialogBuilder {
	public Severity severity = Severity.ERROR;
	public String[] buttonLabels = {IDialogConstants.OK_LABEL};
	public boolean defaultFirst = true;
	public String title = null;
	public boolean showCopyButton = true;

	public ErrorDialogBuilder withSeverity(Severity severity) {
		this.severity = severity;
		return this;
	}

	/**
	 * Taking first separately guarantees at least one button label.
	 */
	public ErrorDialogBuilder withButtons(String first, String... rest) {
		this.buttonLabels = Stream.concat(Stream.of(first), Stream.of(rest)).toArray(String[]::new);
		return this;
	}

	public ErrorDialogBuilder withDefaultFirst(boolean defaultFirst) {
		this.defaultFirst = defaultFirst;
		return this;
	}

	public ErrorDialogBuilder withTitle(String title) {
		this.title = title;
		return this;
	}

	public ErrorDialogBuilder withCopyButton(boolean showCopyButton) {
		this.showCopyButton = showCopyButton;
		return this;
	}
}
