/*
 * Pairs each message level with a dialog type id and a system icon id; getImage fetches that icon
 * from the shell's display.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public enum Severity {
	ERROR(SWT.ICON_ERROR, SWT.ICON_ERROR), WARNING(MessageDialog.WARNING, SWT.ICON_WARNING), INFORMATION(SWT.ICON_INFORMATION, SWT.ICON_INFORMATION);
	public final int id;
	public final int imageID;

	Severity(int id, int imageID) {
		this.id = id;
		this.imageID = imageID;
	}

	Image getImage(Shell parentShell) {
		return parentShell.getDisplay().getSystemImage(this.imageID);
	}
}
