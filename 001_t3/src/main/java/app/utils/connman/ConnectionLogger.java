package app.utils.connman;

/**
 * Logger for connection activities.
 */
public interface ConnectionLogger
{
    /** @return the name of this logger, also used as the message of a stamp */
    String getName();

    /**
     * Logs the given message.
     *
     * @param s          the message
     * @param verbose    verbose flag
     * @param cause      the exception to log, if any
     * @param stackTrace flag passed through to the implementation
     */
    void log( final String s, final boolean verbose, final Throwable cause, final boolean stackTrace );

    /**
     * Logs an informational message.
     */
    void info( final String message );


    /**
     * Flushes the logger.
     */
    void flush();


    /**
     * convenience flag determining if we're verbose or not.
     *
     * @return the verbose flag; defaults to false.
     */
    default boolean isVerbose()
    {
        return false;
    }


    /**
     * proxy {@link #log(String, boolean, Throwable, boolean)} with the verbose flag off.
     *
     * @param message the text to write
     * @param cause   the exception to log, if any
     * @param fReport flag passed through as the last argument
     */
    default void logError( final String message, final Throwable cause, boolean fReport )
    {
        this.log( message, false, cause, fReport );
    }


    /**
     * proxy {@link #log(String, boolean, Throwable, boolean)} without an exception.
     *
     * @param message the text to write
     * @param verbose verbose flag
     * @param fReport flag passed through as the last argument
     */
    default void logMessage( final String message, final boolean verbose, final boolean fReport )
    {
        this.log( message, verbose, null, fReport );
    }


    /**
     * writes a verbose stamp, then logs the message at information level.
     *
     * @param message the text to write
     */
    default void stampedInfo( final String message )
    {
        // Order matters: the stamp comes before the message here, and after it in finalInfo.
        this.stampVerbose();
        this.info( message );
    }


    /**
     * logs the message at information level, then writes a verbose stamp and flushes.
     *
     * @param message the text to write
     */
    default void finalInfo( final String message )
    {
        // Ends a block of output: message, closing stamp, then flush.
        this.info( message );
        this.stampVerbose();
        this.flush();
    }


    /**
     * proxy {@link #log(String, boolean, Throwable, boolean)} using {@link #getName()} as the message.
     *
     * @param verbose verbose flag
     * @param cause   the exception to log, if any.
     * @param fReport flag passed through as the last argument
     * @return this logger, for chaining
     */
    default ConnectionLogger stamp( final boolean verbose, final Throwable cause, boolean fReport )
    {
        // A stamp is a log call whose message is the logger's own name.
        this.log( this.getName(), verbose, cause, fReport );
        return this;
    }


    /**
     * writes a plain, non-verbose stamp.
     *
     * @return this logger, for chaining
     */
    default ConnectionLogger stamp()
    {
        return this.stamp( false, null, false );
    }


    /**
     * writes a non-verbose stamp with the given exception.
     *
     * @param cause the reason that we failed
     * @return this logger, for chaining
     */
    default ConnectionLogger stampError( final Throwable cause )
    {
        return this.stamp( false, cause, false );
    }


    /**
     * writes a verbose stamp.
     *
     * @return this logger, for chaining
     */
    default ConnectionLogger stampVerbose()
    {
        return this.stamp( true, null, false );
    }


    /**
     * proxy {@link #stamp(boolean, Throwable, boolean)} with the last flag set.
     *
     * @param verbose verbose flag
     * @param cause   the reason that we failed
     * @return this logger, for chaining
     */
    default ConnectionLogger stampAndReport( final boolean verbose, final Throwable cause )
    {
        return this.stamp( verbose, cause, true );
    }
}
