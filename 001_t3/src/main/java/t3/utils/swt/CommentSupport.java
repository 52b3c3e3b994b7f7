/*
 * Passes the text widget and prefix as they are to WidgetUtils.toggleLineComment. The class holds
 * no state and has no instances.
 */
package t3.utils.swt;

import org.eclipse.swt.custom.StyledText;

import t3.utils.widgets.WidgetUtils;

/**
 * {@link WidgetUtils#toggleLineComment} under another name.
 */
public final class CommentSupport {

    private CommentSupport() {
    }

    public static void toggleLineComment(StyledText text, String prefix) {
        WidgetUtils.toggleLineComment(text, prefix);
    }
}
