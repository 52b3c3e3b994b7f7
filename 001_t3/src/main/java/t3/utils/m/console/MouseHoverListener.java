/*
 * Looks up the word under the mouse in the editor's extra data and shows the value in a tool popup
 * next to the pointer. When the word has no entry, the popup is hidden.
 */
package t3.utils.m.console;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtHelper;

/**
 * Shows the editor's extra data for the word under the mouse in a small popup; words without an
 * entry show nothing.
 */
class MouseHoverListener extends MouseTrackAdapter {
	final ConsoleModel console;

	MouseHoverListener(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		if (console.getExtraData() == null) {
			return;
		}

		StyledText text = console.textWidget;
		int offset = text.getOffsetAtPoint(new Point(e.x, e.y));

		// A negative offset means the pointer is not over text; the popup is then left as it is.
		if (offset < 0) {
			return;
		}

		Object info = console.getExtraData().get(wordAt(text.getText(), offset));

		if (info == null) {
			console.hidePopup();
			return;
		}

		// The popup is built once with a single label and then reused, which is why its first
		// child is cast to Label below.
		if (SwtHelper.isWidgetNullOrDisposed(console.popupShell)) {
			console.popupShell = new Shell(text.getShell(), SWT.TOOL | SWT.ON_TOP);
			console.popupShell.setLayout(new FillLayout());
			new Label(console.popupShell, SWT.NONE);
		}

		Label label = (Label) console.popupShell.getChildren()[0];

		label.setText(String.valueOf(info));
		console.popupShell.pack();
		// Placed 10 pixels right of and 16 pixels below the pointer, converted from widget to
		// screen coordinates.
		console.popupShell.setLocation(text.toDisplay(e.x + 10, e.y + 16));
		console.popupShell.setVisible(true);
	}

	// The identifier around the offset, e.g. "name" for any offset inside "a.name(".
	private static String wordAt(String content, int offset) {
		int start = offset;
		int end = offset;

		// On a non-identifier character the scan still takes the word ending just before it, so "a
		// b" at the space gives "a"; between two non-identifier characters the result is empty.
		while (start > 0 && Character.isJavaIdentifierPart(content.charAt(start - 1))) {
			start--;
		}

		while (end < content.length() && Character.isJavaIdentifierPart(content.charAt(end))) {
			end++;
		}

		return content.substring(start, end);
	}
}
