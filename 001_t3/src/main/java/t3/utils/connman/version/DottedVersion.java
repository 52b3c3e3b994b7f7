/*
 * Parses "major.minor" or "major.minor.patch" text into an immutable version and returns an empty
 * Optional instead of failing. Its equality check, less-than check and toString look only at major
 * and minor. Its isBelow relies on the inherited comparison, which includes the patch.
 */
package t3.utils.connman.version;

import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DottedVersion extends Version {
    /**
     * Anchored at both ends, so surrounding text or a lone number makes parse return empty.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");

    public static DottedVersion ofMajorMinor(int major, int minor) {
        return new DottedVersion(major, minor, 0);
    }

    public static DottedVersion of(int major, int minor, int patch) {
        return new DottedVersion(major, minor, patch);
    }

    private DottedVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    /**
     * Any exception, such as from a null argument or an int overflow, becomes an empty result.
     * "3.1" parses as 3.1.0.
     */
    public static Optional<DottedVersion> parse(String text) {
        try {
            Matcher matcher = VERSION_PATTERN.matcher(text);
            if (matcher.matches()) {
                return Optional.of(DottedVersion.of(Integer.parseInt(matcher.group(1)),
                                            Integer.parseInt(matcher.group(2)),
                                            Integer.parseInt(Optional.ofNullable(matcher.group(4)).orElse("0"))));
            }
        } catch (Exception e) {
            // Note: We swallow any exception
        }

        return Optional.empty();
    }

    @Override
    public String toString() {
        return toMajorMinorString();
    }

    public static final Comparator<Version> COMPARATOR3 = 
            Comparator.comparingInt(Version::getMajor)
                    .thenComparingInt(Version::getMinor);

    /**
     * 3.1.7 and 3.1.0 count as equal here, although Version.equals, which also compares the patch,
     * says they differ.
     */
    public boolean isEqualTo(DottedVersion other) {
        if (this == other) return true;
        if (other == null) return false;

        return COMPARATOR3.compare(this, other) == 0;
    }

    public boolean isLessThan(DottedVersion other) {
        return COMPARATOR3.compare(this, other) < 0;
    }

    public boolean isBelow(DottedVersion other) {
        return !atLeast(other);
    }
}
