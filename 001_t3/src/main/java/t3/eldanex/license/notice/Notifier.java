/*
 * Lets code post notices without knowing how they are shown. Each show method wraps a kind and a
 * message in a NoticeBuilder, presets the severity or the dismissible flag, and passes the builder
 * to post.
 */
package t3.eldanex.license.notice;

import java.util.function.Consumer;

public interface Notifier {

    /**
     * Remove any notices of the given kind.
     */
    void removeByKind(NoticeKind kind);

    /**
     * @return true if there are any notices of the given kind
     */
    boolean hasNotice(NoticeKind noticeKind);

    default void show(NoticeKind kind, String message) {
        post(new NoticeBuilder(kind, message));
    }

    /**
     * Dismissible notices offer the don't-show-again link and are filtered out after an earlier
     * dismissal of the same kind.
     */
    default void showDismissible(NoticeKind kind, String message) {
        post(new NoticeBuilder(kind, message).dismissible());
    }

    default void showHint(NoticeKind kind, String message) {
        post(new NoticeBuilder(kind, message).withSeverity(NoticeLevel.HINT));
    }

    default void showWarning(NoticeKind kind, String message) {
        post(new NoticeBuilder(kind, message).withSeverity(NoticeLevel.WARNING));
    }

    default void showDismissibleWarning(NoticeKind kind, String message) {
        post(new NoticeBuilder(kind, message).withSeverity(NoticeLevel.WARNING).dismissible());
    }

    default void showError(NoticeKind kind, String message) {
        post(new NoticeBuilder(kind, message).withSeverity(NoticeLevel.ERROR));
    }

    void post(NoticeBuilder noticeBuilder);

    /**
     * Listener support is optional; by default, registration and removal do nothing.
     */
    default void addListener(Consumer consumer) {
    }

    default void removeListener(Consumer consumer) {
    }

}
