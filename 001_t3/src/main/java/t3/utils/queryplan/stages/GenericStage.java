package t3.utils.queryplan.stages;

import java.util.List;

import org.bson.Document;

import app.utils.queryplan.NamedStage;
import app.utils.queryplan.PlanContext;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.stages.views.StageDetailsView;

/**
 * A part of a plan without a stage of its own (for example an aggregation stage such as $cursor),
 * named by its key.
 */
public class GenericStage extends NamedStage {

    public GenericStage(final PlanContext context, final String name, final Document document) {
        // The name is passed in separately because this part has no stage of its own.
        super(context, name, document);
    }

    @Override
    public List<StageView> createViews() {
        // Only the details view. List.of gives a list that cannot be changed.
        return List.of(new StageDetailsView(this));
    }
}
