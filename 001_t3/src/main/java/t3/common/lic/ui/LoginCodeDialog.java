/*
 * Non-resizable dialog where the user pastes a login code. OK does not close the dialog right
 * away: it sends the code through AuthCodeHandler.requestCode and waits. On success the dialog
 * closes; on failure OK is re-enabled and a red error label appears. Cancel uses the default
 * handling.
 */
package t3.common.lic.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.auth.AuthCodeHandler;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class LoginCodeDialog extends BaseDialog {

  private final AuthCodeHandler loginService;
  /**
   * Created in createDialogArea; null until then.
   */
  private Text codeField =  null;
  private Label errorLabel = null;

  public LoginCodeDialog(Shell parentShell, final AuthCodeHandler loginService) {
    super(parentShell);
    this.loginService = loginService;
  }

  @Override
  protected boolean isResizable() {
    return false;
  }

  @Override
  protected void configureShell(final Shell shell) {
    super.configureShell(shell);
    shell.setText("Paste login code here");
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    final Composite container = (Composite)super.createDialogArea(parent);
    // One column, so the field and the error label stack vertically.
    container.setLayout(LayoutBuilder.newCompactBuilder()
        .columns(1)
        .equalWidth(false)
        .marginSize(5, 5)
        .spacing(5,5)
        .build());

    codeField = new Text(container, SWT.BORDER);
    codeField.setLayoutData(LayoutDataBuilder.newBuilder()
        .withPadding(4, 4)
        .grab(true, true)
        .size(200, SWT.DEFAULT)
        .build());

    // Built hidden and shown only when a request fails; the space for it is laid out from the
    // start.
    errorLabel = new Label(container, SWT.NONE);
    errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
    errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
    errorLabel.setVisible(false);

    return container;
  }

  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void buttonPressed(final int buttonId) {
    // OK is handled here instead of by super, so the dialog stays open while the request runs; an
    // empty or whitespace-only code is ignored.
    if (buttonId == IDialogConstants.OK_ID) {
      String code = codeField.getText().trim();
      if (code.isEmpty()) return;
      Button okButton = getButton(IDialogConstants.OK_ID);
      // Disabled until the request completes, so a second code cannot be sent while one is
      // pending; any earlier error is hidden.
      okButton.setEnabled(false);
      errorLabel.setVisible(false);
      // the request completes off the UI thread, so widget updates are posted back to the display
      loginService.requestCode(code).whenComplete((account, error) -> {
        if (error == null) {
          // Success closes the dialog on the display thread; the returned account is not used
          // here.
          SwtHelper.runAsyncOnDefaultDisplay(this::close);
        }
        else {
          SwtHelper.runAsyncOnDefaultDisplay(() -> {
            // The dialog may already be closed, for example by Cancel, before the request
            // completes, so disposed widgets are skipped.
            if (okButton.isDisposed() || errorLabel.isDisposed()) return;
            okButton.setEnabled(true);
            errorLabel.setVisible(true);
          });
        }
      });
    }
    else {
      // Cancel, and any other button, falls back to the default handling.
      super.buttonPressed(buttonId);
    }
  }

  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    // Fixes the initial size as the minimum.
    getShell().setMinimumSize(getShell().getSize());
  }
}
