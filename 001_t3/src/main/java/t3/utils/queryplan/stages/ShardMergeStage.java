/*
 * Plan node for a SHARD_MERGE stage; it builds on ShardAwareStage instead of ParentStage.
 */
package t3.utils.queryplan.stages;

import java.util.List;

import org.bson.Document;

import app.utils.queryplan.ShardAwareStage;
import app.utils.queryplan.PlanContext;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.stages.views.StageDetailsView;

/**
 * SHARD_MERGE: merges the results of several shards.
 */
public class ShardMergeStage extends ShardAwareStage {

    public ShardMergeStage(final PlanContext context, final Document document) {
        super(context, document);
    }

    @Override
    public List<StageView> createViews() {
        return List.of(new StageDetailsView(this));
    }
}
