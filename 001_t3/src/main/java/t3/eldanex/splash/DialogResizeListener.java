package t3.eldanex.splash;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DialogResizeListener implements Listener {

	final WhatsNewDialog dialog;

	DialogResizeListener(WhatsNewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleEvent(Event e) {

		// Resize the image view to the new shell size
		dialog.content.getImageView().resize(dialog.shell.getSize());
		dialog.content.layout();

	}

}
