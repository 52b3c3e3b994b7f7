/*
 * Maps an os.version string to one of a fixed set of MacOS releases, each tied to a minimum
 * KernelVersion threshold. fromOSVersionString parses the string and tests the thresholds from
 * newest to oldest. Blank, unparsable or too-old input falls back to UNKNOWN. getVersion and
 * getOSInfo then report the stored code name, and getOSInfo adds a MacOS prefix for every release
 * except UNKNOWN.
 */
package t3.utils.os;

import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import t3.utils.connman.version.KernelVersion;

/**
 * Displays MacOS versions
 */
public enum MacOsVersion implements OsVersion {
    BIGSUR("Big Sur", KernelVersion.of(10, 16)),
    CATALINA("Catalina", KernelVersion.of(10, 15)),
    MOJAVE("Mojave", KernelVersion.of(10, 14)),
    HIGH_SIERRA("High Sierra", KernelVersion.of(10, 13)),
    SIERRA("Sierra", KernelVersion.of(10, 12)),
    /**
     * UNKNOWN has no threshold, so it must never be passed to atLeast; fromOSVersionString only
     * ever checks the named releases.
     */
    UNKNOWN("Unknown MacOS Version", null);

    private final KernelVersion minKernelVersion;
    private final String codeName;

    MacOsVersion(String codeName, KernelVersion minKernelVersion) {
        this.codeName = codeName;
        this.minKernelVersion = minKernelVersion;
    }

    /**
     * Returns the corresponding mac os version
     *
     * @param versionStr as returned in os.version
     * @return mac os version
     */
    public static MacOsVersion fromOSVersionString(String versionStr) {
        if (TextUtils.isBlank(versionStr)) {
            Logger.warn("Blank os.version string");
            return UNKNOWN;
        }

        KernelVersion osVersion;
        // Any exception from parsing is caught below and turned into UNKNOWN rather than
        // propagated to the caller.
        try {
            osVersion = KernelVersion.parse(versionStr);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + versionStr);
            return UNKNOWN;
        }

        // Order matters: the first threshold that atLeast accepts wins, so a new release must be
        // inserted above the older ones.
        if (osVersion.atLeast(BIGSUR.minKernelVersion)) {
            return BIGSUR;
        } else if (osVersion.atLeast(CATALINA.minKernelVersion)) {
            return CATALINA;
        } else if (osVersion.atLeast(MOJAVE.minKernelVersion)) {
            return MOJAVE;
        } else if (osVersion.atLeast(HIGH_SIERRA.minKernelVersion)) {
            return HIGH_SIERRA;
        } else if (osVersion.atLeast(SIERRA.minKernelVersion)) {
            return SIERRA;
        } else {
            return UNKNOWN;
        }
    }

    @Override
    public String getVersion() {
        return codeName;
    }

    @Override
    public String getOSInfo() {
        // UNKNOWN returns its code name alone, without the MacOS prefix.
        if (UNKNOWN.equals(this)) {
            return UNKNOWN.codeName;
        }

        return "MacOS " + codeName;
    }
}
