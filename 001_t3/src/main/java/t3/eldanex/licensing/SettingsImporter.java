package t3.eldanex.licensing;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseManager2;
import t3.eldanex.actions.wizard.SetupWizard;
import t3.utils.AppLicense;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.ExceptionFormatter;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.TabType;
import app.utils.connman.ConnectionSources;
import t3.utils.connman.storage.ConnectionStore;
import t3.utils.connman.storage.CredentialStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.keystore.KeyStoreType;
import t3.utils.keystore.MasterPasswordDialog;
import t3.utils.keystore.SslSettingsChange;

/**
 * Runs the first-start setup wizard and applies the result: the legacy import, EULA acceptance,
 * key store mode, external connections and the default view.
 */
public class SettingsImporter
{
    private LicenseManager2 licenseChecker;
    private ImportState state;

    public SettingsImporter()
    {
        licenseChecker = new LicenseManager2();
        state = new ImportState(licenseChecker);
    }
    
    public boolean runWizard()
    {
        // Settings that accepted this version's EULA were set up at an earlier start: no wizard,
        // only the master password when the cryptographic key store is in use.
        if (state.hasCurrentSettings)
        {
            return openPrivateKeyStore();
        }
        SetupState initial = new SetupState(state);
        SetupWizard wizard = new SetupWizard("DataPilot: Let's get started!", state, SetupStep.START, initial);
        // A wizard that ends anywhere other than FINISH counts as cancelled. Newly created
        // settings are then removed, so the next start shows the wizard again.
        if (wizard.run() != SetupStep.FINISH)
        {
            discardNewSettings();
            return false;
        }
        SetupState config = (SetupState)wizard.getResult();
        return applyImport(config);
    }

    /**
     * The order matters: the legacy settings are copied and reloaded before the key store is
     * migrated, so the migration acts on the imported stores. If the migration fails, the EULA
     * acceptance, the key store setup and the view are skipped.
     */
    public boolean applyImport(SetupState config)
    {
        importSelectedEdition(config);
        
        if (!migrateKeyStores(config))
        {
            return false;
        }
        refreshSettings();

        configureKeyStore(config.encryptionMode);
        applyStore(config.view);
        return true;
    }
    
    /**
     * Opens the private key store with the master password, asking again after a wrong one.
     * Cancel ends the start; "I forgot my password" goes back to the default key store, whose key
     * can't read the passwords saved with the private one.
     */
    private boolean openPrivateKeyStore()
    {
        if (AppProperties.getInstance().getKeyStore() != KeyStoreType.PrivateKeyStore)
        {
            return true;
        }
        String error = null;
        while (true)
        {
            MasterPasswordDialog dialog = new MasterPasswordDialog(null);
            int code = dialog.openWithMessage(error);
            if (code == 17)
            {
                SslSettingsChange.ensureDefault();
                AppProperties.getInstance().setKeyStore(KeyStoreType.DefaultKeyStore);
                AppProperties.getInstance().save();
                SslSettingsChange.clearSession();
                return true;
            }
            if (code != Window.OK)
            {
                return false;
            }
            try
            {
                SslSettingsChange.install(SslSettingsChange.open(dialog.getPassword()));
                return true;
            }
            catch (Exception ex)
            {
                Logger.warn(ex, "Couldn't open the private key store");
                error = String.valueOf(ex.getMessage());
            }
            finally
            {
                Arrays.fill(dialog.getPassword(), ' ');
            }
        }
    }

    private void importSelectedEdition(SetupState state)
    {
        if (state.selectedEdition == null)
        {
            return;
        }
        copyLegacySettings(state.selectedEdition);
    }

    private void refreshSettings()
    {
        // Records EULA acceptance for the current version; ImportState.currentSettingsExist checks
        // exactly this.
        AppProperties.getInstance().addAcceptedEula(AppLicense.getAppMetadata().getVersion());
        AppProperties.getInstance().save();
    }

    private void copyLegacySettings(Edition edition)
    {
        // Set when the properties loaded without failure, so existing current settings are never
        // overwritten by the legacy copy.
        if (state.newSettingsMissing)
        {
            return;
        }

        Path newPath = AppPaths.getAppDirectory();
        Path oldPath = AppPaths.getLegacyAppDirectory(edition);

        if (newPath == null)
        {
            Logger.error("Can't copy legacy properties because new path is null");
            return;
        }

        if (oldPath == null)
        {
            Logger.error("Can't copy legacy properties because path doesn't exist for " + edition.toString());
            return;
        }

        try
        {
            FileUtils.copyDirectory(oldPath.toFile(), newPath.toFile());
        }
        catch(Throwable ex)
        {
            Logger.error(ex, "Couldn't copy over legacy settings");
        }
        finally
        {
            // Reloads even when the copy fails, so AppProperties always matches what is on disk.
            AppProperties.reloadInstance();
        }
    }
    
