/*
 * Holds a DocumentField paired with a CompositeField schema, plus index and count counters that
 * start at zero and a done flag that only markDone sets.
 */
package t3.utils.json.mongo;

import app.utils.document.CompositeField;
import app.utils.document.DocumentField;

class ParseContext {
    DocumentField document;
    CompositeField schema;
    int index = 0;
    int count = 0;
    boolean done;

    ParseContext(DocumentField document, CompositeField schema) {
        this.document = document;
        this.schema = schema;
        done = false;
    }

    public void markDone() {
        done = true;
    }
}
