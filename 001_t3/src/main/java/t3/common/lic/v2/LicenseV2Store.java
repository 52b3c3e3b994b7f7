package t3.common.lic.v2;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseVersionInfo;
import t3.common.lic.standalone.LicenseKeyParser;
import t3.utils.appprops.PropertyStore;

/**
 * Keeps a standalone license key and gives the license it stands for.
 */
public class LicenseV2Store {

    private static final String LICENSE_KEY = "license_key";

    private final LicenseVersionInfo versionInfo;
    private final String name;
    private final PropertyStore propertyStore;

    public LicenseV2Store(LicenseVersionInfo versionInfo, String name) {
        this.versionInfo = versionInfo;
        this.name = name;
        this.propertyStore = PropertyStore.getStore(name);
    }

    private String getStoredKey() {
        return propertyStore.getString(LICENSE_KEY, null);
    }

    /**
     * True if a license key is stored.
     */
    public boolean isStored() {
        return StringUtils.isNotBlank(getStoredKey());
    }

    /**
     * True if the stored key is the given key.
     */
    public boolean hasKey(String licenseKey) {
        // Keys are stored normalized, so the given key is normalized before the comparison. Two
        // keys that differ only in line breaks or surrounding blanks count as the same.
        return isStored() && getStoredKey().equals(LicenseKeyParser.normalizeKey(licenseKey));
    }

    public void setLicenseKey(String licenseKey) {
        // A null key is stored as "", which isStored treats as no key.
        propertyStore.setString(LICENSE_KEY, LicenseKeyParser.normalizeKey(licenseKey));
        // Saved at once, so the key survives a later missed persist.
        persist();
    }

    /**
     * The license of the stored key, or License.NONE when no key is stored.
     */
    public License getLicense() {
        return readLicense();
    }

    public License readLicense() {
        if (!isStored()) {
            return License.NONE;
        }
        return findLicense(getStoredKey());
    }

    /**
     * The license the key stands for, for this version. A key is accepted only once its signature
     * is verified; this build holds no key to verify license signatures with, so every key gives
     * no license.
     */
    public License findLicense(String licenseKey) {
        // A blank key gives NONE and logs nothing.
        if (StringUtils.isBlank(licenseKey)) {
            return License.NONE;
        }
        Logger.warn("The license key in {} could not be verified for version {}", name,
            versionInfo.getVersion());
        return License.NONE;
    }

    public void persist() {
        propertyStore.save();
    }
}
