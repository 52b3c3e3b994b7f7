/*
 * Keeps connection nodes keyed by UUID in a ListOrderedMap. Guava's forwarding wrapper passes the
 * usual Map operations through to it, and this class adds insertion at a position and lookup of an
 * entry's position.
 */
package t3.utils.connman.storage;

import com.google.common.collect.ForwardingMap;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.ListOrderedMap;

import app.utils.connman.ConnectionNode;

/**
 * Map which stores its entries in order of insertion. One can insert them at
 * arbitrary positions.
 */
@Deprecated
public class OrderedConnectionMap extends ForwardingMap {
    private final ListOrderedMap entries;
    final AbstractConnectionStore owner;

    public OrderedConnectionMap(AbstractConnectionStore owner) {
        this.entries = new ListOrderedMap();
        this.owner = owner;
    }

    @Override
    protected Map delegate() {
        return this.entries;
    }

    /**
     * Clamps the index into 0..size before inserting, so -3 becomes 0, and with two entries 5
     * becomes 2, which appends.
     */
    public void insert(int index, UUID uuid, ConnectionNode connectionNode) {
        if (index < 0) {
            index = 0;
        } else if (index > this.entries.size()) {
            index = this.entries.size();
        }

        this.entries.put(index, uuid, connectionNode);
    }

    public int indexOf(UUID uuid) {
        return this.entries.indexOf(uuid);
    }
}
