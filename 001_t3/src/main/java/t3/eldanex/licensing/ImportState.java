/*
 * Snapshot of what exists before setup, taken once in the constructor. It records whether this
 * version's EULA was accepted, how property loading went, which earlier editions left directories,
 * the stored key store mode, and whether a private key store and the legacy connection and
 * credential stores exist. Every field is final, so later changes on disk are not reflected here.
 */
package t3.eldanex.licensing;

import com.google.common.collect.ImmutableSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import t3.common.license.LicenseManager2;
import t3.utils.AppLicense;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.storage.ConnectionStore;
import t3.utils.connman.storage.CredentialStore;
import t3.utils.keystore.KeyStoreType;
import t3.utils.keystore.SslSettingsChange;

class ImportState
{
    public final boolean hasCurrentSettings;
    public final boolean newSettingsMissing;
    public final boolean hasMultipleEditions;
    public final Set<Edition> availableEditions;
    public final KeyStoreType existingKeyStore;
    /**
     * A field initializer, so it runs before the constructor body.
     */
    public final boolean hasPrivateKeyStore = SslSettingsChange.privateKeyStoreExists();
    public final boolean hasLegacyConnections;
    public final boolean hasLegacyFiles;

    public ImportState(LicenseManager2 licenseChecker)
    {
        hasCurrentSettings = currentSettingsExist();
        // Holds the negation of AppProperties.isLoadFailed().
        newSettingsMissing = hasNoNewSettings();
        hasMultipleEditions = hasMultipleEditionsInstalled();
        // Copied into an ImmutableSet, so the set that ImportSettingsPage reads can't be changed.
        availableEditions = ImmutableSet.copyOf(detectInstalledEditions());
        existingKeyStore = AppProperties.getInstance().getKeyStore();
        hasLegacyConnections = new ConnectionStore(false).exists2();
        hasLegacyFiles = new CredentialStore().exists2();
    }
    
    private static boolean currentSettingsExist()
    {
        return AppProperties.getInstance().hasAcceptedEula(
                AppLicense.getAppMetadata().getVersion());
    }

    private static boolean hasNoNewSettings()
    {
        return !AppProperties.getInstance().isLoadFailed();
    }
    
    /**
     * An edition counts only when its legacy path is non-null and is an existing directory; a
     * plain file at that path doesn't count.
     */
    private static Set<Edition> detectInstalledEditions()
    {
        Set<Edition> result = new HashSet<Edition>();
        Path folder = AppPaths.getLegacyAppDirectory(Edition.ENTERPRISE);
        Path pro = AppPaths.getLegacyAppDirectory(Edition.PRO);
        Path core = AppPaths.getLegacyAppDirectory(Edition.CORE);
        if (core != null && Files.exists(core) && Files.isDirectory(core))
        {
            result.add(Edition.CORE);
        }
        if (pro != null && Files.exists(pro) && Files.isDirectory(pro))
        {
            result.add(Edition.PRO);
        }
        if (folder != null && Files.exists(folder) && Files.isDirectory(folder))
        {
            result.add(Edition.ENTERPRISE);
        }
        return result;
    }

    private static boolean hasMultipleEditionsInstalled()
    {
        // True only when property loading failed and two or more legacy directories exist. For
        // example, Core and Pro present gives a size of 2, which is greater than 1.
        return !hasNoNewSettings() && (detectInstalledEditions().size() > 1);
    }

}
