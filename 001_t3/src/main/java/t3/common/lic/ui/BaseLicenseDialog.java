/*
 * Base for short informational license dialogs: an application-modal, resizable shell with a
 * caller-given title and a single focused OK button. Subclasses build the body in createControl,
 * using addSpacer and addLink. The title and the parent's icons are applied when the dialog area
 * is built, just before createControl is called.
 */
package t3.common.lic.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public abstract class BaseLicenseDialog extends BaseDialog {

  private final String title2;

  public BaseLicenseDialog(final Shell parentShell, final String title) {
    super(parentShell, false);
    setBlockOnOpen(true);
    // Application modal, with a close box, a title bar and resizing; this style is set in the
    // constructor, before the shell exists.
    setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    title2 = title;
  }

  @Override
  public void create() {
    // As in the about dialog: center once the shell exists, then fix the packed size as the
    // minimum.
    super.create();
    centerOnParent();
    getShell().setMinimumSize(getShell().getSize());
  }

  @Override
  protected Control createDialogArea(final Composite parent) {

    Shell parentShell = this.getParentShell();
    if (null != parentShell) {
      // Reuses the parent shell's icons when it has any.
      Image[] images = parentShell.getImages();
      if (null != images) {
        this.getShell().setImages(images);
      }
    }
    this.getShell().setText(title2);

    Composite composite = (Composite)super.createDialogArea(parent);
    return createControl(composite);
  }

  protected Point getInitialSize() {
    // Unscaled 500x300, unlike the scaled size in AboutDialogs.
    return new Point(500, 300);
  }

  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    // OK is the default button and takes focus, so Enter closes the dialog.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setFocus();
  }

  /**
   * Builds the body inside the composite from super.createDialogArea; the returned control becomes
   * the dialog area.
   */
  protected abstract Control createControl(final Composite parent);

  /**
   * An invisible 1-pixel-wide composite that adds the given vertical gap.
   */
  protected final void addSpacer(final Composite parent, int height) {
    Composite spacer = new Composite(parent, SWT.NONE);
    spacer.setLayoutData(LayoutDataBuilder.newBuilder().size(1, height).build());
  }

  /**
   * The link wraps, grabs horizontal space and gets SwtHelper's link listener; the text may hold
   * anchors from Feature2.formatHtmlLink.
   */
  protected final Link addLink(final Composite parent, final String text) {
    Link h = new Link(parent, SWT.WRAP);
    h.setLayoutData(LayoutDataBuilder.newBasicBuilder().grab(true, false).build());
    h.setText(text);
    SwtHelper.addLinkListener(h);
    return h;
  }
}
