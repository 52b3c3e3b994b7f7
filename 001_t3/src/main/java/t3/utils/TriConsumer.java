package t3.utils;

/**
 * An operation taking three arguments and returning nothing.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    /**
     * DropRolesCompletionTask passes the done roles, the failed role and the error.
     */
    void accept(A a, B b, C c);
}
