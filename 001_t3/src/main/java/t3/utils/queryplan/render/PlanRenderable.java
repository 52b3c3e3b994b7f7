package t3.utils.queryplan.render;

/**
 * A part of a query plan that can be shown as text; may give null when there is nothing to show.
 */
public interface PlanRenderable {

    /**
     * Null means no text for this part; the caller must allow for it.
     */
    RenderedText renderView();
}
