/*
 * Shows one notice at a time in a collapsible coloured bar and queues the rest. Callers post
 * builders through the Notifier methods. post drops empty messages and runs enqueue on the UI
 * thread. enqueue filters out notices saved as dismissed, replaces any queued notice of the same
 * kind and pushes the new one to the head of the deque. showNext displays the head, or collapses
 * the bar when the deque is empty, unless the bar is disposed. The close button, the dismiss link
 * and the message link's listener all pop the head through dismissCurrent.
 */
package t3.eldanex.license.notice;

import com.google.common.base.Strings;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Used for displaying notices to the user.
 */
public final class NoticeBar extends Composite implements Notifier {

    /**
     * Notices waiting to be shown, newest at the head, and the head is the one showNext displays.
     * Compound steps lock on this deque so that a check and the change that follows it see the
     * same contents.
     */
    private final Deque pending = new ConcurrentLinkedDeque();
    /**
     * Spacer row above the message: two pixels high across the first two columns, and given the
     * bar's colour in display.
     */
    final Label topLabel;
    final Label bottomLabel;
    /**
     * Holds the notice text, which may contain anchor tags whose clicks go to NoticeLinkListener.
     */
    final Link messageLink;
    /**
     * Fixed link that dismisses the current notice for good; it is hidden and excluded from the
     * layout for notices that are not suppressible.
     */
    final Link suppressLink;
    /**
     * Sits in the third column and spans all three rows; it holds the close button unless the bar
     * is kept open.
     */
    final ToolBar toolBar;
    /**
     * Consumers that receive the host of each action link clicked in a message; NoticeLinkListener
     * reads this list directly.
     */
    final List listeners;

    public NoticeBar(Composite parent, int style) {
        // Builds a bar that has a close button and on which action links close the current notice.
        this(parent, style, false);
    }

    /**
     * keepOpen true leaves out the close button and keeps unrecognised action links from closing
     * the notice.
     */
    public NoticeBar(Composite parent, int style, boolean keepOpen) {
        super(parent, style);
        // Three columns: the message and suppress link sit in the first two, and the toolbar sits
        // in the third.
        setLayout(LayoutBuilder.create()
                .numColumns(3)
                .extendedMargins(4, 0, 0, 0)
                .margins(8, 0)
                .build());

        listeners = new LinkedList();

        topLabel = new Label(this, SWT.NONE);
        topLabel.setLayoutData(LayoutDataBuilder.create()
                .hint(0, 2)
                .span(2, 1)
                .build());

        toolBar = new ToolBar(this, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.create()
                .span(1, 3)
                .grab(false, false)
                .align(SWT.END, SWT.TOP)
                .build());

        // the close button is only offered when the bar is not kept open
        if (!keepOpen) {

            ToolItem close = new ToolItem(toolBar, SWT.PUSH);
            close.setImage(new LightIconTheme().getImage(IconKey.ClosePanel));
            close.addSelectionListener(new CloseNoticeListener(this));
        }

        // the message
        messageLink = new Link(this, SWT.WRAP);
        messageLink.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .align(SWT.BEGINNING, SWT.CENTER)
                .build());

        // keepOpen is passed on so that action links can leave the notice on screen.
        messageLink.addSelectionListener(new NoticeLinkListener(this, keepOpen));

        // the suppress option
        suppressLink = new Link(this, SWT.WRAP);
        suppressLink.setText("<a>(don't show again)</a>");
        suppressLink.setLayoutData(LayoutDataBuilder.create()
                .grab(false, true)
                .build());

        suppressLink.addSelectionListener(new DismissNoticeListener(this));

        // Spacer row below the message that mirrors topLabel.
        bottomLabel = new Label(this, SWT.NONE);
        bottomLabel.setLayoutData(LayoutDataBuilder.create()
                .hint(0, 2)
                .span(2, 1)
                .build());

