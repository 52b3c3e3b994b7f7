package t3.utils.codec.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * One method call of a shell query chain, such as find({a: 1}) or limit(5): the method name and
 * its argument values.
 */
public class Call {
    private final String name;
    private final List<Object> arguments;

    public Call(String name, Object... arguments) {
        this.name = name;
        // Copied into an unmodifiable list, so changing the passed array later does not change the
        // call; the argument objects themselves are shared.
        this.arguments = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(arguments)));
    }

    public String getName() {
        return name;
    }

    public int argumentCount() {
        return arguments.size();
    }

    /** The argument at the index, or null when the call has fewer arguments. */
    public Object argument(int index) {
        // A negative index still throws IndexOutOfBoundsException.
        return index < arguments.size() ? arguments.get(index) : null;
    }

    /** The argument at the index as the given type; null when it is missing. */
    public <T> T getArg(int index, Class<T> type) {
        // A present argument of another type throws ClassCastException.
        return type.cast(argument(index));
    }

    public List<Object> getArguments() {
        return arguments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Call that = (Call) o;
        // Equal when name and arguments match in order, by the arguments' own equals().
        return name.equals(that.name) && arguments.equals(that.arguments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, arguments);
    }

    @Override
    public String toString() {
        // Null arguments print as "null", e.g. limit(5) or find(null).
        return name + "(" + arguments.stream().map(String::valueOf).collect(Collectors.joining(", ")) + ")";
    }
}
