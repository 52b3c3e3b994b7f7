package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Helpers for editor text widgets.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /** Gives the widget the select-all shortcut (Ctrl+A, or Cmd+A on macOS) and tabs of four. */
    public static void setupTextWidget(StyledText text) {
        text.setTabs(4);
        text.addListener(SWT.KeyDown, e -> {
            // MOD1 is Ctrl, or Command on macOS. Setting doit to false keeps the key from being
            // handled again.
            if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'a' || e.keyCode == 'A')) {
                text.selectAll();
                e.doit = false;
            }
        });
    }

    /**
     * Comments out the lines of the selection (or the caret's line) with the prefix at their start, or,
     * when every one of them is commented already, removes the prefix. The lines stay selected.
     */
    public static void toggleLineComment(StyledText text, String prefix) {
        Point selection = text.getSelection();
        int firstLine = text.getLineAtOffset(selection.x);
        int end = selection.y > selection.x ? selection.y - 1 : selection.y;
        int lastLine = text.getLineAtOffset(Math.max(selection.x, end));

        boolean allCommented = true;
        for (int line = firstLine; line <= lastLine; line++) {
            String content = text.getLine(line);
            // Blank lines never count as uncommented, so a block containing them can still be
            // uncommented. When commenting, they still get the prefix.
            if (!content.trim().isEmpty() && !content.stripLeading().startsWith(prefix)) {
                allCommented = false;
                break;
            }
        }

        StringBuilder replaced = new StringBuilder();
        for (int line = firstLine; line <= lastLine; line++) {
            String content = text.getLine(line);
            if (allCommented) {
                // Removes the first occurrence of the prefix; on a commented line, that is the one
                // after the indentation.
                int at = content.indexOf(prefix);
                if (at >= 0) {
                    content = content.substring(0, at) + content.substring(at + prefix.length());
                }
            } else {
                content = prefix + content;
            }
            replaced.append(content);
            if (line < lastLine) {
                replaced.append(text.getLineDelimiter());
            }
        }
        int start = text.getOffsetAtLine(firstLine);
        // The range ends before the last line's delimiter, so line breaks outside it stay
        // untouched.
        int length = text.getOffsetAtLine(lastLine) + text.getLine(lastLine).length() - start;
        text.replaceTextRange(start, length, replaced.toString());
        text.setSelection(start, start + replaced.length());
    }
}
