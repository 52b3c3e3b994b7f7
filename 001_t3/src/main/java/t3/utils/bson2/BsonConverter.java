/*
 * Converts between BSON Document and List values and the app's document field tree, in both
 * directions and without recursion. Each public entry point seeds a FIFO queue with one
 * PendingEntry per child of the top container, then drains the queue. Handling an entry builds one
 * node, attaches it to its parent at once, and queues the node's own children, so the tree fills
 * breadth-first. A composite node is attached while still empty and filled later; this works
 * because the parent holds the same container reference that later entries write into. typeOf
 * decides which field type each BSON value maps to.
 */
package t3.utils.bson2;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Decimal128;

import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.CompositeField;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public class BsonConverter {
    /**
     * Every member is static; the private constructor means no instance can be made.
     */
    private BsonConverter() {
    }


    /**
     * Returns null for null input. Appends each converted field under its field name, so nested
     * CollectionItem and ArrayValue children become nested Document and ArrayList values.
     */
    public static org.bson.Document toDocument(CollectionItem item) {
        if (item == null)
            return null;

        Document document;
        Queue<PendingEntry> queue;

        document = new Document();

        queue = new LinkedList<>();
        enqueueFields(queue, item, document);

        // Each poll may queue more entries for nested containers; the loop ends once no container
        // is left unfilled.
        while (!queue.isEmpty()) {
            processEntry(queue.poll(), queue);
        }

        return document;
    }


    public static List toList(ArrayValue array) {
        if (array == null)
            return null;

        List list;
        Queue<PendingEntry> queue;

        list = new ArrayList();

        queue = new LinkedList<>();
        enqueueFields(queue, array, list);

        while (!queue.isEmpty()) {
            processEntry(queue.poll(), queue);
        }

        return list;
    }


    /**
     * Only names are queued here; each field is looked up again by name on the parent when its
     * entry is processed.
     */
    private static void enqueueFields(Queue<PendingEntry> queue, CompositeField items, Object parentContainer) {
        for (DocumentField item : items.getFields()) {
            queue.add(new PendingEntry(items, parentContainer, item.getName()));
        }
    }


    private static void processEntry(PendingEntry e, Queue<PendingEntry> queue) throws IllegalArgumentException {
        String key;
        DocumentField child;

        key = e.key;

        // Relies on getField to resolve the queued key against the parent; for array parents,
        // attachField queues index strings such as "0" and "1".
        child = e.parent.getField(key);

        attachField(child, queue, e.container, key);
    }


    private static void attachField(DocumentField field, Queue<PendingEntry> queue, Object container, String key) {

        Object objectContainer;

        // Composites are tested before the leaf case, so they get a fresh container rather than
        // their getValue().
        if (field instanceof CollectionItem) {
            objectContainer = new Document();

            // process object members
            CollectionItem childObject = (CollectionItem) field;
            for (DocumentField grandChild : childObject.getFields()) {
                queue.add(new PendingEntry(childObject, objectContainer, grandChild.getName()));
            }
        } else if (field instanceof ArrayValue) {
            objectContainer = new ArrayList();

            // process array values

            ArrayValue listObject = (ArrayValue) field;
            for (int index = 0; index < listObject.getElements().size(); index++) {
                queue.add(new PendingEntry(listObject, objectContainer, Integer.toString(index)));
            }
        } else if (field == null) {
            // field is null, we have nothing to append
            return;
        } else {
            // A leaf's value is appended as it is, and that includes a null value.
            objectContainer = field.getValue();
        }

        // The new container is attached before any of its queued children are processed; those
        // children fill it later through the same reference.
        appendChild(container, objectContainer, key);

    }


    /**
     * For a List the key is dropped and the value goes to the end. Index order still holds because
     * each container's children are queued in a single loop and the FIFO queue keeps their
     * relative order.
     */
    private static void appendChild(Object container, Object value, String key) {

        // Document and List do not share a common abstraction to allow appending.
        if (container instanceof org.bson.Document) {
            ((org.bson.Document) container).append(key, value);
        } else if (container instanceof List)
            ((List) container).add(value);

        else
            throw new IllegalArgumentException("Unexpected object type as parent");

    }


    /**
     * The cast holds because buildField creates a RootDocument when isTopLevel is true.
     */
    public static RootDocument toRootField(Document document) throws IllegalArgumentException {
        return (RootDocument) buildField(document, true);
    }


    /**
     * Works like toRootField, but returns a plain CollectionItem with an empty name, suited to a
     * nested object.
     */
    public static CollectionItem toContainerField(Document document) throws IllegalArgumentException {
        return buildField(document, false);
    }


    /**
     * Null gives null. Builds an ArrayValue with an empty name and one element per list entry, in
     * list order; nested documents and lists are converted through the same queue.
     */
    public static ArrayValue fromList(List list) {
        if (list == null)
            return null;

        ArrayValue array;
        Queue<PendingEntry> queue;

        array = new ArrayValue("");

        queue = new LinkedList<>();
        enqueueListItems(queue, list, array);

        while (!queue.isEmpty()) {
            resolveEntry(queue.poll(), queue);
        }

        return array;
    }


    /**
     * isTopLevel only picks the root type; the walk is the same either way. createField throws
     * IllegalArgumentException for a value with no FieldType, and that aborts the whole
     * conversion.
     */
    private static CollectionItem buildField(Document document, boolean isTopLevel) throws IllegalArgumentException {
        if (document == null)
            return null;

        CollectionItem item;
        Queue<PendingEntry> queue;

        if (isTopLevel)
            item = new RootDocument();
        else
            item = new CollectionItem("");

        queue = new LinkedList<>();
        enqueueDocumentFields(queue, document, item);

        while (!queue.isEmpty()) {
            resolveEntry(queue.poll(), queue);
        }

        return item;
    }


    /**
     * Reads the raw value from the BSON container, wraps it as a field (queueing its children when
     * it is composite) and adds it to the tree parent.
     */
    private static void resolveEntry(PendingEntry e, Queue<PendingEntry> queue) throws IllegalArgumentException {
        String key;
        Object child;

        DocumentField field;

        key = e.key;

        child = getChild(e.container, key);

        field = createField(child, e, queue);

        attachToParent(field, e.parent);
    }


    private static Object getChild(Object container, String key) throws IllegalArgumentException {
        Object child;

        if (isDocument(container)) {
            child = ((Document) container).get(key);
        } else if (isList(container)) {
            // Keys for list containers are the index strings queued for them; for example, key "2"
            // reads list.get(2).
            child = ((List) container).get(Integer.parseInt(key));
        } else
            throw new IllegalArgumentException("Unknown container type encountered");

        return child;
    }


    private static DocumentField createField(Object value, PendingEntry e, Queue<PendingEntry> queue) throws IllegalArgumentException {
        DocumentField field;

        CompositeField parent;
        String key;

        parent = e.parent;
        key = e.key;

        FieldType t = typeOf(value);

        // Any value typeOf cannot classify, such as a Float or a Short, stops the conversion with
        // an exception, and the partly built tree is not returned.
        if (t.equals(FieldType.UNKNOWN))
            throw new IllegalArgumentException("Illegal value type");

        if (t.equals(FieldType.OBJECT))
            field = createObjectField((Document) value, key, queue);
        else if (t.equals(FieldType.ARRAY))
            field = createArrayField((List) value, key, queue);
        else {
            // Only a document in reference form (see isDbRef) is turned into a DBRef; DBRef and
            // BsonDbPointer values are kept as they are.
            if (t.equals(FieldType.DBREF) && isDocument(value))
                value = toDBRef(value);

            field = new DocumentField(parent, key, t , value);
        }

        return field;
    }

    /**
     * Only reached for documents that passed isDbRef, so three keys means $db is present. For
     * example, {$ref: "users", $id: oid, $db: "app"} gives new DBRef("app", "users", oid), while
     * the two-key form leaves the database out.
     */
    private static DBRef toDBRef(Object value) {
        Document d = (Document) value;
        String $ref = d.getString("$ref");
        Object $id = d.get("$id");
        DBRef dbRef;

        if (d.keySet().size() == 3) {
            String $db = d.getString("$db");
            dbRef = new DBRef($db, $ref, $id);
        } else {
            dbRef = new DBRef($ref, $id);
        }

        return dbRef;
    }


    /**
     * ArrayValue parents collect elements in the order entries are resolved, which is list order;
     * any other CompositeField type is rejected.
     */
    private static void attachToParent(DocumentField field, CompositeField parent) throws IllegalArgumentException {
        if (parent instanceof CollectionItem) {
            ((CollectionItem) parent).addField(field);
        } else if (parent instanceof ArrayValue) {
            ((ArrayValue) parent).addElement(field);
        } else {
            throw new IllegalArgumentException("Invalid ContainerField (parent) encountered! " + parent.getName() + " class: " + parent.getClass());
        }
    }


    /**
     * The children are only queued here, so the returned item is still empty when it is attached
     * to its parent.
     */
    private static CollectionItem createObjectField(Document document, String key, Queue<PendingEntry> queue) {
        CollectionItem item;

        item = new CollectionItem(key);

        enqueueDocumentFields(queue, document, item);

        return item;
    }


    private static ArrayValue createArrayField(List list, String key, Queue<PendingEntry> queue) {
        ArrayValue array;

        array = new ArrayValue(key);

        enqueueArrayItems(list, array, queue);

        return array;
    }


    /**
     * Queues one entry per index of the root list; enqueueArrayItems does the same for nested
     * lists.
     */
    private static void enqueueListItems(Queue<PendingEntry> queue, List list, ArrayValue array) {
        for (int index = 0; index < list.size(); index++) {
            queue.add(new PendingEntry(array, list, Integer.toString(index)));
        }
    }


    /**
     * Keys are queued in the document's own key order, so fields reach the parent in that order.
     */
    private static void enqueueDocumentFields(Queue<PendingEntry> queue, Document document, CollectionItem parent) {
        document.keySet().forEach(keyItem -> queue.add(new PendingEntry(parent, document, keyItem)));
    }


    private static void enqueueArrayItems(List list, ArrayValue array, Queue<PendingEntry> queue) {
        for (int index = 0; index < list.size(); index++) {
            queue.add(new PendingEntry(array, list, String.valueOf(index)));
        }
    }


    /**
     * The order of the checks matters. A document in reference form is reported as DBREF before
     * the OBJECT test can see it, and CodeWithScope, a subclass of Code, is tested first so it is
     * not reported as CODE. Types not listed, such as Float, Short or BigDecimal, stay UNKNOWN.
     */
    public static FieldType typeOf(Object value) {
        FieldType retVal = FieldType.UNKNOWN;

        if (value == null) {
            retVal = FieldType.NULL;
        } else if (value instanceof String || value instanceof Character) {
            retVal = FieldType.STRING;
        } else if (isDbRef(value)) {
            retVal = FieldType.DBREF;
        } else if (isDocument(value)) {
            retVal = FieldType.OBJECT;
        } else if (isList(value)) {
            retVal = FieldType.ARRAY;
        } else if (value instanceof Double) {
            retVal = FieldType.NUMBER;
        } else if (value instanceof Integer) {
            retVal = FieldType.NUMBER_INT;
        } else if (value instanceof Long) {
            retVal = FieldType.NUMBER_LONG;
        } else if (value instanceof Decimal128) {
            retVal = FieldType.NUMBER_DECIMAL;
        } else if (isObjectId(value)) {
            retVal = FieldType.OBJECT_ID;
        } else if (value instanceof Boolean) {
            retVal = FieldType.BOOLEAN;
        } else if (value instanceof Date) {
            retVal = FieldType.DATE;
        } else if (value instanceof org.bson.BsonTimestamp || value instanceof BSONTimestamp) {
            retVal = FieldType.TIMESTAMP;
        } else if (isBinary(value) || isByteArray(value) || value instanceof UUID) {
            retVal = FieldType.BINARY;
        } else if (value instanceof org.bson.types.CodeWithScope) {
            retVal = FieldType.CODE_WITH_SCOPE;
        } else if (value instanceof org.bson.types.Code) {
            retVal = FieldType.CODE;
        } else if (value instanceof Pattern || value instanceof org.bson.BsonRegularExpression) {
            retVal = FieldType.REGEX;
        } else if (value instanceof org.bson.types.MinKey) {
            retVal = FieldType.MIN_KEY;
        } else if (value instanceof org.bson.types.MaxKey) {
            retVal = FieldType.MAX_KEY;
        } else if (value instanceof org.bson.types.Symbol) {
            retVal = FieldType.SYMBOL;
        } else if (value instanceof org.bson.BsonUndefined) {
            retVal = FieldType.UNDEFINED;
        }

        return retVal;
    }


    private static boolean isDocument(Object value) {
        return value instanceof org.bson.Document;
    }


    private static boolean isList(Object value) {
        return value instanceof List;
    }


    private static boolean isByteArray(Object value) {
        return value instanceof byte[];
    }


    private static boolean isBinary(Object value) {
        return value instanceof org.bson.types.Binary;
    }


    private static boolean isDbRef(Object value) {
        boolean isDbPointer;
        boolean isDbRef;
        boolean isDocument;

        isDbPointer = value instanceof org.bson.BsonDbPointer;

        isDbRef = value instanceof DBRef;

        isDocument = isDocument(value);

        if (isDbPointer || isDbRef) {
            return true;
        } else if (isDocument) {
            Document document = (Document) value;
            if (document.containsKey("$ref") && document.containsKey("$id")) {
                if (isObjectId(document.get("$id"))) {
                    // Here && binds tighter than ||. {$ref, $id} passes and {$ref, $id, $db}
                    // passes, but {$ref, $id, other} fails, and so does any $id that is not an
                    // ObjectId.
                    if (document.keySet().size() == 2 || document.keySet().size() == 3 && document.containsKey("$db")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    private static boolean isObjectId(Object id) {
        return id instanceof org.bson.types.ObjectId;
    }

}
