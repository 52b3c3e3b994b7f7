/*
 * Base of every parsed plan stage and the factory that turns a stage document into the matching
 * subclass. parse picks a class from the "stage" name, unwraps single-key wrapper documents, and
 * otherwise falls back to UnknownStage. Subclass constructors fill the counters and may
 * recursively parse their children with the same shared context. Each stage also gives the
 * per-stage times and the list of views used for rendering.
 */
package app.utils.queryplan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.DocumentFactory;
import t3.utils.queryplan.stages.CollScanStage;
import t3.utils.queryplan.stages.FetchStage;
import t3.utils.queryplan.stages.GenericStage;
import t3.utils.queryplan.stages.GeoNear2dStage;
import t3.utils.queryplan.stages.IdHackStage;
import t3.utils.queryplan.stages.IndexScanStage;
import t3.utils.queryplan.stages.LimitStage;
import t3.utils.queryplan.stages.OrStage;
import t3.utils.queryplan.stages.ProjectionDefaultStage;
import t3.utils.queryplan.stages.ProjectionSimpleStage;
import t3.utils.queryplan.stages.ProjectionStage;
import t3.utils.queryplan.stages.ShardMergeSortStage;
import t3.utils.queryplan.stages.ShardMergeStage;
import t3.utils.queryplan.stages.ShardingFilterStage;
import t3.utils.queryplan.stages.SingleShardStage;
import t3.utils.queryplan.stages.SkipStage;
import t3.utils.queryplan.stages.SortKeyGeneratorStage;
import t3.utils.queryplan.stages.SortStage;
import t3.utils.queryplan.stages.SubPlanStage;
import t3.utils.queryplan.stages.TextMatchStage;
import t3.utils.queryplan.stages.TextStage;
import t3.utils.queryplan.stages.UnknownStage;

/**
 * A stage in the execution of the query.
 */
public abstract class QueryStage {
    /**
     * This is the same mutable context used for every stage of the parse. Its path and namespace
     * keep changing after this stage is built, so reading them later does not give this stage's
     * values.
     */
    private final PlanContext context;
    private final Document document;
    /**
     * The document as shown to readers; subclasses may strip child keys from a copy. The
     * constructor sets it through the overridable setter.
     */
    private Document filteredDocument;
    /**
     * Stays empty until a subclass sets a label.
     */
    private String stage = "";
    /**
     * -1 in any counter means the explain output did not report it. getExclusiveTimeMillis treats
     * -1 as unknown.
     */
    private long nReturned = -1L;
    private long works = -1L;
    private long advanced = -1L;
    private long needTime = -1L;
    private long needYield = -1L;
    private long executionTimeMillis = -1L;
    private long keysExamined = -1L;
    private long docsExamined = -1L;
    /**
     * Kept in the order subclasses add them: one per input stage for ParentStage, or one per shard
     * for ShardAwareStage.
     */
    private final List<QueryStage> children = new ArrayList<>();

    /**
     * Parses a query stage into a QueryStage of the specific type.
     *
     * @param context the plan context
     * @param queryStage the document with the stage data
     * @return the parsed query stage
     */
    public static QueryStage parse(final PlanContext context, final Document queryStage) {
        // Formats the full stage for the debug log. Nested stages parsed recursively are formatted
        // again when they are reached, so large plans produce repeated output.
        final String queryPlan = new DocumentFactory().format(queryStage).text;
        Logger.debug(String.format("parsing query stage:%n%s", queryPlan));

        // A stage name takes precedence; the single-key unwrap is tried only when "stage" is
        // absent.
        final String stageName = queryStage.getString("stage");
        if (stageName != null) {
            return createStage(context, stageName, queryStage);
        }
        else if (queryStage.keySet().size() == 1) {
            final String name = queryStage.keySet().iterator().next();
            final Object obj = queryStage.get(name);
            if (obj instanceof Document) {
                return parseWithWinningPlan(context, name, (Document) obj);
            }
            else {
                return parseWithWinningPlan(context, name, queryStage);
            }
        }
        else {
            // Documents with no stage name and zero or several keys end up here.
            return createFallbackStage(context, queryStage);
        }
    }

    private static QueryStage createStage(final PlanContext context, final String stageName, final Document queryStage) {
        // Names are matched exactly and case-sensitively; any name not listed becomes an
        // UnknownStage rather than an error.
        switch (stageName) {
            case "COLLSCAN":
                return new CollScanStage(context, queryStage);
            case "FETCH":
                return new FetchStage(context, queryStage);
            case "GEO_NEAR_2D":
                return new GeoNear2dStage(context, queryStage);
            case "IDHACK":
                return new IdHackStage(context, queryStage);
            case "IXSCAN":
                return new IndexScanStage(context, queryStage);
            case "LIMIT":
                return new LimitStage(context, queryStage);
            case "OR":
                return new OrStage(context, queryStage);
            case "PROJECTION":
                return new ProjectionStage(context, queryStage);
            case "PROJECTION_DEFAULT":
                return new ProjectionDefaultStage(context, queryStage);
            case "PROJECTION_SIMPLE":
                return new ProjectionSimpleStage(context, queryStage);
            case "SINGLE_SHARD":
                return new SingleShardStage(context, queryStage);
            case "SKIP":
                return new SkipStage(context, queryStage);
            case "SORT":
                return new SortStage(context, queryStage);
            case "SORT_KEY_GENERATOR":
                return new SortKeyGeneratorStage(context, queryStage);
            case "SHARDING_FILTER":
                return new ShardingFilterStage(context, queryStage);
            case "SHARD_MERGE":
                return new ShardMergeStage(context, queryStage);
            case "SHARD_MERGE_SORT":
                return new ShardMergeSortStage(context, queryStage);
            case "SUBPLAN":
                return new SubPlanStage(context, queryStage);
            case "TEXT":
                return new TextStage(context, queryStage);
            case "TEXT_MATCH":
                return new TextMatchStage(context, queryStage);

            default:
                return new UnknownStage(context, queryStage);
        }
    }

