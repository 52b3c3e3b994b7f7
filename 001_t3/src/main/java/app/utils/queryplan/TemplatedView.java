/*
 * Base for sub-views that hold a display name and a start and end time, and render themselves from
 * a text template on the classpath. loadTemplate reads the resource named by getTemplatePath as
 * UTF-8 and pairs it with getType. An IOException is logged and gives null, so renderView can
 * return null.
 */
package app.utils.queryplan;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.queryplan.render.PlanRenderable;
import t3.utils.queryplan.render.RenderedText;
import t3.utils.queryplan.render.ViewTemplate;

/**
 * Base class for subviews rendered from a template resource.
 */
public abstract class TemplatedView implements PlanRenderable {
    private final String displayName;
    private final long startTime;
    private final long endTime;

    public TemplatedView(final String displayName, final long startTime, final long endTime) {
        this.displayName = displayName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public ViewTemplate loadTemplate() {
        try {
            // Guava's Resources.getResource throws IllegalArgumentException when the path is not
            // on the classpath. That exception is not caught here and reaches the caller, unlike a
            // read failure.
            return new ViewTemplate(this.getType(), Resources.toString(Resources.getResource(this.getTemplatePath()),
                    Charsets.UTF_8));
        }
        catch (final IOException e) {
            Logger.error(e);
            return null;
        }
    }

    public abstract String getType();

    protected abstract String getTemplatePath();

    @Override
    public RenderedText renderView() {
        return this.loadTemplate();
    }
}
