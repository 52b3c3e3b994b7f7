package t3.utils.queryplan.render;

/**
 * Text shown for a part of a query plan, with its title.
 */
public interface RenderedText {

    String getTitle();

    /**
     * Plain indented lines or markup, depending on the implementation.
     */
    String getText();
}
