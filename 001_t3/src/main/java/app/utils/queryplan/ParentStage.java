/*
 * Base for stages with inputs. It reads the stage name and execution counters from the document,
 * using "Unknown" and -1 when they are missing. It then parses the child stages at once, so
 * building one ParentStage builds its whole subtree depth first.
 */
package app.utils.queryplan;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentConverter;

/**
 * The base class for all query stages that have input stages.
 */
public abstract class ParentStage extends QueryStage {
    protected ParentStage(final PlanContext context, final Document document) {
        super(context, document);
        setStage((String) DocumentConverter.getEmbeddedOrDefault(document, List.of("stage"), String.class, "Unknown"));
        // Each value is read as Number and narrowed with longValue, so int, long and double values
        // are all accepted; a double such as 12.7 becomes 12.
        setNReturned(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of("nReturned"), Number.class,
                -1L)).longValue());
        setWorks(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of("works"), Number.class,
                -1L)).longValue());
        setAdvanced(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of("advanced"), Number.class,
                -1L)).longValue());
        setNeedTime(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of("needTime"), Number.class,
                -1L)).longValue());
        setNeedYield(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of("needYield"), Number.class,
                -1L)).longValue());
        // This reads the estimate field, unlike ShardAwareStage, which reads executionTimeMillis.
        setExecutionTimeMillis(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of(
                "executionTimeMillisEstimate"), Number.class, -1L)).longValue());
        setKeysExamined(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of("keysExamined"),
                Number.class, -1L)).longValue());
        setDocsExamined(((Number) DocumentConverter.getEmbeddedOrDefault(document, List.of("docsExamined"),
                Number.class, -1L)).longValue());

        // A single inputStage wins. inputStages is read only when inputStage is absent, and its
        // children keep list order.
        final Document inputStage = document.get("inputStage", Document.class);
        if (inputStage != null) {
            addChild(QueryStage.parse(context, inputStage));
        }
        else {
            final List<Document> inputStages = document.getList("inputStages", Document.class);
            if (inputStages != null) {
                for (final Document s : inputStages) {
                    addChild(QueryStage.parse(context, s));
                }
            }
        }
    }

    /**
     * The base constructor calls this before this class's constructor body runs. It works only on
     * its argument.
     */
    @Override
    protected void setFilteredDocument(final Document filteredDocument) {
        // Copies the top-level entries first, so removing the child keys leaves the original
        // document, still returned by getDocument, unchanged.
        final Document d = new Document(filteredDocument);
        d.remove("inputStage");
        d.remove("inputStages");
        super.setFilteredDocument(d);
    }
}
