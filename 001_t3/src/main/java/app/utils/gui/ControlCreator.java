package app.utils.gui;

/**
 * Creates something from three arguments, e.g. a setting control from its parent, setting and value
 * supplier.
 */
@FunctionalInterface
public interface ControlCreator<A, B, C, R> {
    /**
     * Like java.util.function.Function but with three arguments; it may not throw checked
     * exceptions.
     */
    R apply(A a, B b, C c);
}
