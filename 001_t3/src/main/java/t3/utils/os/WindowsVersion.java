/*
 * Maps an os.version string to a Windows release by comparing its parsed KernelVersion against
 * each release's releaseVersion threshold, newest first. Blank or unparsable strings, and versions
 * below the lowest threshold, give UNKNOWN. getOSInfo for UNKNOWN omits the Windows prefix.
 */
package t3.utils.os;

import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import t3.utils.connman.version.KernelVersion;

/**
 * Displays Windows OS versions
 */
public enum WindowsVersion implements OsVersion {
    TEN("10", KernelVersion.of(10, 0)),
    EIGHT_ONE("8.1", KernelVersion.of(6, 3)),
    EIGHT("8", KernelVersion.of(6, 2)),
    SEVEN("7", KernelVersion.of(6, 1)),
    /**
     * UNKNOWN carries a null threshold and is never handed to atLeast.
     */
    UNKNOWN("Unknown Windows Version", null);

    private final KernelVersion releaseVersion;
    private final String version;

    WindowsVersion(String version, KernelVersion releaseVersion) {
        this.version = version;
        this.releaseVersion = releaseVersion;
    }

    /**
     * Returns the corresponding windows release
     *
     * @param versionStr as returned in os.version
     * @return windows release
     */
    public static WindowsVersion fromOSVersionString(String versionStr) {
        if (TextUtils.isBlank(versionStr)) {
            Logger.warn("Blank os.version string");
            return UNKNOWN;
        }

        KernelVersion osVersion;
        try {
            // Any exception from parsing is caught and reported as UNKNOWN.
            osVersion = KernelVersion.parse(versionStr);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + versionStr);
            return UNKNOWN;
        }

        // The first accepted threshold wins: if the string parses to 6.3, the 10.0 check fails and
        // EIGHT_ONE is returned, while 6.0 passes no check and gives UNKNOWN.
        if (osVersion.atLeast(TEN.releaseVersion)) {
            return TEN;
        } else if (osVersion.atLeast(EIGHT_ONE.releaseVersion)) {
            return EIGHT_ONE;
        } else if (osVersion.atLeast(EIGHT.releaseVersion)) {
            return EIGHT;
        } else if (osVersion.atLeast(SEVEN.releaseVersion)) {
            return SEVEN;
        } else {
            return UNKNOWN;
        }
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getOSInfo() {
        if (UNKNOWN.equals(this)) {
            return UNKNOWN.version;
        }

        return "Windows " + version;
    }
}
