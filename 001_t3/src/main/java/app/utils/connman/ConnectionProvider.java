/*
 * Supplies a list of connections and a source name, which defaults to the implementing class name.
 */
package app.utils.connman;

import java.util.List;

public interface ConnectionProvider
{
    List getConnections();

    default String getSourceName()
    {
        return this.getClass().getName();
    }

    /**
     * Shared provider that always returns an empty list of connections.
     */
    ConnectionProvider EMPTY = new EmptyConnectionProvider();
}
