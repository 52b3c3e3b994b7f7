package t3.utils.queryplan.stages.views;

import app.utils.queryplan.UnsupportedStage;

/**
 * The view of a plan that could not be read: its whole document.
 */
public class UnsupportedStageView extends StageDetailsView {

    public UnsupportedStageView(UnsupportedStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        // getTemplatePath uses the title, so this view's path ends in "Not supported.html".
        return "Not supported";
    }
}
