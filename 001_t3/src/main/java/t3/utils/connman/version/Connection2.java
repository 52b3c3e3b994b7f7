/*
 * Immutable major.minor.patch version that parses dotted text into an Optional and prints only
 * major and minor. Its equality and less-than checks ignore the patch. Its isBelow negates the
 * inherited atLeast, which does compare the patch.
 */
package t3.utils.connman.version;

import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Connection2 extends Version {
    
	
	/**
	 * Needs two or three dot-separated digit groups with nothing around them, so "10.2" and
	 * "10.2.5" match but "10" and "v10.2" do not.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
	
    
    public static Connection2 ofMajorMinor(int major, int minor) {
        return new Connection2(major, minor, 0);
    }

    public static Connection2 of(int major, int minor, int patch) {
        return new Connection2(major, minor, patch);
    }
    
    private Connection2(int major, int minor, int patch) {
        super(major, minor, patch);
    }
    
    /**
     * A missing patch group becomes 0, so "10.2" gives 10.2.0. Null text, or a number too large
     * for int, throws inside the try and yields an empty Optional.
     */
    public static Optional<Connection2> parse(String text) {
        try {
            Matcher matcher = VERSION_PATTERN.matcher(text);
            if (matcher.matches()) {
                return Optional.of(Connection2.of(Integer.parseInt(matcher.group(1)),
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
    
    public static final Comparator<Version> COMPARATOR2 = 
            Comparator.comparingInt(Version::getMajor)
                    .thenComparingInt(Version::getMinor);


    public boolean isEqualTo(Connection2 other) {
        if (this == other) return true;
        if (other == null) return false;

        return COMPARATOR2.compare(this, other) == 0;
    }

    
    
    public boolean isLessThan(Connection2 other) {
    
        return COMPARATOR2.compare(this, other) <0;
    }

    /**
     * Because atLeast also compares the patch, 10.2.0 is below 10.2.5 here, yet isLessThan reports
     * false for the same pair.
     */
    public boolean isBelow(Connection2 other) {
        return !atLeast(other);
    }

    
    
    
}
