/*
 * Base for objects that track which connections are selected, apply a license and decide whether
 * import or export is allowed. Subclasses supply every rule. The base only keeps the listener set
 * and notifies it, and attachShell and open do nothing unless they are overridden.
 */
package app.utils.connman;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

import t3.common.license.License;

public abstract class RestrictionState {
    /**
     * A set, so adding the same listener twice keeps a single entry; guarded by its own monitor.
     */
    private Set<RestrictionListener> listeners = new HashSet<>();

    public abstract boolean isAnySelected();

    public abstract boolean isAllSelected();

    public abstract int getSelectedCount();

    public abstract void setRestricted(boolean f);

    public abstract boolean isGroupAllowed(ConnectionNode group);

    public abstract int countForGroup(ConnectionNode group);

    public abstract boolean canImport();

    public abstract boolean canExport();

    public abstract void applyLicense(final License license);

    public abstract void setConnections(final List<MongoConnectionInfo> connections);

    public void attachShell(Shell shell) {
    }

    /** Tells the user why an action on a marked connection is not possible; nothing by default. */
    public void open(Shell shell) {
    }

    public void addListener(RestrictionListener restrictionListener) {
        synchronized (listeners) {
            listeners.add(restrictionListener);
        }
    }

    public void removeListener(RestrictionListener restrictionListener) {
        synchronized (listeners) {
            listeners.remove(restrictionListener);
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener can add or remove
     * listeners without breaking the loop or blocking other callers.
     */
    protected void notifyRestrictionsChanged() {
        Set<RestrictionListener> listeners;
        synchronized (this.listeners) {
            listeners = new HashSet<>(this.listeners);
        }

        for (RestrictionListener listener : listeners) {
            listener.restrictionsChanged(this);
        }
    }
}
