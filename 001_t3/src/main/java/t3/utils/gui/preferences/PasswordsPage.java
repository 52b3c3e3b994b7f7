/*
 * Shows how stored connection passwords are encrypted and lets the user switch between the default
 * key store and a private key store protected by a master password. createControl builds the
 * labels and buttons, and refresh fills in the text and calls updateState, so refresh needs
 * createControl to have run first. The two buttons route through listener classes back into
 * changeMasterPassword and switchToDefaultKeyStore, and both of those end in migrateKeyStore.
 * migrateKeyStore moves stored credentials from the old key store to the new one, activates the
 * new store, saves the properties and redraws the page.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.storage.ConnectionStore;
import t3.utils.connman.storage.LegacyConnectionStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.keystore.KeyStoreType;
import t3.utils.keystore.NewPasswordDialog;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class PasswordsPage implements PreferencePage {
    protected Label descriptionLabel;
    protected Label encryptionStatusLabel;
    protected Button changePasswordButton;
    protected Button switchKeyStoreButton;
    /**
     * The root composite; its shell parents every dialog this page opens, and it is laid out again
     * after each state change.
     */
    protected Composite panel;

    @Override
    public Composite createControl(Composite parent) {
        this.panel = new Composite(parent, SWT.NONE);
        this.panel.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).create());

        // SWT.WRAP combined with horizontal grab lets the long description wrap to the page width.
        this.descriptionLabel = new Label(this.panel, SWT.WRAP);
        this.descriptionLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        Composite encRow = new Composite(this.panel, SWT.BORDER);
        encRow.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).indent(0, 20).create());
        encRow.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).margins(5, 5).numColumns(2).create());

        Label encPrefixLabel = new Label(encRow, SWT.NONE);
        encPrefixLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        encPrefixLabel.setText("Active encryption: ");

        this.encryptionStatusLabel = new Label(encRow, SWT.NONE);
        this.encryptionStatusLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        // The bold font copies the name and height of the first font data entry. If the label
        // reports no entries, both labels keep their default font.
        FontData[] fontData = encPrefixLabel.getFont().getFontData();
        if (fontData.length > 0) {
            // The font is created here, so it is disposed together with the
            // prefix label, not by either label that uses it.
            final Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            encPrefixLabel.setFont(boldFont);
            this.encryptionStatusLabel.setFont(boldFont);
            encPrefixLabel.addDisposeListener((DisposeEvent e) -> boldFont.dispose());
        }

        Composite buttonRow = new Composite(encRow, SWT.NONE);
        buttonRow.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).create());
        buttonRow.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).align(SWT.RIGHT, SWT.CENTER).grab(true, false).create());

        this.changePasswordButton = new Button(buttonRow, SWT.PUSH);
        this.changePasswordButton.setText("Change master password");
        // Hidden until updateState finds a non-default key store active, since only then is there
        // a master password to change.
        this.changePasswordButton.setVisible(false);
        this.changePasswordButton.addSelectionListener(new ChangePasswordListener(this));

        this.switchKeyStoreButton = new Button(buttonRow, SWT.PUSH);
        this.switchKeyStoreButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).create());
        // One button serves both directions. Its listener checks the active key store at click
        // time, and updateState keeps the button text in line with that check.
        this.switchKeyStoreButton.addSelectionListener(new SwitchKeyStoreListener(this));

        return this.panel;
    }

    @Override
    public ApplyResult performOk() {
        // Key store changes are applied and saved directly by the buttons, so there is nothing to
        // commit on OK, and null reports no problem.
        return null;
    }

    @Override
    public void refresh() {
        this.descriptionLabel.setText(
            "For your convenience, you can store connection passwords in Studio 3T's connection manager. Studio 3T will encrypt all passwords before storing them.\n\n" +
            "There are two options for Studio 3T to encrypt your passwords:\n\n" +
            "- Studio 3T's default password encryption\n" +
            "- Use of a cryptographic key store with a master password\n\n" +
            "The use of a cryptographic key store adds extra security. The key store will be protected by a master password that you will be prompted to enter each time Studio 3T launches."
        );
        this.updateState();
    }

    private void updateState() {
        // The status text, the switch button label and the password button's visibility all follow
        // the key store type in the properties; any type other than the default counts as a
        // private store.
        if (AppProperties.getInstance().getKeyStore() == KeyStoreType.DefaultKeyStore) {
            this.encryptionStatusLabel.setText("Studio 3T's default password encryption");
            this.switchKeyStoreButton.setText("Switch to cryptographic key store");
            this.changePasswordButton.setVisible(false);
        } else {
            this.encryptionStatusLabel.setText("Cryptographic key store");
            this.switchKeyStoreButton.setText("Switch to default password encryption");
            this.changePasswordButton.setVisible(true);
        }
        // All descendants are laid out again because the new label text and the changed button
        // visibility alter widget sizes.
        this.panel.layout(true, true);
    }

    final void changeMasterPassword() {
        // Cancelling the password dialog leaves everything unchanged.
        NewPasswordDialog masterPasswordDialog = new NewPasswordDialog(this.panel.getShell(), "Master Password", "Set");
        if (masterPasswordDialog.open() == Window.OK) {
            // Captured before the new store is created, so migration reads credentials from the
            // store that is still in use.
            SslSettingsChange currentKeyStore = SslSettingsChange.getCurrent();
            ConnectionStore store = new ConnectionStore(false);
            LegacyConnectionStore legacyStore = new LegacyConnectionStore();
            // Continues when neither store reports legacy files, or when there are some and the
            // user confirms their deletion. If the user declines, it stops here without creating a
            // key store.
            if (!((store.hasLegacyFiles() || legacyStore.hasLegacyFiles()) && !MessageDialogs.showConfirmWithLabel(this.panel.getShell(), "Switch to Cryptographic Key Store", "Please note that to secure your passwords, Studio 3T will delete all old connection files when you switch to the new cryptographic key store. All saved connections will remain in the Connection Manager. However, once you have switched to the new cryptographic key store and downgrade to an older Studio 3T version that does not support this feature, Studio 3T will lose all of your connections.", "Switch"))) {
                SslSettingsChange newKeyStore;
                try {
                    // If creating the store fails, the cause is shown and the method returns
                    // before any migration, so the old store stays active.
                    newKeyStore = SslSettingsChange.create(masterPasswordDialog.getPassword());
                } catch (Exception e) {
                    MessageDialogs.showErrorWithCause(this.panel.getShell(), "Master Password", "Failed to create key store with new master password.", e);
                    return;
                }

                this.migrateKeyStore(currentKeyStore, newKeyStore);
            }
        }
    }

    final void switchToDefaultKeyStore() {
        // Nothing changes unless the user confirms.
        if (MessageDialogs.showConfirmWithLabel(this.panel.getShell(), "Switch to Default Key Store", "Please confirm whether you want to switch from your private cryptographic key store to Studio 3T's default key store. No master password will be required when starting Studio 3T.", "Switch")) {
            SslSettingsChange currentKeyStore = SslSettingsChange.getCurrent();
            SslSettingsChange newKeyStore = SslSettingsChange.getDefault();
            this.migrateKeyStore(currentKeyStore, newKeyStore);
            // Runs only after migrateKeyStore has moved everything off the private store and saved
            // the properties.
            SslSettingsChange.clearSession();
        }
    }

    /**
     * Order matters here. Both connection stores migrate from old to new first. Then the new store
     * is activated and recorded, the proxy credentials and SSH connection info are migrated, and
     * the properties are saved. Legacy files are deleted only when the target is the private
     * store, and only after that save, as the warning in changeMasterPassword describes.
     */
    private void migrateKeyStore(SslSettingsChange oldKeyStore, SslSettingsChange newKeyStore) {
        ConnectionStore store = new ConnectionStore(this.panel.getShell(), false);
        LegacyConnectionStore legacyStore = new LegacyConnectionStore(this.panel.getShell());
        store.migrateKeyStore(oldKeyStore, newKeyStore);
        legacyStore.migrateKeyStore(oldKeyStore, newKeyStore);
        SslSettingsChange.activate(newKeyStore);
        AppProperties.getInstance().setKeyStore(newKeyStore.getKeyStore());
        AppProperties.getInstance().getProxyConfigForLicenseManager().mergeCredentials(oldKeyStore, newKeyStore);
        AppProperties.getInstance().getServer3tSshConnectionInfo().migrateKeyStore(oldKeyStore, newKeyStore);
        AppProperties.getInstance().save();
        if (newKeyStore.getKeyStore() == KeyStoreType.PrivateKeyStore) {
            store.deleteLegacyFiles();
            legacyStore.deleteLegacyFiles();
        }

        this.updateState();
    }
}
