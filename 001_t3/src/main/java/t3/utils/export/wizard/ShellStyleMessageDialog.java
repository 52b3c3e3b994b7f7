/*
 * Message dialog that passes all of its arguments unchanged to MessageDialog and only alters the
 * shell style.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class ShellStyleMessageDialog extends MessageDialog {
    final ExportDialog dialog;
    ShellStyleMessageDialog(ExportDialog dialog, Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, int defaultIndex, String... dialogButtonLabels) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, defaultIndex, dialogButtonLabels);
        this.dialog = dialog;
    }

    @Override
    protected int getShellStyle() {
        // ORing keeps every inherited style bit and adds this one extra bit on top.
        return super.getShellStyle() | 0x10000000;
    }

}
