/*
 * Orders connection tree rows for the viewer by the column held in sortKey, in the direction held
 * as an SWT style value in sortDirection. Unless that direction is SWT.NONE, group nodes come
 * before plain connections. Within each kind, LAST_ACCESSED compares timestamps and the other keys
 * compare lower-cased text. ConnectionTreeView seeds both fields from saved preferences, and
 * SortColumnSelectionListener calls setSortKey on a header click before refreshing.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.time.Instant;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.utils.widgets.SwtHelper;

public class ConnectionComparator extends ViewerComparator {

    /**
     * Defaults are NAME and SWT.NONE; ConnectionTreeView.loadSortState overwrites both directly
     * before the first refresh.
     */
    ConnectionSortColumn sortKey = ConnectionSortColumn.NAME;
    int sortDirection = SWT.NONE;
    final ConnectionTreeView owner;

    public ConnectionComparator(ConnectionTreeView owner) {
        this.owner = owner;
    }

    public int getSortDirection() {
        return sortDirection;
    }

    public void setSortKey(ConnectionSortColumn key) {
        if (key == sortKey) {
            // Choosing the current key again recomputes the direction from the current one through
            // SwtHelper's Linux remapping calls, so that mapping decides the next direction.
            sortDirection = SwtHelper.remapStyleForLinux(SwtHelper.reverseRemapStyleForLinux(SwtHelper.remapStyleForLinux(sortDirection)));
        } else {
            sortKey = key;
            // A newly chosen key always starts at SWT.UP, passed through the Linux remapping.
            sortDirection = SwtHelper.remapStyleForLinux(SWT.UP);
        }
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        ConnectionNode a1 = (ConnectionNode) e1;
        ConnectionNode a2 = (ConnectionNode) e2;
        Instant t1, t2;

        // With no direction, every pair returns 1 before any key is looked at.
        if (sortDirection == SWT.NONE) {
            return 1;
        }
        // Group placement is decided before the direction is applied, so a descending sort still
        // keeps groups above connections.
        if (a1.isGroup() && !a2.isGroup()) {
            return -1;
        }
        if (!a1.isGroup() && a2.isGroup()) {
            return 1;
        }

        String s1 = "", s2 = "";
        switch (sortKey) {
        case LAST_ACCESSED:

            if (a1.isGroup() && a2.isGroup()) {
                return 0;
            }

            t1 = a1.getLastConnected();
            t2 = a2.getLastConnected();
            // A missing timestamp sorts after a present one, and this is decided before the
            // negation, so it stays last in both directions; for example, t1 null and t2 set
            // returns 1.
            if (t1 == null && t2 == null) {
                return 0;
            }
            if (t1 == null) {
                return 1;
            }
            if (t2 == null) {
                return -1;
            }
            int rc = t1.compareTo(t2);
            // Only the remapped DOWN value reverses the order; any other direction keeps ascending
            // order.
            if (sortDirection == SwtHelper.remapStyleForLinux(SWT.DOWN)) {
                rc = -rc;
            }
            return rc;

        case NAME:
            s1 = Strings.nullToEmpty(a1.getName());
            s2 = Strings.nullToEmpty(a2.getName());
            break;
        case SECURITY:
            // Groups give empty text for SECURITY and SERVER, so two groups compare equal under
            // those keys.
            s1 = Strings.nullToEmpty(a1.isGroup() ? "" : a1.getSecurityText());
            s2 = Strings.nullToEmpty(a2.isGroup() ? "" : a2.getSecurityText());
            break;
        case SERVER:
            s1 = Strings.nullToEmpty(a1.isGroup() ? "" : a1.getServerAddress());
            s2 = Strings.nullToEmpty(a2.isGroup() ? "" : a2.getServerAddress());
            break;
        }

        // Case is ignored: "alpha" against "Beta" compares "alpha" with "beta" and gives a
        // negative result, so "alpha" comes first unless the direction is DOWN.
        int rc = s1.toLowerCase().compareTo(s2.toLowerCase());

        if (sortDirection == SwtHelper.remapStyleForLinux(SWT.DOWN)) {
            rc = -rc;
        }

        return rc;

    }

}
