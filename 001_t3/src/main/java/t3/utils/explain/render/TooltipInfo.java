package t3.utils.explain.render;

/**
 * What a node of the plan picture stands for: a short title and an explanation.
 */
public class TooltipInfo {

    /**
     * Both parts are kept as given.
     */
    private final String title;
    private final String text;

    public TooltipInfo(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
