package t3.utils.export.tab;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.AppMessageDialog;

/**
 * Message dialog that sets its own shell style before opening
 */
class ExportTargetDialog extends AppMessageDialog {

	final ExportTab owner;

	ExportTargetDialog(ExportTab owner, Shell parentShell, String dialogTitle, Image dialogTitleImage, String message,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {

		super(parentShell, dialogTitle, dialogTitleImage, message, dialogImageType, dialogButtonLabels, defaultIndex);
		this.owner = owner;
	}

	@Override
	public int open() {

		// set property of shell
		setShellStyle(131104);

		return super.open();
	}
}
