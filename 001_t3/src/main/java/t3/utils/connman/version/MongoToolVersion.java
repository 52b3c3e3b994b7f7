/*
 * Extracts a version from free text that contains a "version" label and returns null when no such
 * label is followed by digits.
 */
package t3.utils.connman.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MongoToolVersion extends Version {
    /**
     * Matching is case-insensitive and allows an optional colon and an optional r or v prefix. The
     * rc suffix is matched but its value is never used.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile(
            "version:?\\s*(r|v)?" +
                    "(?<major>[0-9]+)\\.(?<minor>[0-9]+)" +
                    "(\\.(?<revision>[0-9]+)" +
                    "(-(?<rc>rc[0-9]+))?)?",
            Pattern.CASE_INSENSITIVE
    );

    public static MongoToolVersion of(int major, int minor, int patch) {
        return new MongoToolVersion(major, minor, patch);
    }

    public static MongoToolVersion parse(String str) {
        Matcher matcher = VERSION_PATTERN.matcher(str);
        // find searches anywhere in the text, so "tool version: r3.4.10-rc1" yields 3.4.10.
        if (!matcher.find())
            return null;

        String revision = matcher.group("revision");

        // for versions like 0.3 the revision group is null, so this defaults to 0
        if (revision == null)
            revision = "0";

        return new MongoToolVersion(
                Integer.parseInt(matcher.group("major")),
                Integer.parseInt(matcher.group("minor")),
                Integer.parseInt(revision));
    }

    private MongoToolVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    @Override
    public String toString() {
        return String.format("MongoToolVersion(%s)", super.toString());
    }
}
