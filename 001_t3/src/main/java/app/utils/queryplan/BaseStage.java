/*
 * Abstract stage type that adds nothing to QueryStage beyond its constructor.
 */
package app.utils.queryplan;

import org.bson.Document;

public abstract class BaseStage extends QueryStage {
    protected BaseStage(final PlanContext planContext, final Document document) {
        super(planContext, document);
    }
}
