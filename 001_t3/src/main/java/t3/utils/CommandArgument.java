package t3.utils;

import java.util.Objects;

/**
 * One command line option of a tool, such as "--gzip" or "--db" with its value.
 */
public class CommandArgument {

    private final String name;
    private final String value;

    public CommandArgument(String name) {
        this(name, null);
    }

    public CommandArgument(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /** The value, or null for an option without one. */
    public String getValue() {
        return value;
    }

    public boolean hasValue() {
        return value != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommandArgument)) return false;
        CommandArgument that = (CommandArgument) o;
        return name.equals(that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return hasValue() ? name + " " + value : name;
    }
}
