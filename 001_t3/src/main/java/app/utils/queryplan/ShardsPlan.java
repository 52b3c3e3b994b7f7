package app.utils.queryplan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.queryplan.stages.GenericStage;

/**
 * A plan of a sharded cluster given per shard ({"shards": {name: plan, ...}}): one SHARDS stage
 * with the plan of each shard as its input.
 */
class ShardsPlan extends ExplainResult {

    ShardsPlan(final Document document, final PlanContext context) {
        super(document);
        final Document shards = document.get("shards", Document.class);
        // The SHARDS stage lists every shard name in document order, including shards skipped
        // below.
        final QueryStage root = new GenericStage(context, "SHARDS", new Document("shards", new ArrayList<>(shards.keySet())));
        for (final Map.Entry<String, Object> entry : shards.entrySet()) {
            // Entries whose value is not a document add no child.
            if (!(entry.getValue() instanceof Document)) {
                continue;
            }
            final Document shard = (Document) entry.getValue();
            // The shard name leads the path of every stage parsed for it.
            context.pushPath(entry.getKey());
            // The path is popped in finally, so a failed parse does not leave the name on it for
            // later shards.
            try {
                final List stages = shard.getList("stages", Document.class);
                // A shard with a stages list is parsed as a list of stages; otherwise the shard
                // document itself is the plan.
                final QueryStage stage = stages != null ? parseStageList(stages, context, null) : QueryStage.parse(context, shard);
                // A shard that yields no stage adds no child.
                if (stage != null) {
                    root.addChild(stage);
                }
            }
            finally {
                context.popPath();
            }
        }
        setRootStage(root);
    }
}
