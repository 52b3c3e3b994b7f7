package t3.utils.gui.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import app.utils.docsview.MessageLevel;

/**
 * Shows notifications in the bottom right corner of a shell: short messages as a toast that closes by
 * itself, and notifications with a title (and maybe an action) in a stack the user dismisses. Each
 * shell has at most one toast and one stack. Must be used on the UI thread.
 */
public class MessageReporter {

    /**
     * Three names for the same shared reporter.
     */
    public static final MessageReporter INSTANCE = new MessageReporter();
    public static final MessageReporter DEFAULT = INSTANCE;
    public static final MessageReporter reporter = INSTANCE;

    /**
     * Keyed by parent shell; an entry is removed by its window's close hook.
     */
    private final Map<Shell, NotificationPopup> popups = new HashMap<>();
    private final Map<Shell, NotificationStackDialog> stacks = new HashMap<>();

    /** Shows the message as a toast; a toast already showing on the shell shows it instead. */
    public void show(Shell shell, NotificationType type, String message) {
        NotificationPopup popup = popups.get(shell);
        // Only a toast still on screen is reused; otherwise a new toast replaces the map entry.
        if (popup != null && popup.getShell() != null && !popup.getShell().isDisposed()) {
            popup.update(type, message);
            return;
        }
        popup = new NotificationPopup(shell, type, message);
        popups.put(shell, popup);
        popup.setOnClose(() -> popups.remove(shell));
        popup.open();
    }

    public void show(Shell shell, MessageLevel level, String message) {
        show(shell, NotificationType.of(level), message);
    }

    /** Adds the notification to the shell's stack, opening the stack if needed. */
    public void show(Shell shell, Notification notification) {
        NotificationStackDialog stack = stacks.get(shell);
        // The stack takes lists; this one holds only the new notification.
        List<Notification> added = new ArrayList<>();
        added.add(notification);
        if (stack != null && stack.getShell() != null && !stack.getShell().isDisposed()) {
            stack.addNotifications(added);
            return;
        }
        NotificationPopup popup = popups.get(shell);
        // Captures the toast showing now, if any, and has it recompute its place when the stack
        // calls back.
        stack = new NotificationStackDialog(shell, added, () -> {
            if (popup != null) {
                popup.updateLocation();
            }
        });
        stacks.put(shell, stack);
        stack.setOnClose(() -> stacks.remove(shell));
        stack.open();
    }

    /** Closes the shell's notification stack, if one is open. */
    public void closeStack(Shell shell) {
        // The map entry is dropped by the stack's close hook, not here.
        NotificationStackDialog stack = stacks.get(shell);
        if (stack != null) {
            stack.close();
        }
    }

    /** The notification stack open on the shell, or null. */
    NotificationStackDialog getStackDialog(Shell shell) {
        return stacks.get(shell);
    }
}
