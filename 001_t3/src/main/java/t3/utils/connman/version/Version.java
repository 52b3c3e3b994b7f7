/*
 * Base type for the version classes: three int parts compared in major, minor, patch order.
 * atLeast, atMost, compareTo and equals all share one comparator, and subclasses add parsing and
 * formatting.
 */
package t3.utils.connman.version;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class Version implements Comparable{

    /**
     * Orders by major, then minor, then patch, so 3.10.0 ranks above 3.9.9.
     */
    private static final Comparator<Version> COMPARATOR =
            Comparator.comparingInt(Version::getMajor)
                    .thenComparingInt(Version::getMinor)
                    .thenComparingInt(Version::getPatch);

    private final int major;
    private final int minor;
    private final int patch;

    protected Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * "3.6" becomes 3.6.0 and "3" becomes 3.0.0. Parts after the third are ignored, and a
     * non-numeric part throws NumberFormatException.
     */
    protected Version(String str) {
        String[] versionParts = str.split("\\.");
        major = Integer.parseInt(versionParts[0]);
        minor = versionParts.length >= 2 ? Integer.parseInt(versionParts[1]) : 0;
        patch = versionParts.length >= 3 ? Integer.parseInt(versionParts[2]): 0;
    }

    public boolean atLeast(Version other) {
        return compareVersion(other) >= 0;
    }

    public boolean isAtLeast(Version other) {
        return atLeast(other);
    }

    public boolean isAtLeast(int major, int minor, int patch) {
        return atLeast(new Version(major, minor, patch));
    }

    public boolean atMost(Version other) {
        return compareVersion(other) <= 0;
    }

    public List<Integer> asList() {
        return Arrays.asList(getMajor(), getMinor(), getPatch());
    }

    public int compareVersion(Version other) {
        return COMPARATOR.compare(this, other);
    }

    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requiring the exact same class means a ServerVersion never equals a DottedVersion with
        // the same numbers.
        if (obj == null || getClass() != obj.getClass()) return false;

        return compareVersion( (Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields the comparator uses, which keeps it consistent with equals.
        return Objects.hash(major, minor, patch);
    }

    @Override
    public String toString() {
        return toFullString();
    }

    public String toMajorMinorString() {
        return major + "." + minor;
    }

    public String toFullString() {
        return toMajorMinorString() + "." + patch;
    }

    protected int getMajor() {
        return major;
    }

    protected int getMinor() {
        return minor;
    }

    protected int getPatch() {
        return patch;
    }

	@Override
	public int compareTo(Object o) {
		// Casts to Version, so comparing against any other type throws ClassCastException.
		return this.compareVersion( (Version) o);
	}
}
