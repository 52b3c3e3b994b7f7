package t3.eldanex.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.document.ArrayValue;
import app.utils.document.CompositeField;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.NamedThread;
import t3.utils.bson2.BsonConverter;
import t3.utils.sqlexport.model.ExportField;

/**
 * Reads the first documents of a collection in the background and works out the fields they
 * have: the consumer gets a root field for the collection, with one sub-field per field name seen
 * (sub-fields of embedded documents and of documents in arrays below it), and the documents read.
 */
public class DocumentSampler {
    private final Composite parent;

    public DocumentSampler(Composite parent) {
        this.parent = parent;
    }

    /**
     * Starts sampling and returns at once; the consumer is called on the sampling thread. When
     * reading fails, the error is logged and the consumer gets a root field without sub-fields.
     */
    public void sample(MongoConnection connection, String databaseName, String collectionName, int limit,
                       BiConsumer<ExportField, List> consumer) {
        // The consumer runs on this background thread, not the UI thread, so any widget work
        // inside it has to be passed to the display thread.
        new NamedThread(() -> {
            List<RootDocument> documents = new ArrayList<>();
            // Documents read before a failure are kept, so the consumer gets a structure merged
            // from only those documents.
            try {
                for (Document document : connection.getDatabase(databaseName).getCollection(collectionName)
                        .find().limit(limit)) {
                    documents.add(BsonConverter.toRootField(document));
                }
            } catch (Exception e) {
                Logger.error(e, "Sampling {}.{} failed", databaseName, collectionName);
            }
            consumer.accept(buildRootField(collectionName, documents), documents);
        }, "DocumentSampler:" + collectionName).start();
    }

    /**
     * The merged structure of the documents: each field name appears once per level, with the
     * type of the first document that has it.
     */
    static ExportField buildRootField(String collectionName, List<RootDocument> documents) {
        // The root's type comes from an empty document named after the collection, not from a
        // sample, so an empty list still gives a valid root with no children.
        ExportField root = new ExportField(null, collectionName, ExportField.columnTypeOf(new RootDocument(collectionName), false));
        for (RootDocument document : documents)
            merge(root, document);
        return root;
    }

    private static void merge(ExportField target, DocumentField source) {
        // Only composite fields reach here: the root documents and the fields checked as
        // CompositeField before recursing.
        for (Object o : ((CompositeField) source).getChildren()) {
            DocumentField field = (DocumentField) o;
            // Array elements merge into the array's own field. For example, tags: [{a: 1}, {b: 2}]
            // gives tags the children a and b. Scalar elements and nested arrays add nothing.
            if (source instanceof ArrayValue) {
                // The elements of an array add their fields to the array's own field.
                if (field instanceof CompositeField && !(field instanceof ArrayValue))
                    merge(target, field);
                continue;
            }
            // The first document with a name fixes the child's type; a different type seen later
            // is ignored.
            ExportField child = findChild(target, field.getName());
            if (child == null) {
                child = new ExportField(target, field.getName(), ExportField.columnTypeOf(field, false));
                target.addChild(child);
            }
            if (field instanceof CompositeField)
                merge(child, field);
        }
    }

    private static ExportField findChild(ExportField parent, String name) {
        for (Object child : parent.getChildren()) {
            if (((ExportField) child).getName().equals(name))
                return (ExportField) child;
        }
        return null;
    }
}
