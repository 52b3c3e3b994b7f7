package app.utils.docsview;

import java.util.function.Function;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Ends a successful update from the update dialog: the view is refreshed and the message with
 * the number of updated documents is shown.
 */
class UpdateCallbackListener implements Function<String, Void> {
	final DocsViewPanel owner;

	UpdateCallbackListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(String message) {
		// The dialog may answer after the panel has closed; then nothing is refreshed or shown.
		if (owner.isDisposed()) {
			return null;
		}
		owner.finishOperation();
		owner.perform();
		MessageDialogs.showInformation(owner.getShell(), "Update Documents", message);
		return null;
	}
}
