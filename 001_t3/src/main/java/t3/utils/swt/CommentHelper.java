/*
 * Hands the text widget and prefix unchanged to WidgetUtils.toggleLineComment. The private
 * constructor means the class is never instantiated.
 */
package t3.utils.swt;

import org.eclipse.swt.custom.StyledText;

import t3.utils.widgets.WidgetUtils;

/**
 * {@link WidgetUtils#toggleLineComment} under another name.
 */
public final class CommentHelper {

    private CommentHelper() {
    }

    public static void toggleComment(StyledText text, String prefix) {
        WidgetUtils.toggleLineComment(text, prefix);
    }
}
