package app.utils.queryplan;

import org.bson.Document;

/**
 * This stage has a stage name associated with it.
 */
public abstract class NamedStage extends QueryStage {
    /**
     * Kept separately from the stage field, because setStage is public and getStage can change
     * later while this name stays fixed.
     */
    private final String stageName;

    protected NamedStage(final PlanContext context, final String stageName, final Document document) {
        super(context, document);
        // Set before the subclass constructor body runs, so getStage already returns this name
        // there.
        setStage(stageName);
        this.stageName = stageName;
    }

    public String getStageName() {
        return this.stageName;
    }
}
