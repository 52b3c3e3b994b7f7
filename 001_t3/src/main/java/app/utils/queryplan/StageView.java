package app.utils.queryplan;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.queryplan.render.PlanRenderable;
import t3.utils.queryplan.render.RenderedText;
import t3.utils.queryplan.render.ViewTemplate;

/**
 * Base class for a stage view.
 */
public abstract class StageView implements PlanRenderable {
    private final QueryStage stage;
    private boolean isDefault = false;

    public StageView(final QueryStage stage) {
        this.stage = stage;
    }

    public QueryStage getStage() {
        return this.stage;
    }

    /**
     * This is the total time for the stage to execute.
     *
     * @return the total time for the stage to execute
     */
    public long getTimeMillis() {
        // -1 means unknown, matching the convention in QueryStage. Subclasses override this when
        // they have a time.
        return -1;
    }

    /**
     * This is the total time for the stage to execute, minus the maximum time for one of the child stages.
     *
     * @return the total time for the stage exclusive of child stages
     */
    public long getExclusiveTimeMillis() {
        return this.getStage().getExclusiveTimeMillis();
    }

    /**
     * These defaults go together: a subclass that returns stats should also make hasStats return
     * true.
     */
    public TemplatedView getStats() {
        return null;
    }

    public boolean hasStats() {
        return false;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public void markDefault() {
        this.isDefault = true;
    }

    /**
     * Returns null after logging when the resource cannot be read. A missing resource makes
     * Guava's getResource throw IllegalArgumentException, and that is not caught here.
     */
    public ViewTemplate loadTemplate() {
        try {
            return new ViewTemplate(this.getTitle(), Resources.toString(Resources.getResource(this.getTemplatePath()),
                    Charsets.UTF_8));
        }
        catch (final IOException e) {
            Logger.error(e);
            return null;
        }
    }

    public abstract String getTitle();

    protected abstract String getTemplatePath();

    @Override
    public RenderedText renderView() {
        return this.loadTemplate();
    }
}
