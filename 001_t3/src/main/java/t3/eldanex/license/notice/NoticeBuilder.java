/*
 * Collects a notice's optional settings through chained calls and then hands the finished Notice
 * over once.
 */
package t3.eldanex.license.notice;

import com.google.common.base.Preconditions;

import t3.utils.connman.version.Connection2;

public class NoticeBuilder {
    private Notice notice;

    public NoticeBuilder(NoticeKind owner, String message) {
        this.notice = new Notice(owner, message);
    }

    /**
     * @return our notice and resets state
     */
    public Notice build() {
        // The builder is emptied here, so any setter called afterwards fails with a
        // NullPointerException.
        Notice n = notice;
        notice = null;
        return n;
    }

    public NoticeBuilder dismissible() {
        notice.suppressible = true;
        return this;
    }

    /**
     * Replaces the value captured when the notice was created; null is rejected.
     */
    public NoticeBuilder withLicense(Connection2 l) {
        Preconditions.checkNotNull(l);
        notice.license = l;
        return this;
    }

    public NoticeBuilder withSeverity(NoticeLevel severity) {
        Preconditions.checkNotNull(severity);
        notice.severity = severity;
        return this;
    }

    public NoticeBuilder markAcknowledged() {
        notice.acknowledged = true;
        return this;
    }

}
