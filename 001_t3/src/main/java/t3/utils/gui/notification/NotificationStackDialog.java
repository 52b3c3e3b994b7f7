/*
 * Shows a list of notifications one at a time. The dialog has a navigation bar (previous, counter,
 * next, Dismiss all), a content area (icon, title, message, per-entry Dismiss) and an action bar
 * (optional details link, Dismiss link). The list passed to the constructor is stored and changed
 * in place: dismissals remove entries, and addNotifications appends entries and jumps to the
 * newest one. showNotification refreshes every widget from currentIndex, shows either the
 * navigation bar or the top Dismiss button depending on the list size, and switches the shell
 * between the expanded and collapsed heights. onChange runs after a dismissal that leaves entries
 * behind, and onClose runs when the dialog closes.
 */
package t3.utils.gui.notification;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import app.utils.gui.Colors;
import app.utils.gui.FontKey;
import app.utils.gui.ImageCache;
import app.utils.gui.SystemFonts;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

class NotificationStackDialog extends NotificationDialogBase {
    /**
     * The expanded size is used while the navigation bar shows (more than one entry) and the
     * collapsed size otherwise. Both are 356 units wide before DPI scaling; their heights are 210
     * and 176.
     */
    private Point expandedSize = new Point((int) Math.round(356 * SwtHelper.getDpiScaleX()), (int) Math.round(210 * SwtHelper.getDpiScaleY()));
    private Point collapsedSize = new Point((int) Math.round(356 * SwtHelper.getDpiScaleX()), (int) Math.round(176 * SwtHelper.getDpiScaleY()));

    /**
     * A raw list whose elements showNotification casts to Notification. Removals here also change
     * the caller's list.
     */
    private List notifications;
    /**
     * The index of the displayed entry. dismissCurrent, showPrevious and showNext keep it within
     * 0..size-1 while the list is not empty.
     */
    private int currentIndex = 0;
    private NavigationBar navigationBar;
    private Label counterLabel;
    private Label iconLabel;
    private Label titleLabel;
    private ToolItem dismissItem;
    private Label messageLabel;
    private Label detailsLabel;
    private final Runnable onChange;

    NotificationStackDialog(Shell shell, List notifications, Runnable onChange) {
        super(shell);
        // Starts expanded; showNotification picks the real size once the dialog is open.
        this.shellSize = expandedSize;
        this.onChange = onChange;
        this.notifications = notifications;
    }

    @Override
    protected void createNavigationBar(Composite parent) {
        navigationBar = new NavigationBar(parent, SWT.NONE);
        navigationBar.setBackground(getPanelBackground());
        // Two columns: the previous/counter/next controls, then Dismiss all.
        navigationBar.setLayout(LayoutBuilder.create().numColumns(2).margins(15, 7).build());
        navigationBar.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        navigationBar.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());
        navigationBar.addPaintListener(ev -> SwtHelper.drawControlBorder(ev.gc, navigationBar, borderColor, false, true, false, false));

