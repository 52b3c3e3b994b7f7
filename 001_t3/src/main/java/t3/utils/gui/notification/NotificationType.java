package t3.utils.gui.notification;

import org.eclipse.swt.graphics.Image;

import app.utils.docsview.MessageLevel;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * The kind of a notification, which gives its icon.
 */
public enum NotificationType {
    INFO(IconKey.Info),
    SUCCESS(IconKey.Success),
    WARNING(IconKey.Warning),
    ERROR(IconKey.Error);

    private final IconKey icon;

    NotificationType(IconKey icon) {
        this.icon = icon;
    }

    /**
     * Looked up in the registry on each call.
     */
    public Image getIcon() {
        return IconRegistry.getIcon(icon);
    }

    /** The kind for a log level: warnings and errors keep theirs, anything else is information. */
    public static NotificationType of(MessageLevel level) {
        // A null level throws NullPointerException; every level but ERROR and WARNING, including
        // new ones, maps to INFO.
        switch (level) {
            case ERROR:
                return ERROR;
            case WARNING:
                return WARNING;
            default:
                return INFO;
        }
    }
}
