package app.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * The text of an editor, as the indentation helpers see it.
 */
public interface EditorText {

    Point getSelection();

    int getCaretOffset();

    String getText();

    /** The text from start to end, both included. */
    String getTextRange(int start, int end);

    /** Selects length characters from start; a negative length selects backwards. */
    void setSelectionRange(int start, int length);

    void replaceTextRange(int start, int length, String text);

    /** The number of spaces of one indent. */
    int getIndentWidth();

    static EditorText of(StyledText text) {
        // Every call reads through to the widget; nothing is cached.
        return new EditorText() {
            @Override
            public Point getSelection() {
                return text.getSelection();
            }

            @Override
            public int getCaretOffset() {
                return text.getCaretOffset();
            }

            @Override
            public String getText() {
                return text.getText();
            }

            @Override
            public String getTextRange(int start, int end) {
                // StyledText.getText(start, end) includes end, as this method's contract requires.
                return text.getText(start, end);
            }

            @Override
            public void setSelectionRange(int start, int length) {
                // StyledText accepts a negative length here and selects backwards from start.
                text.setSelectionRange(start, length);
            }

            @Override
            public void replaceTextRange(int start, int length, String newText) {
                text.replaceTextRange(start, length, newText);
            }

            @Override
            public int getIndentWidth() {
                // The widget's tab width, in characters, serves as the indent width.
                return text.getTabs();
            }
        };
    }
}
