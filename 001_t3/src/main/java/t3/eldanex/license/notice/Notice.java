package t3.eldanex.license.notice;

import com.google.common.base.Preconditions;

import t3.utils.AppLicense;
import t3.utils.connman.version.Connection2;

/**
 * The kind and message are fixed and not null, while the other fields are set by NoticeBuilder.
 */
public class Notice {

    private final NoticeKind owner;
    private final String message;
    /**
     * The severity defaults to INFO.
     */
    NoticeLevel severity = NoticeLevel.INFO; // level of info

    // license state when the notice was created.
    Connection2 license = AppLicense.getConnectionInfo();

    // true if this notice can be suppressed.
    boolean suppressible = false;

    // true to show this notice even if it was dismissed before
    public boolean acknowledged = false;

    /**
     * A null owner or message throws NullPointerException.
     */
    Notice(NoticeKind owner, String message) {
        Preconditions.checkNotNull(owner);
        Preconditions.checkNotNull(message);
        this.owner = owner;
        this.message = message;
    }

    /**
     * @return the severity
     */
    public NoticeLevel getSeverity() {
        return severity;
    }

    /**
     * @return the license state of this notice
     */
    public Connection2 getLicense() {
        return license;
    }

    /**
     * @return the owner
     */
    public NoticeKind getOwner() {
        return owner;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the suppressible
     */
    public boolean isSuppressible() {
        return suppressible;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }


}