        // Starts collapsed: a height hint of zero hides the bar until display switches it to its
        // preferred height.
        setLayoutData(LayoutDataBuilder.create()
                .hint(0, 0)
                .build());

    }


    /**
     * Removes all pending notices of the given kind and shows the next one.
     */
    @Override
    public void removeByKind(NoticeKind kind) {
        // Matching notices are collected first and removed afterwards, all under the lock, so that
        // enqueue and dismissCurrent cannot change the deque in between.
        synchronized (pending) {
            // remove the given type of notice from the queue.
            pending.removeAll((List) pending.stream()
                    .filter(n -> ((Notice) n).getOwner() == kind)
                    .collect(Collectors.toList()));
        }

        // Widgets may only be touched on the UI thread, so the refresh runs synchronously there;
        // if the head was removed, the next notice or an empty bar appears.
        SwtHelper.runSyncOnDefaultDisplay(this::showNext);
    }

    /**
     * @return true if there are any notices of the given kind.
     */
    @Override
    public boolean hasNotice(NoticeKind kind) {
        synchronized (pending) {
            return pending.stream()
                    .anyMatch(n -> ((Notice) n).getOwner() == kind);
        }
    }

    /**
     * Removes the current notice; unless acknowledged, it is remembered as dismissed.
     */
    final void dismissCurrent(boolean acknowledge) {
        // The head is the notice on screen, so popping it removes exactly what the user closed.
        // With false, the notice's kind is stored with its getLicense value and the properties are
        // saved, and enqueue later uses this to drop notices. On an empty deque the call only
        // refreshes the display.
        synchronized (pending) {
            if (!pending.isEmpty()) {
                Notice notice = (Notice) pending.pop();
                if (!acknowledge) {
                    AppProperties.getInstance().getDismissedNotifications().put(notice.getOwner(), notice.getLicense());
                    AppProperties.getInstance().save();
                }
            }
        }

        // show next pending.
        showNext();
    }

    private void showNext() {
        // Queued or synchronous callers can arrive after the bar is disposed, and SWT throws on
        // any access to a disposed widget.
        if (isDisposed()) {
            return;
        }

        final Notice pendingNotice;
        // Only the peek is locked; display runs outside the lock, so widget work never holds it.
        synchronized (pending) {
            if (!pending.isEmpty()) {
                pendingNotice = (Notice) pending.peek();
            } else {
                pendingNotice = null;
            }
        }

        // An empty deque collapses the bar instead of leaving the last message visible.
        if (pendingNotice != null) {
            display(pendingNotice);
        } else {
            // hide
            clearMessage();
        }
    }

    /**
     * Enqueue a new notice
     */
    private void enqueue(Notice notice) {
        // if we have a dismissed one with same owner, and same license, don't show.
        if (notice.isSuppressible() && !notice.isAcknowledged()) {
            // A suppressible, unacknowledged notice is dropped when its kind was dismissed with an
            // equal getLicense value, while a changed value lets it show again. Acknowledged
            // notices skip this check.
            Connection2 dismissed = (Connection2) AppProperties.getInstance().getDismissedNotifications().get(notice.getOwner());
            if (dismissed != null && notice.getLicense().equals(dismissed)) {
                return;
            }
        }

        // Example: with the deque holding [A of kind X, B of kind Y], a new notice C of kind X
        // gives [C, B]; C is shown, and B returns once C is closed.
        synchronized (pending) {
            // remove any others with this exact group if exists.
            pending.removeIf(n -> ((Notice) n).getOwner().equals(notice.getOwner()));

            // add to the top of the stack for processing - last in first out
            pending.push(notice);
        }

        // now pop to do the processing
        showNext();
    }

    private void display(Notice n) {
        // Each channel is lowered by the theme's decoration offset, so with an offset of 10 an
        // INFO bar becomes RGB(180, 230, 180). Every channel must stay within 0 to 255, or SWT's
        // RGB rejects it.
        int decorationOffset = ThemeManager.instance.getDecorationOffset();
        switch (n.getSeverity()) {
            case HINT:
                setBackground(ColorUtils.getColor(new RGB(
                        240 - decorationOffset, // RED
                        220 - decorationOffset, // Green
                        180 - decorationOffset  // Blue
                )));
                break;
            case WARNING:
                setBackground(ColorUtils.getColor(new RGB(
                        193 - decorationOffset, // RED
                        228 - decorationOffset, // Green
                        255 - decorationOffset  // Blue
                )));
                break;
            case ERROR:
                setBackground(ColorUtils.getColor(new RGB(
                        255 - decorationOffset, // RED
                        191 - decorationOffset, // Green
                        191 - decorationOffset  // Blue
                )));
                break;
            // Any level without its own case falls through to the INFO colour.
            default:
            case INFO:
                setBackground(ColorUtils.getColor(new RGB(
                        190 - decorationOffset, // RED
                        240 - decorationOffset, // Green
                        190 - decorationOffset  // Blue
                )));
                break;
        }

        // Setting the text replaces the earlier notice, since only the head is ever shown.
        messageLink.setText(n.getMessage());

        // layout the notice bar
        bottomLabel.setBackground(getBackground());
        // The child widgets do not take the composite's background, so each one is given it here,
        // and the message text is set to black.
        messageLink.setForeground(new Color(getDisplay(), 0, 0, 0));
        messageLink.setBackground(getBackground());
        suppressLink.setBackground(getBackground());
        topLabel.setBackground(getBackground());
        toolBar.setBackground(getBackground());

        // exclude stops the hidden link from reserving a grid cell, which leaves its space to the
        // message.
        if (n.isSuppressible()) {
            suppressLink.setVisible(true);
            ((GridData) suppressLink.getLayoutData()).exclude = false;
        } else {
            suppressLink.setVisible(false);
            ((GridData) suppressLink.getLayoutData()).exclude = true;
        }

        // layout our notice.
        setLayoutData(LayoutDataBuilder.create()
                .hint(0, SWT.DEFAULT)
                .build());

        // make layout changes effective:
        layout();
        // The bar's own height hint changed, so the parent must lay out again for the bar to grow.
        getParent().layout();
        messageLink.redraw();

    }

    /**
     * Returns the bar to the zero-height state the constructor starts in; the parent's layout
     * applies the new hint.
     */
    private void clearMessage() {
        // get rid of our message

        messageLink.setText("");

        // collapse the bar.
        setLayoutData(LayoutDataBuilder.create()
                .hint(0, 0)
                .build());

        // make layout changes effective:
        // redo the layout for our parent.
        getParent().layout();

    }

    @Override
    public void post(NoticeBuilder builder) {
        // build hands over the notice and empties the builder, so each builder can be posted only
        // once.
        Notice notice = builder.build();
        // Null or empty messages are dropped before they reach the queue or the display.
        if (!Strings.isNullOrEmpty(notice.getMessage())) {
            // enqueue reads preferences and updates widgets, so SwtHelper runs it synchronously
            // against this widget.
            SwtHelper.syncExecIfAlive(this, (Runnable) () -> enqueue(notice));
        }
    }

    /**
     * Registered consumers receive the host name of every action link clicked in a message.
     */
    @Override
    public void addListener(Consumer consumer) {
        // register the listener
        listeners.add(consumer);
    }

    @Override
    public void removeListener(Consumer consumer) {
        // unregister the listener
        listeners.remove(consumer);
    }
}
