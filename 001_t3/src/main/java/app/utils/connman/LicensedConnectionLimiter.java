/*
 * Tracks which connections fall within the licensed connection limit by giving each non-group
 * connection its position in the list. When the license enables the limiter, the limit is
 * FREE_CONNECTION_LIMIT, otherwise Integer.MAX_VALUE. Each license or list change rebuilds the
 * index and calls notifyRestrictionsChanged. The notify preference is kept in TrustedStoreHolder's
 * store under notifyPrefKey.
 */
package app.utils.connman;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.common.license.License;
import t3.utils.appprops.TrustedStoreHolder;

public class LicensedConnectionLimiter extends RestrictionState
{
    private final String notifyPrefKey = "NotifyUserWhenRestrictionsApply";
    private static final int FREE_CONNECTION_LIMIT = 3;
    private License license;
    private int limit;

    private List connectionList;
    private Map connectionIndexes;

    public LicensedConnectionLimiter(License license, List connectionList)
    {
        this.license = license;
        setList(connectionList);
        // setList must come first, since refreshLimit rebuilds the index from connectionList.
        refreshLimit();
    }

    @Override
    public int getSelectedCount()
    {
        return FREE_CONNECTION_LIMIT;
    }

    @Override
    public boolean isAllSelected()
    {
        return license.isConnectionLimiterEnabled();
    }

    @Override
    public boolean isAnySelected()
    {
        return isAllSelected() && TrustedStoreHolder.getStore().getBoolean(notifyPrefKey, true);
    }

    @Override
    public void setRestricted(boolean restricted)
    {
        TrustedStoreHolder.getStore().putBoolean(notifyPrefKey, restricted);
    }

    public boolean isAtLimit(MongoConnectionInfo connection)
    {
        // With limit 3 and non-group connections A, B, C and D indexed 0 to 3, only D is at the
        // limit. An unknown id gets -1 and is never at the limit.
        return getIndex(connection) >= limit;
    }

    public int getIndex(MongoConnectionInfo connection)
    {
        return (Integer) connectionIndexes.getOrDefault(connection.getId(), -1);
    }

    @Override
    public boolean canImport()
    {
        // canImport is true once the indexed count reaches the limit, and canExport only once it
        // exceeds it; with limit Integer.MAX_VALUE, canExport is always false.
        return connectionIndexes.keySet().size() >= limit;
    }

    @Override
    public boolean canExport()
    {
        return connectionIndexes.keySet().size() > limit;
    }

    @Override
    public void applyLicense(License newLicense)
    {
        this.license = newLicense;
        refreshLimit();
    }

    @Override
    public void setConnections(List connectionNodeList)
    {
        setList(connectionNodeList);
        rebuildIndex();
    }

    private void setList(List connectionList)
    {
        // This is a read-only view, so later changes to the passed list show through it, but they
        // are only indexed after the next rebuildIndex.
        this.connectionList = Collections.unmodifiableList(connectionList);
    }

    private void refreshLimit()
    {
        if (isAllSelected())
        {
            limit = FREE_CONNECTION_LIMIT;
        }
        else
        {
            limit = Integer.MAX_VALUE;
            // Without the limiter, the notify preference is also set to true.
            setRestricted(true);
        }

        rebuildIndex();
    }

    private void rebuildIndex() {
        Map index = new HashMap<>();
        int i = 0;
        for (Object object : connectionList) {
            ConnectionNode node = (ConnectionNode) object;
            // Groups are skipped and take no index, so positions count connections only: the list
            // [A, group, B] gives A index 0 and B index 1.
            if (!node.isGroup()) {
                index.put(node.getId(), i++);
            }
        }

        connectionIndexes = index;
        notifyRestrictionsChanged();
    }

    @Override
    public int countForGroup(ConnectionNode group)
    {
        return getIndex((MongoConnectionInfo) group);
    }

    @Override
    public boolean isGroupAllowed(ConnectionNode connection)
    {
        return isAtLimit((MongoConnectionInfo) connection);
    }
}
