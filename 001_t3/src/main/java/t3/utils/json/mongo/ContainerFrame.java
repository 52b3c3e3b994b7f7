/*
 * Bundles a source and a target BSONObject with a name and two counters, index and count, that
 * start at zero.
 */
package t3.utils.json.mongo;

import org.bson.BSONObject;

class ContainerFrame {
    BSONObject source;
    BSONObject target;
    String name;

    ContainerFrame(BSONObject source, BSONObject target, String name) {
        this.source = source;
        this.target = target;
        this.name = name;
    }

    int index = 0;
    int count = 0;
}
