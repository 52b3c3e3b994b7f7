/*
 * Base for stages that spread over shards. It reads the stage name, nReturned and
 * executionTimeMillis, then adds one child stage per shard entry. Each shard's namespace is looked
 * up by shard name in the top-level document's queryPlanner.winningPlan.shards list. While a
 * shard's subtree is parsed, the context path carries the shard name and namespace, and the
 * context is marked failed if that shard reports executionSuccess false.
 */
package app.utils.queryplan;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentConverter;

/**
 * This stage tracks its shards.
 */
public abstract class ShardAwareStage extends QueryStage {
    protected ShardAwareStage(final PlanContext context, final Document document) {
        super(context, document);

        // A missing "stage" key leaves the label null rather than "Unknown" as in ParentStage.
        setStage(document.getString("stage"));
        setNReturned(((Number) DocumentConverter.getEmbeddedOrDefault(getDocument(), List.of("nReturned"), Number.class,
                -1L)).longValue());
        setExecutionTimeMillis(((Number) DocumentConverter.getEmbeddedOrDefault(getDocument(), List.of(
                "executionTimeMillis"), Number.class, -1L)).longValue());

        // A single "shard" document wins; the "shards" list is read only when "shard" is absent.
        final Document shard = getDocument().get("shard", Document.class);
        if (shard != null) {
            addShardStages(context, shard);
        }
        else {
            final List<Document> shards = getDocument().getList("shards", Document.class);
            if (shards != null) {
                for (final Document s : shards) {
                    addShardStages(context, s);
                }
            }
        }
    }

    @Override
    protected void setFilteredDocument(final Document filteredDocument) {
        // Only "shards" is stripped from the copy; "shard" stays. The original document is left
        // unchanged.
        final Document d = new Document(filteredDocument);
        d.remove("shards");
        super.setFilteredDocument(d);
    }

    private void addShardStages(final PlanContext context, final Document shard) {
        final String shardName = shard.getString("shardName");

        String namespace = null;
        // Look up the shard's namespace in the winning plan by its shard name
        final Document winningPlan = context.getDocument().getEmbedded(List.of(
                ExplainRequest.QUERY_PLANNER.getName(), "winningPlan"), Document.class);
        // Shard names are compared exactly, and the first match wins. No match throws
        // IllegalArgumentException, which stops the whole parse.
        final List<Document> shards = winningPlan.getList("shards", Document.class);
        for (final Document s : shards) {
            if (s.getString("shardName").equals(shardName)) {
                namespace = s.getString("namespace");
                break;
            }
        }
        if (namespace == null) {
            throw new IllegalArgumentException(String.format("no information on shard \"%s\"", shardName));
        }

        // A missing executionSuccess counts as success, so only an explicit false marks the
        // context as failed.
        final boolean executionSuccess = (Boolean) DocumentConverter.getEmbeddedOrDefault(shard, List.of(
                "executionSuccess"), Boolean.class, true);
        if (!executionSuccess) {
            context.markFailure();
        }

        try {
            // The shard name and namespace are pushed in order, giving a path such as
            // "shardA.db.coll". The two pops below remove both entries.
            context.pushPath(shardName);
            context.pushNamespace(namespace);
            try {
                final Document executionStages = shard.get("executionStages", Document.class);
                // Execution stages are preferred. Without them, the shard's winningPlan is parsed
                // instead.
                if (executionStages != null) {
                    addChild(parse(context, executionStages));
                }
                else {
                    final Document winningStages = shard.get("winningPlan", Document.class);
                    addChild(parse(context, winningStages));
                }
            }
            finally {
                context.popPath();
                context.popPath();
            }
        }
        finally {
            if (!executionSuccess) {
                context.unmarkFailure();
            }
        }
    }
}
