/*
 * Wraps a key weakly, registered on the owning map's queue so its entry can be purged once the
 * referent is collected; hash is the identity hash captured at creation, so it stays valid after
 * the referent is cleared.
 */
package t3.utils;

import java.lang.ref.WeakReference;

class WeakIdentityKey extends WeakReference {
    int hash;
    final WeakIdentityMap owner;

    WeakIdentityKey(WeakIdentityMap owner, Object object) {
        super(object, owner.referenceQueue);
        this.owner = owner;
        hash = System.identityHashCode(object);
    }

    public int hashCode() {
        return hash;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        WeakIdentityKey key = (WeakIdentityKey)o;
        if (get() == key.get())
            return true;
        else
            return false;
    }
}