    private void discardNewSettings()
    {
        Path appDirectory = AppPaths.getAppDirectory();
        // Deletes the directory only when the properties failed to load; a directory that loaded
        // its settings is kept.
        if (!AppProperties.getInstance().isLoadFailed())
        {
            return;
        }
        if (appDirectory == null)
        {
            return;
        }
        FileUtils.deleteQuietly(appDirectory.toFile());
    }
    
    private void applyStore(TabType type)
    {
        if (type != null)
        {
            AppProperties.getInstance().setDefaultCollectionViewType(type);
            AppProperties.getInstance().save();
        }
    }
    
    private void configureKeyStore(KeyStoreType mode)
    {
        // Runs at most once, and never when legacy connections exist, so user connections are not
        // mixed with external ones.
        if (AppProperties.getInstance().isHasImportedExternalConnections()
           || state.hasLegacyConnections)
        {
            return;
        }
        // External connections are only imported into an empty store
        if (state.existingKeyStore == null
            || mode == KeyStoreType.DefaultKeyStore)
        {
            ConnectionStore store = new ConnectionStore(false);
            // Imports only into an empty store. Any existing connection skips the import and also
            // leaves the flag below unset.
            if (!store.loadConnections().isEmpty())
            {
                return;
            }
            store.editConnections(c -> ConnectionSources.getAllConnections().forEach(connection ->
            {
                // Adds the import date to each name, e.g. "prod" becomes "prod - imported on"
                // followed by today's date, so imported entries can be told apart.
                connection.setName(MessageFormat.format("{0} - imported on {1,date}",
                        connection.getName(), new Date()));
                c.put(connection.getId(), connection);
            }));
        }
        AppProperties.getInstance().setHasImportedExternalConnections(true);
        AppProperties.getInstance().save();
    }
    
    private boolean migrateKeyStores(SetupState setup)
    {
        // The return order decides the outcome: a mode already saved wins, then an existing
        // private key store file, and only then the wizard's choice.
        if (state.existingKeyStore != null)
        {
            // The preferences file already included a key store mode, use that
            return true;
        }
        if (state.hasPrivateKeyStore)
        {
            // Keystore file exists, enable the private key store
            AppProperties.getInstance().setKeyStore(KeyStoreType.PrivateKeyStore);
            AppProperties.getInstance().save();
            return true;
        }

        // Time to migrate the key stores
        if (setup.encryptionMode == KeyStoreType.PrivateKeyStore)
        {
            SslSettingsChange privateStore;
            // Create the PKCS
            try
            {
                privateStore = SslSettingsChange.createPrivate(setup.password);
            }
            catch (Exception ex)
            {
                Logger.error("Couldn't create PCKS", ex);
                MessageDialogs.showError(Display.getCurrent().getActiveShell(), "DataPilot - Private Cryptographic Key Store",
                        "DataPilot couldn't create a private cryptographic key store:\n\n" + ExceptionFormatter.format(ex));
                return false;
            }
            SslSettingsChange defaultStore = SslSettingsChange.getDefault();
            // The password is blanked once the private store exists; on the failure path above it
            // is left as it was.
            Arrays.fill(setup.password, ' ');

            // Convert the existing stores from the default key store to the private one
            ConnectionStore connStore = new ConnectionStore(false);
            // The connection and credential stores are each converted only when needed. Each is
            // saved right after its conversion, before the default store is disposed.
            if (connStore.needsConversion())
            {
                connStore.convert(defaultStore, privateStore);
                connStore.save();
            }
            CredentialStore credentialStore = new CredentialStore();
            if (credentialStore.needsConversion())
            {
                credentialStore.convert(defaultStore, privateStore);
                credentialStore.save();
            }

            defaultStore.dispose();
            // Installed only after both stores are converted, so nothing reads the stores with the
            // new key in between.
            SslSettingsChange.install(privateStore);
        }
        else
        {
            SslSettingsChange.ensureDefault();
        }

        // Remember in preferences which key store is in use
        AppProperties.getInstance().setKeyStore(setup.encryptionMode);
        AppProperties.getInstance().save();

        return true;
    }
}
