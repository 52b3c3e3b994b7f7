/*
 * Version made only from explicit numbers, with no parser. toString wraps the inherited dotted
 * form in the class name, for example "Robo3TConfigVersion(1.2.0)".
 */
package t3.utils.connman.version;

public class Robo3TConfigVersion extends Version {
    public static Robo3TConfigVersion of(int major, int minor, int patch) {
        return new Robo3TConfigVersion(major, minor, patch);
    }

    private Robo3TConfigVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    @Override
    public String toString() {
        return String.format("Robo3TConfigVersion(%s)", super.toString());
    }
}
