package t3.utils.connman.versions;

import java.util.List;

import t3.utils.connman.version.Version;

/**
 * Formats a release version for display: "2023.5" for a first release, "2023.5.1" for an update.
 */
public final class VersionFormat {

    private VersionFormat() {
    }

    public static String format(Version version) {
        List<Integer> parts = version.asList();
        // Needs at least three parts: [2023, 5, 0] gives "2023.5", [2023, 5, 1] gives "2023.5.1".
        return parts.get(2) == 0 ? version.toMajorMinorString() : version.toFullString();
    }
}
