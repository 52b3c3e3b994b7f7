/*
 * Version parsed from dotted text, where a missing minor or patch defaults to 0 and the patch part
 * may carry a suffix after a hyphen.
 */
package t3.utils.connman.version;

import org.pmw.tinylog.Logger;

public class ServerVersion extends Version {

    public static ServerVersion ofMajorMinor(int major, int minor) {
        return new ServerVersion(major, minor, 0);
    }

    public static ServerVersion of(int major, int minor) {
        return ofMajorMinor(major, minor);
    }

    public static ServerVersion of(int major, int minor, int patch) {
        return new ServerVersion(major, minor, patch);
    }

    /**
     * "4.0.3-rc0" splits into "4", "0" and "3-rc0", giving 4.0.3, and "4" gives 4.0.0. A
     * non-numeric major or minor throws NumberFormatException.
     */
    public static ServerVersion parse(String str) {
        String[] versionParts = str.split("\\.");
        int major = Integer.parseInt(versionParts[0]);
        int minor = versionParts.length >= 2 ? Integer.parseInt(versionParts[1]) : 0;
        int patch = versionParts.length >= 3 ? parseRevision(versionParts[2]) : 0;

        return new ServerVersion(major, minor, patch);
    }

    private ServerVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    /**
     * Unlike major and minor, an unreadable revision such as "x" is logged and treated as 0 rather
     * than failing the whole parse.
     */
    private static int parseRevision(String revision) {
        String actualRevision;
        if (revision.contains("-")) {
            actualRevision = revision.substring(0, revision.indexOf("-"));
        } else {
            actualRevision = revision;
        }

        int result = 0;
        try {
            result = Integer.parseInt(actualRevision);
        } catch (NumberFormatException e) {
            Logger.warn(e, "Invalid revision: " + revision);
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("MongoServerVersion(%s)", super.toString());
    }
}
