/*
 * One queued BsonConverter step: the tree node, its matching BSON container, and the child key or
 * index.
 */
package t3.utils.bson2;

import app.utils.document.CompositeField;

class PendingEntry {
    CompositeField parent;
    Object container;
    String key;

    PendingEntry(CompositeField parent, Object container, String key) {
        this.parent = parent;
        this.container = container;
        this.key = key;
    }
}
