/*
 * Shows a short-lived toast with an icon, a wrapping message and a Dismiss button, and closes it
 * after the configured toast duration. Opening schedules an expiry task on a java.util.Timer.
 * Calling update swaps the icon and text and restarts the timer with a close task, so each update
 * gives the popup a full duration again. Both tasks pass close back to the default SWT display.
 * While a stack dialog is visible for the same parent shell, the popup moves up to sit above it.
 */
package t3.utils.gui.notification;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.gui.theming.ThemeManager;

class NotificationPopup extends NotificationDialogBase {
    /**
     * A new Timer is created on each restart because a cancelled java.util.Timer cannot schedule
     * any more tasks.
     */
    private Timer timer = new Timer();
    /**
     * Read once when the popup is built; Timer.schedule uses it as a delay in milliseconds.
     */
    private final long displayDuration = AppProperties.getInstance().getToastNotificationDuration();

    protected NotificationType iconSource;
    private Label iconLabel;
    private String text;
    private Label messageLabel;

    NotificationPopup(Shell shell, NotificationType iconSource, String text) {
        super(shell);
        // The 356x78 base size is scaled by DPI; for example, at an X scale of 1.5 the width is
        // round(534.0) = 534.
        this.shellSize = new Point((int) Math.round(356 * SwtHelper.getDpiScaleX()), (int) Math.round(78 * SwtHelper.getDpiScaleY()));
        this.iconSource = iconSource;
        this.text = text;
    }

    @Override
    protected void createContent(Composite parent) {
        NotificationPanel content = new NotificationPanel(parent, SWT.NONE);
        content.setBackground(getDialogBackground());
        // Three columns: icon, message and Dismiss button.
        content.setLayout(LayoutBuilder.create().margins(15, 8).spacing(15, 0).numColumns(3).build());
        content.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        // A click anywhere on the popup returns focus to the parent shell, and each label repeats
        // this listener.
        content.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        iconLabel = new Label(content, SWT.NONE);
        iconLabel.setBackground(content.getBackground());
        iconLabel.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
        iconLabel.setImage(getIconSource().getIcon());
        iconLabel.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        messageLabel = new Label(content, SWT.WRAP);
        messageLabel.setBackground(content.getBackground());
        // On Linux with a light theme, the message uses the system list foreground colour.
        if (Platform.isLinux() && !ThemeManager.instance.isDarkTheme()) {
            messageLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
        messageLabel.setText(text);
        messageLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        messageLabel.setFont(SystemFonts.getFont(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
        messageLabel.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        // The button's parent gets the panel background.
        createDismissButton(content, "Dismiss").getParent().setBackground(content.getBackground());
    }

    /**
     * Reuses an open popup for a new message and re-lays out the shell so the wrapped text fits.
     * It must run after createContent, because it writes to the labels created there.
     */
    void update(NotificationType iconSource, String text) {
        setIconSource(iconSource);
        iconLabel.setImage(getIconSource().getIcon());
        this.text = text;
        messageLabel.setText(this.text);
        restartTimer();
        getShell().layout(true, true);
    }

    private void restartTimer() {
        // Cancelling drops the pending expiry or close task, so only the newly scheduled
        // PopupCloseTask can close the popup.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new PopupCloseTask(this), displayDuration);
    }

    @Override
    protected void updateLocation() {
        super.updateLocation();
        // Place the popup above the stack dialog while that one is showing
        NotificationStackDialog stackDialog = MessageReporter.reporter.getStackDialog(getParentShell());
        if (stackDialog != null && stackDialog.getShell().isVisible()) {
            // The new y is the parent's bottom minus the popup height, a 25-unit gap, the stack
            // dialog's height and an 8-unit gap. For example, with parent y 0, height 800, popup
            // 78 and stack 210 at scale 1: 800-78-25-210-8 = 479. The x set by the base class is
            // kept.
            Rectangle pRect = getParentShell().getBounds();
            getShell().setLocation(getShell().getLocation().x, pRect.y + pRect.height - shellSize.y -
                    (int) Math.round(25 * SwtHelper.getDpiScaleY()) - stackDialog.getShell().getSize().y -
                    (int) Math.round(8 * SwtHelper.getDpiScaleY()));
        }
    }

    @Override
    public int open() {
        int ret = super.open();
        if (ret == OK) {
            // These listeners are attached only after a successful open: disposing the parent
            // closes the popup, and disposing the popup's own shell cancels any pending timer
            // task.
            getParentShell().addDisposeListener(ev -> close());
            getShell().addDisposeListener(ev -> timer.cancel());
            timer.schedule(new PopupExpiryTask(this), displayDuration);
            // Runs again after open so the check for a visible stack dialog applies to the first
            // placement.
            updateLocation();
        }
        // Focus returns to the parent shell whether or not the open succeeded.
        getParentShell().forceFocus();
        return ret;
    }

    @Override
    public boolean close() {
        // Cancels pending tasks before onClose runs and before the base close.
        timer.cancel();
        if (onClose != null) onClose.run();
        return super.close();
    }

    public NotificationType getIconSource() {
        return iconSource;
    }

    public void setIconSource(NotificationType iconSource) {
        this.iconSource = iconSource;
    }
}
