package app.utils.connman;

/**
 * Holds the default ConnectionLookup used by callers that do not have
 * one explicitly specified.
 */
public class ConnectionInfoLookups
{
    /**
     * Not synchronized or volatile; set it before other threads read it.
     */
    private static ConnectionLookup defaultLookup;

    /**
     * Returns the default lookup.
     *
     * @return the default lookup
     * @throws IllegalStateException if no default lookup has been set
     */
    public static ConnectionLookup getDefaultLookup()
    {
        if ( defaultLookup == null )
        {
            // Failing fast here means no caller silently runs with a null lookup.
            throw new IllegalStateException( "DefaultConnectionInfoLookup has not been set" );
        }

        return defaultLookup;
    }

    /**
     * Sets the default lookup.  Note that this will override any previously set
     * default lookup.
     *
     * @param lookup the lookup to set
     */
    public static void setDefaultLookup( ConnectionLookup lookup )
    {
        ConnectionInfoLookups.defaultLookup = lookup;
    }

}
