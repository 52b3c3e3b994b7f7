package t3.utils.queryplan.render;

/**
 * The markup text of a view (a stage's help or statistics), with the view's title.
 */
public class ViewTemplate implements RenderedText {

    private final String title;
    private final String text;

    /**
     * Title and text are kept as given. StageDetailsView passes an empty text when a stage has no
     * document.
     */
    public ViewTemplate(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }
}