    /**
     * Some query stages do not have a stage identifer in them. Try to parse them with the hope that they might have
     * information on their winningPlan.
     *
     * @param context the context used for parsing
     * @param name the name of the single field in the document
     * @param queryStage the document to parse
     * @return the parsed QueryStage
     */
    private static QueryStage parseWithWinningPlan(final PlanContext context, final String name,
            final Document queryStage) {
        final String winningStage = queryStage.getEmbedded(
                List.of(ExplainRequest.QUERY_PLANNER.getName(), "winningPlan", "stage"), String.class);
        // With no queryPlanner.winningPlan.stage, the document is kept whole as a GenericStage
        // labelled with the wrapper key.
        if (winningStage == null) {
            return new GenericStage(context, name, queryStage);
        }
        else {
            final String namespace = queryStage.getEmbedded(List.of(ExplainRequest.QUERY_PLANNER.getName(),
                    "namespace"), String.class);
            // The namespace is pushed only for this stage's construction, so any children it
            // parses see it on the path.
            if (namespace != null) {
                context.pushNamespace(namespace);
            }
            try {
                final Document winningPlanDoc = queryStage.getEmbedded(List.of(
                        ExplainRequest.QUERY_PLANNER.getName(), "winningPlan"), Document.class);
                // The winningPlan document goes straight to createStage, so parse's logging and
                // wrapper unwrapping are skipped for it. The stage name is the one just read from
                // that same document.
                return createStage(context, winningStage, winningPlanDoc);
            }
            finally {
                if (namespace != null) {
                    context.popPath();
                }
            }
        }
    }

    /**
     * Creates the fallback stage for a document without a recognizable stage.
     *
     * @param context the context used for parsing
     * @param queryStage the document with unknown query stage data
     * @return the UnknownStage with the parsed data
     */
    private static QueryStage createFallbackStage(final PlanContext context, final Document queryStage) {
        return new UnknownStage(context, queryStage);
    }

    /**
     * Subclass constructors run after this one, so counters and stage are still at their defaults
     * when an overridden setFilteredDocument is called here.
     */
    protected QueryStage(final PlanContext context, final Document document) {
        this.context = context;
        this.document = document;
        this.setFilteredDocument(document);
    }

    protected void addChild(final QueryStage child) {
        this.children.add(child);
    }

    /**
     * Returns the live list, so changes made by callers alter the tree.
     */
    public List<QueryStage> getChildren() {
        return this.children;
    }

    public PlanContext getContext() {
        return this.context;
    }

    public Document getDocument() {
        return this.document;
    }

    public Document getFilteredDocument() {
        return this.filteredDocument;
    }

    protected void setFilteredDocument(final Document filteredDocument) {
        this.filteredDocument = filteredDocument;
    }

    public String getStage() {
        return this.stage;
    }

    public void setStage(final String stage) {
        this.stage = stage;
    }

    public long getNReturned() {
        return this.nReturned;
    }

    public void setNReturned(final long nReturned) {
        this.nReturned = nReturned;
    }

    public long getWorks() {
        return this.works;
    }

    public void setWorks(final long works) {
        this.works = works;
    }

    public long getAdvanced() {
        return this.advanced;
    }

    public void setAdvanced(final long advanced) {
        this.advanced = advanced;
    }

    public long getNeedTime() {
        return this.needTime;
    }

    public void setNeedTime(final long needTime) {
        this.needTime = needTime;
    }

    public long getNeedYield() {
        return this.needYield;
    }

    public void setNeedYield(final long needYield) {
        this.needYield = needYield;
    }

    public long getExecutionTimeMillis() {
        return this.executionTimeMillis;
    }

    public void setExecutionTimeMillis(final long executionTimeMillis) {
        this.executionTimeMillis = executionTimeMillis;
    }

    public long getKeysExamined() {
        return this.keysExamined;
    }

    public void setKeysExamined(final long keysExamined) {
        this.keysExamined = keysExamined;
    }

    public long getDocsExamined() {
        return this.docsExamined;
    }

    public void setDocsExamined(final long docsExamined) {
        this.docsExamined = docsExamined;
    }

    /**
     * Subtracts the slowest child's time from this stage's time, treating -1 as unknown. Example:
     * own time 50 and children 30 and 20 give 50 - 30 = 20. Own 10 with a child at 30 gives 0
     * through the clamp. Own -1 with a child at 30 gives 30. With no children, or only children at
     * -1, the stage's own time is returned.
     */
    public long getExclusiveTimeMillis() {
        final long timeMillis = this.getTimeMillis();
        final long maxChildExecutionTimeMillis = this.children.stream()
                .map(QueryStage::getTimeMillis)
                .max(Long::compareTo)
                .orElse(-1L);

        if (timeMillis == -1) {
            return maxChildExecutionTimeMillis;
        }

        if (maxChildExecutionTimeMillis == -1) {
            return timeMillis;
        }

        return Math.max(0, timeMillis - maxChildExecutionTimeMillis);
    }

    /**
     * Overridable hook; the base version returns the stored execution time, and
     * getExclusiveTimeMillis uses this for both the stage and its children.
     */
    public long getTimeMillis() {
        return this.getExecutionTimeMillis();
    }

    /**
     * Marks the last created view as the default. An empty list from createViews makes
     * views.get(-1) throw.
     */
    public List<StageView> getViews() {
        final List<StageView> views = this.createViews();
        views.get(views.size() - 1).markDefault();
        return views;
    }

    public abstract List<StageView> createViews();
}
