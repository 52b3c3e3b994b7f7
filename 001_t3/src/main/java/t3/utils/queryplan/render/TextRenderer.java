/*
 * Builds the text of a rendered query plan: each line gets two spaces per level and a newline.
 */
package t3.utils.queryplan.render;

/**
 * Collects plain text lines, indented by level.
 */
public class TextRenderer implements RenderedText {

    private static final String INDENT = "  ";

    private final String title;
    private final StringBuilder text = new StringBuilder();

    public TextRenderer(String title) {
        this.title = title;
    }

    /**
     * Level 2 puts four spaces before the line; a level of 0 or less adds no indent.
     */
    public void writeLine(int level, String line) {
        for (int i = 0; i < level; i++) {
            text.append(INDENT);
        }
        text.append(line).append('\n');
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text.toString();
    }
}
