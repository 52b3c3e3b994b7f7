package app.veltavio;

/**
 * A piece of SQL that is ready to be run: every parameter is already filled in.
 */
@FunctionalInterface
public interface SqlScript {

    /**
     * The SQL with every parameter already in it, ready to run as it is.
     */
    String toSqlString();
}
