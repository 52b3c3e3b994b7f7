/*
 * Maps the os.name property to one of three constants, caches that as CURRENT for the static
 * checks, and lazily parses os.version into a per-constant OsVersion that getVersion stores and
 * getOSInfoText reuses.
 */
package t3.utils;

import java.util.Locale;

import t3.utils.os.MacOsVersion;
import t3.utils.os.OsVersion;
import t3.utils.os.UbuntuVersion;
import t3.utils.os.WindowsVersion;

/**
 * The operating system the application runs on, read once from the os.name system property.
 */
public enum Platform {
    WINDOWS,
    MAC,
    LINUX;

    /**
     * An absent os.name becomes "", which detect treats as LINUX.
     */
    private static final Platform CURRENT = detect(System.getProperty("os.name", ""));

    /**
     * Null until the first getVersion call; synchronized access guards the lazy fill.
     */
    private OsVersion version;

    static Platform detect(String osName) {
        String name = osName.toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return MAC;
        }
        return LINUX;
    }

    public static Platform get() {
        return CURRENT;
    }

    public static boolean isWindows() {
        return CURRENT == WINDOWS;
    }

    public static boolean isMac() {
        return CURRENT == MAC;
    }

    public static boolean isLinux() {
        return CURRENT == LINUX;
    }

    public static boolean isUbuntu20_04() {
        // The isLinux check comes first, so other platforms never parse os.version here.
        return isLinux() && UbuntuVersion.UBUNTU20_04.equals(CURRENT.getVersion());
    }

    /** The version of this operating system, worked out on first use from os.version. */
    public synchronized OsVersion getVersion() {
        if (version == null) {
            String versionStr = System.getProperty("os.version", "");
            switch (this) {
            case WINDOWS:
                version = WindowsVersion.fromOSVersionString(versionStr);
                break;
            case MAC:
                version = MacOsVersion.fromOSVersionString(versionStr);
                break;
            // Every LINUX value is parsed as an Ubuntu version.
            default:
                version = UbuntuVersion.fromOSVersionString(versionStr);
                break;
            }
        }
        return version;
    }

    /** The operating system, e.g. "Windows 10", with its architecture. */
    public static String getOSInfoText() {
        // The first call fills the cached version through getVersion.
        return CURRENT.getVersion().getOSInfo() + " (" + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + ", " + System.getProperty("os.arch") + ")";
    }
}