        createNavigationControls(navigationBar);
        // This local variable hides the field of the same name, so the dismissItem field refers
        // only to the per-entry button from createContent.
        ToolItem dismissItem = createDismissButton(navigationBar, "Dismiss all");
        dismissItem.getParent().setBackground(navigationBar.getBackground());
    }

    private Color getPanelBackground() {
        Color c = Theme.getColor("primary-background", Colors.fromRgb(227, 227, 227));
        // In a dark theme each channel is raised by 6 before Colors.clampedRgb; for example,
        // 40,40,40 becomes 46,46,46. A light theme keeps the theme colour, falling back to
        // 227,227,227.
        int delta = ThemeManager.instance.isDarkTheme() ? 6 : 0;
        return Colors.clampedRgb(c.getRed() + delta, c.getGreen() + delta, c.getBlue() + delta);
    }

    @Override
    protected void createContent(Composite parent) {
        NotificationPanel content = new NotificationPanel(parent, SWT.NONE);
        content.setBackground(getDialogBackground());
        // Two columns: the icon wrapper on the left, and on the right the title row above the
        // message.
        content.setLayout(LayoutBuilder.create().margins(15, 11).spacing(0, 7).numColumns(2).build());
        content.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        content.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        Composite iconWrapper = new Composite(content, SWT.NONE);
        iconWrapper.setBackground(content.getBackground());
        iconWrapper.setLayout(LayoutBuilder.create().margins(0, 0).extendedMargins(0, 10, 3, 0).build());
        // Spanning two rows keeps the icon beside both the title row and the message.
        iconWrapper.setLayoutData(LayoutDataBuilder.create().span(1, 2).align(SWT.FILL, SWT.FILL).grab(false, true).build());
        iconWrapper.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        this.iconLabel = new Label(iconWrapper, SWT.NONE);
        iconLabel.setBackground(iconWrapper.getBackground());
        iconLabel.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        Composite topContent = new Composite(content, SWT.NONE);
        topContent.setBackground(content.getBackground());
        // The title and the per-entry Dismiss button share one row.
        topContent.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());
        topContent.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        topContent.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        this.titleLabel = new Label(topContent, SWT.NONE);
        titleLabel.setBackground(topContent.getBackground());
        titleLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        titleLabel.setFont(SystemFonts.getFont(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
        titleLabel.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        // This button is visible only when the list holds a single entry; see showNotification.
        dismissItem = createDismissButton(topContent, "Dismiss");
        dismissItem.getParent().setBackground(topContent.getBackground());

        this.messageLabel = new Label(content, SWT.WRAP);
        messageLabel.setBackground(content.getBackground());
        messageLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        messageLabel.setFont(SystemFonts.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        messageLabel.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        if (Platform.isLinux() && !ThemeManager.instance.isDarkTheme()) {
            titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            messageLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
    }

    @Override
    protected void createActionBar(Composite parent) {
        ActionPanel actionPanel = new ActionPanel(parent, SWT.NONE);
        actionPanel.setBackground(getDialogBackground());
        // Two columns: the details link, which grabs the spare width, and the Dismiss link.
        actionPanel.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).extendedMargins(15, 15, 11, 10).build());
        actionPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        actionPanel.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());
        actionPanel.addPaintListener(ev -> SwtHelper.drawControlBorder(ev.gc, actionPanel, borderColor, true, false, false, false));

        detailsLabel = new Label(actionPanel, SWT.NONE);
        detailsLabel.setFont(SystemFonts.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        detailsLabel.setBackground(actionPanel.getBackground());
        detailsLabel.setForeground(Theme.getColor("links", Colors.fromRgb(68, 128, 234)));
        detailsLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // Only the hover cursor is set here. showNotification attaches the click handler for each
        // entry it shows.
        detailsLabel.addListener(SWT.MouseEnter, ev -> detailsLabel.setCursor(handCursor));

        // A label used as a link that dismisses the entry currently shown.
        Label dismissItem = new Label(actionPanel, SWT.NONE);
        dismissItem.setText("Dismiss");
        dismissItem.addListener(SWT.MouseUp, ev -> {
            getParentShell().forceFocus();
            dismissCurrent();
        });

        dismissItem.setFont(SystemFonts.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        dismissItem.setBackground(actionPanel.getBackground());
        dismissItem.setForeground(Theme.getColor("links", Colors.fromRgb(68, 128, 234)));
        dismissItem.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
        dismissItem.addListener(SWT.MouseEnter, ev -> dismissItem.setCursor(handCursor));
    }

    /**
     * With one entry left, index 0 is removed and the dialog closes without running onChange.
     * Otherwise the current entry is removed and the index steps back if it now points past the
     * end. For example, with 3 entries at index 2, removing leaves 2 entries, 2 > 1, so the index
     * becomes 1.
     */
    private void dismissCurrent() {
        if (notifications.size() < 2) {
            notifications.remove(0);
            close();
        } else {
            notifications.remove(currentIndex);
            if (currentIndex > (notifications.size() - 1)) {
                currentIndex--;
            }
            showNotification(currentIndex);
            onChange.run();
        }
    }

    private void createNavigationControls(Composite parent) {
        Composite navigationControls = new Composite(parent, SWT.NONE);
        navigationControls.setBackground(parent.getBackground());
        navigationControls.setLayout(LayoutBuilder.create().numColumns(3).margins(0, 0).spacing(4, 0).build());
        navigationControls.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        navigationControls.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        int style = 8929280;
        ToolBar previousToolbar = new ToolBar(navigationControls, style);
        previousToolbar.setBackground(parent.getBackground());
        previousToolbar.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
        previousToolbar.addListener(SWT.MouseEnter, ev -> previousToolbar.setCursor(handCursor));

        ToolItem previousItem = new ToolItem(previousToolbar, SWT.PUSH);
        // The icon path is the theme's notification icon folder prefix joined with the file name.
        previousItem.setImage(ImageCache.getImage(ThemeManager.instance.getNotificationIconPath() + "Arrow_left.png"));
        previousItem.setToolTipText("Previous");
        previousItem.addListener(SWT.Selection, ev -> {
            getParentShell().forceFocus();
            showPrevious();
        });

        counterLabel = new Label(navigationControls, SWT.NONE);
        counterLabel.setBackground(parent.getBackground());
        if (Platform.isLinux() && !ThemeManager.instance.isDarkTheme()) {
            counterLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
        counterLabel.setLayoutData(LayoutDataBuilder.create().build());
        counterLabel.setFont(SystemFonts.getFont(FontKey.DISMISSIBLE_DIALOG_SWITCHER_FONT, Display.getDefault()));
        // Filled from currentIndex when the control is built; showNotification rewrites it on
        // every change.
        counterLabel.setText(getCounterText());
        counterLabel.addListener(SWT.MouseUp, ev -> getParentShell().forceFocus());

        ToolBar nextToolbar = new ToolBar(navigationControls, style);
        nextToolbar.setBackground(parent.getBackground());
        nextToolbar.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
        nextToolbar.addListener(SWT.MouseEnter, ev -> nextToolbar.setCursor(handCursor));

        ToolItem nextItem = new ToolItem(nextToolbar, SWT.PUSH);
        nextItem.setImage(ImageCache.getImage(ThemeManager.instance.getNotificationIconPath() + "Arrow_right.png"));
        nextItem.setToolTipText("Next");
        nextItem.addListener(SWT.Selection, ev -> {
            getParentShell().forceFocus();
            showNext();
        });
    }

    /**
     * Appends the entries and jumps to the last one. The dialog must already be open, because
     * showNotification writes to its labels.
     */
    void addNotifications(List notifications) {
        this.notifications.addAll(notifications);
        showNotification(this.notifications.size() - 1);
    }

    private void showPrevious() {
        // Wraps around: with 4 entries, previous from index 0 goes to index 3.
        showNotification(currentIndex != 0 ? (currentIndex - 1) : (notifications.size() - 1));
    }

    private void showNext() {
        // Wraps around: next from the last index goes back to 0.
        showNotification(currentIndex != (notifications.size() - 1) ? (currentIndex + 1) : 0);
    }

    /**
     * currentIndex is set before the counter text is built, so the counter shows the new position.
     */
    private void showNotification(int index) {
        Notification n = (Notification) notifications.get(index);
        currentIndex = index;
        int n_sz = notifications.size();

        if (navigationBar != null) {
            if (counterLabel != null) counterLabel.setText(getCounterText());
            // The bar shows only with two or more entries. GridData.exclude makes a hidden bar
            // take no room in the layout.
            navigationBar.setVisible(n_sz > 1);
            ((GridData) navigationBar.getLayoutData()).exclude = !navigationBar.isVisible();
        }

        iconLabel.setImage(n.getIconSource().getIcon());
        titleLabel.setText(n.getTitle());
        messageLabel.setText(n.getMessage());

        // This is the opposite of the navigation bar: a single entry gets the per-entry Dismiss,
        // and several entries get Dismiss all in the bar.
        dismissItem.getParent().setVisible(n_sz < 2);
        ((GridData) dismissItem.getParent().getLayoutData()).exclude = !dismissItem.getParent().isVisible();

        // Re-lays out the parents so the new title and message are measured.
        titleLabel.getParent().layout();
        messageLabel.getParent().layout();

        // Without details the link is hidden, but the handler from an earlier entry stays attached
        // to it.
        if (n.getDetails() != null) {
            detailsLabel.setText(n.getDetails());
            // Replace the click handler left over from the previously shown notification
            if (detailsLabel.getListeners(SWT.MouseUp).length > 0) {
                // Removes only the first MouseUp listener. That is the handler from the previous
                // call, because detailsLabel gets no other MouseUp listener.
                detailsLabel.removeListener(SWT.MouseUp, detailsLabel.getListeners(SWT.MouseUp)[0]);
            }

            // The lambda captures n, so the link acts on the entry shown when the handler was
            // attached.
            detailsLabel.addListener(SWT.MouseUp, ev -> {
                getParentShell().forceFocus();
                n.getAction().run();
                if (n.isDismissOnAction()) dismissCurrent();
            });

            detailsLabel.setVisible(true);
            detailsLabel.getParent().layout();
        } else detailsLabel.setVisible(false);

        // Chooses the height by whether the navigation bar is visible, then resizes and re-lays
        // out before updateLocation places the shell.
        shellSize = navigationBar.isVisible() ? expandedSize : collapsedSize;
        getShell().setSize(shellSize);
        getShell().layout(true, true);
        updateLocation();
    }

    @Override
    public int open() {
        // Returns CANCEL without opening when the list is empty. Otherwise it shows the newest entry
        // once the base open returns OK.
        int ret = CANCEL;
        if (notifications.size() > 0) {
            ret = super.open();
            if (ret == OK) showNotification(notifications.size() - 1);
        }
        // Focus returns to the parent shell whether or not the dialog opened.
        getParentShell().forceFocus();
        return ret;
    }

    private String getCounterText() {
        // For example, index 0 with 3 entries gives "Notification 1 of 3".
        return "Notification " + (currentIndex + 1) + " of " + notifications.size();
    }

    @Override
    public boolean close() {
        // onClose runs before the base close takes the shell down.
        if (onClose != null) onClose.run();
        return super.close();
    }
}
