package t3.utils.queryplan.stages.views;

import org.bson.Document;

import app.utils.queryplan.QueryStage;
import app.utils.queryplan.StageView;
import t3.utils.queryplan.render.RenderedText;
import t3.utils.queryplan.render.ViewTemplate;

/**
 * Shows a stage by its name and the values of its document (input stages left out).
 */
public class StageDetailsView extends StageView {

    public StageDetailsView(QueryStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        // The stage name as given. It also forms the template path.
        return getStage().getStage();
    }

    @Override
    protected String getTemplatePath() {
        // For example, IXSCAN gives "t3/utils/queryplan/stages/views/IXSCAN.html". A subclass that
        // overrides getTitle changes this path too.
        return "t3/utils/queryplan/stages/views/" + getTitle() + ".html";
    }

    @Override
    public long getTimeMillis() {
        return getStage().getTimeMillis();
    }

    /** The stage's own values as JSON; no template resource is read. */
    @Override
    public RenderedText renderView() {
        Document document = getStage().getFilteredDocument();
        // No document gives an empty text, never null.
        return new ViewTemplate(getTitle(), document == null ? "" : document.toJson());
    }
}
