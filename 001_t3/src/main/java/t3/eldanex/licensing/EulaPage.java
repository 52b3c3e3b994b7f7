/*
 * Shows an agree radio button and a decline radio button and keeps SetupState.eulaAccepted in step
 * with them. Each button's listener calls setAccepted only when its own button becomes selected.
 * setAccepted then tells the page host, so the host can re-check the page. storeSettings and
 * loadSettings cast the shared state to SetupState and forward to writeTo and readFrom. Neither
 * button starts selected, so isAccepted stays false until the user agrees.
 */
package t3.eldanex.licensing;

import java.io.Serializable;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import app.utils.gui.ShellStyler;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Setup wizard page to display the EULA and to ask the user if they agree to it.
 */
public class EulaPage implements WizardPage2 {

  private final ImportState wizard;
  private final PageHost pageHost;

  Button agreeButton;
  Button declineButton;

  public EulaPage(ImportState wizard, Composite parent, PageHost pageHost) {
    this.wizard = wizard;
    this.pageHost = pageHost;
    createControl(parent);
  }

  @Override
  public String getTitle() {
    return "End User License Agreement";
  }

  public void readFrom(SetupState data) {
    setAccepted(data.eulaAccepted);
  }

  public void writeTo(SetupState data) {
    data.eulaAccepted = isAccepted();
  }

  /**
   * A page whose buttons were never built counts as not accepted.
   */
  public boolean isAccepted() {
    return (agreeButton != null) ? agreeButton.getSelection() : false;
  }

  public void setAccepted(boolean accepted) {
    // Returns without notifying the host when there are no buttons.
    if (agreeButton == null) {
      return;
    }
    // The getSelection checks skip re-selecting a button that is already selected, but
    // pageHost.pageChanged is still called in every case where the buttons exist.
    if (accepted) {
      if (!agreeButton.getSelection()) {
        agreeButton.setSelection(true);
      }
    } else {
      if (!declineButton.getSelection()) {
        declineButton.setSelection(true);
      }
    }
    pageHost.pageChanged();
  }

  private void createControl(Composite parent) {
    final Composite container = new Composite(parent, SWT.NONE);
    container.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    container.setLayout(LayoutBuilder.create().columns(1).build());
    ShellStyler.getInstance().apply(container);

    final Composite buttons = new Composite(container, SWT.NONE);
    buttons.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.FILL).grab(true, false).build());
    buttons.setLayout(RowLayoutFactory.fillDefaults().margins(10, 10).spacing(30).create());

    agreeButton = new Button(buttons, SWT.RADIO);
    agreeButton.setText("I agree");
    agreeButton.addSelectionListener(new EulaAgreeListener(this));

    declineButton = new Button(buttons, SWT.RADIO);
    declineButton.setText("I don't agree");
    declineButton.addSelectionListener(new EulaDeclineListener(this));
  }

  @Override
  public void storeSettings(Serializable data) {
    writeTo((SetupState)data);
  }

  @Override
  public void loadSettings(Serializable data) {
    readFrom((SetupState)data);
  }
}
