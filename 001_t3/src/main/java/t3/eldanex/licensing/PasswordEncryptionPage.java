/*
 * Offers two radio buttons, default encryption or a password-protected key store, plus a password
 * panel, and writes the chosen mode into SetupState. Each button's listener sets the other button
 * to the opposite state. Typing in either password box switches to the key store, and every change
 * calls pageHost.pageChanged. selectedEncryption turns the widget state into a KeyStoreType. It
 * yields null while the key store is picked but the password is empty or not confirmed. readFrom
 * does nothing, so loading never changes the widgets.
 */
package t3.eldanex.licensing;

import java.io.Serializable;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.keystore.KeyStoreType;
import t3.utils.keystore.PasswordEntryPanel;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Wizard page that let's the user decide what encryption they want to use –
 * the default one or a passworded keystore.
 */
public class PasswordEncryptionPage implements WizardPage2 {

  private final ImportState wizard;
  /**
   * Package-visible so the button listeners can notify the host after toggling.
   */
  final PageHost pageHost;

  protected Button keyStoreButton;
  protected Button defaultEncryptionButton;
  protected PasswordEntryPanel passwordFields;

  public PasswordEncryptionPage(final ImportState wizard, final Composite parent, final PageHost pageHost) {
    this.wizard = wizard;
    this.pageHost = pageHost;
    createControl(parent);
  }

  @Override
  public String getTitle() {
    return "Set Up Password Encryption";
  }

  public void readFrom(final SetupState data) {}

  public void writeTo(final SetupState data) {
    data.encryptionMode = selectedEncryption();
    // The password is stored only in key store mode. With default encryption or a null mode,
    // data.password keeps whatever it already held.
    if (data.encryptionMode == KeyStoreType.PrivateKeyStore) {
      data.password = passwordFields.passwordText.getTextChars();
    }
  }

  private void createControl(final Composite parent) {
    final Composite container = new Composite(parent, SWT.NONE);
    container.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    container.setLayout(LayoutBuilder.create().columns(1).build());

    // Explanations
    final Label storePasswordLabel = new Label(container, SWT.WRAP);
    storePasswordLabel.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
    storePasswordLabel.setText(
      "For your convenience, you can store connection passwords in Studio 3T's Connection Manager. "
      + "Studio 3T will encrypt all passwords before storing them.");

    final Label questionLabel = new Label(container, SWT.WRAP);
    questionLabel.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).offset(0, 20).build());
    questionLabel.setText(
      "Please choose how you would like Studio 3T to encrypt your passwords:");

    // Radio buttons
    // Default encryption
    defaultEncryptionButton = new Button(container, SWT.RADIO);
    defaultEncryptionButton.setLayoutData(LayoutDataBuilder.create().offset(0, 20).build());
    // The label reads "Continue to use" when the import state reports legacy connections or legacy
    // files, and "Use" otherwise.
    defaultEncryptionButton.setText(
      ((wizard.hasLegacyConnections || wizard.hasLegacyFiles) ? "Continue to use" : "Use")
      + " Studio 3T's default password encryption");
    // Default encryption starts selected, so a user who changes nothing gets DefaultKeyStore.
    defaultEncryptionButton.setSelection(true);
    defaultEncryptionButton.addSelectionListener(new DefaultEncryptionListener(this));

    // Key store
    keyStoreButton = new Button(container, SWT.RADIO);
    keyStoreButton.setLayoutData(LayoutDataBuilder.create().offset(0, 10).build());
    keyStoreButton.setText("Use cryptographic key store");
    keyStoreButton.setSelection(false);
    keyStoreButton.addSelectionListener(new KeyStoreListener(this));

    // More explanation
    final Label keyStoreLabel = new Label(container, SWT.WRAP);
    keyStoreLabel.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).offset(30, 10).build());
    keyStoreLabel.setText(
      "The use of a cryptographic key store adds extra security. The key store will be protected by a "
      + "master password that you will be prompted to enter each time Studio 3T launches.\n\n"
      + "IMPORTANT:\n"
      + "To secure your passwords, Studio 3T will delete all old connection files when you switch to the new "
      + "cryptographic key store. All saved connections will remain in the Connection Manager. However, once "
      + "you have switched to the new cryptographic key store and downgrade to an older Studio 3T version that "
      + "does not support this feature, Studio 3T will lose all of your connections.");

    // And the password fields
    passwordFields = new PasswordEntryPanel(container);
    passwordFields.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).offset(30, 10).build());

    // Typing a password implies the key store, so the radios switch here. Both buttons are set
    // explicitly because calling setSelection on one SWT radio does not clear the other.
    passwordFields.passwordText.addModifyListener(e -> {
      if (!keyStoreButton.getSelection()) {
        keyStoreButton.setSelection(true);
        defaultEncryptionButton.setSelection(false);
      }
      pageHost.pageChanged();
    });

    // Mirrors the password box, so editing only the confirmation also selects the key store.
    passwordFields.confirmText.addModifyListener(e -> {
      if (!keyStoreButton.getSelection()) {
        keyStoreButton.setSelection(true);
        defaultEncryptionButton.setSelection(false);
      }
      pageHost.pageChanged();
    });
  }


  /**
   * Examples: default selected gives DefaultKeyStore. Key store with "abc" in both boxes gives
   * PrivateKeyStore. Key store with "abc" and "abd" gives null, as does an empty password or
   * neither button selected.
   */
  private KeyStoreType selectedEncryption() {
    if (defaultEncryptionButton.getSelection()) {
      return KeyStoreType.DefaultKeyStore;
    } else {
      if (keyStoreButton.getSelection()) {
        if (passwordFields.passwordText.getText().isEmpty()) {
          return null;
        } else if (Objects.equals(passwordFields.passwordText.getText(), passwordFields.confirmText.getText())) {
          return KeyStoreType.PrivateKeyStore;
        }
      }
    }
    return null;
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
