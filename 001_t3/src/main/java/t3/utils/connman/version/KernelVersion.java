/*
 * Version built from kernel-style text by dropping everything from the first hyphen and parsing
 * the rest through Version's dotted-string constructor.
 */
package t3.utils.connman.version;

public class KernelVersion extends Version {

    public static KernelVersion of(int major, int minor) {
        return new KernelVersion(major, minor);
    }

    public static KernelVersion parse(String str) {
        String actualVersion;
        // For "5.4.0-42-generic" this keeps "5.4.0", giving 5.4.0. A non-numeric part left before
        // the hyphen throws NumberFormatException.
        if (str.contains("-")) {
            actualVersion = str.substring(0, str.indexOf('-'));
        } else {
            actualVersion = str;
        }

        return new KernelVersion(actualVersion);
    }

    private KernelVersion(int major, int minor) {
        super(major, minor, 0);
    }

    private KernelVersion(String str) {
        super(str);
    }

    @Override
    public String toString() {
        return String.format("KernelVersion(%s)", super.toString());
    }
}
