/*
 * Provider behind ConnectionProvider.EMPTY: it returns an immutable empty list and an empty source
 * name.
 */
package app.utils.connman;

import java.util.Collections;
import java.util.List;

class EmptyConnectionProvider implements ConnectionProvider
{
    @Override
    public List getConnections()
    {
        return Collections.emptyList();
    }

    @Override
    public String getSourceName()
    {
        return "";
    }
}
