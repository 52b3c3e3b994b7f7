/*
 * Base window for notifications. It builds a zero-margin root composite and calls three hooks in
 * order (navigation bar, content, action bar), of which only content must be implemented. The size
 * comes from shellSize in initializeBounds, and the position is recomputed from the parent's
 * bounds. open registers Move and Resize listeners on the parent so the window keeps its corner,
 * and close removes them again.
 */
package t3.utils.gui.notification;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.Colors;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * A borderless notification window in the bottom right corner of its parent shell, following the
 * parent when it moves or resizes. From top to bottom: an optional navigation bar, the content and an
 * optional action bar.
 */
abstract class NotificationDialogBase extends Window {

    /** The size of the shell; subclasses set it before opening. */
    protected Point shellSize = new Point(356, 78);
    /**
     * Falls back to a light grey when the theme has no tab-border colour.
     */
    protected final Color borderColor = Theme.getColor("tab-border", Colors.fromRgb(188, 188, 188));
    /**
     * A system cursor belongs to the display, so it must not be disposed here.
     */
    protected final Cursor handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
    /** Runs when the notification closes. */
    protected Runnable onClose;

    /**
     * One listener instance serves both events, so close can remove the same reference it added.
     */
    private final Listener parentMoved = e -> updateLocation();

    protected NotificationDialogBase(Shell parent) {
        super(parent);
        setShellStyle(SWT.NO_TRIM | SWT.TOOL);
        // Without blocking, open returns as soon as the shell appears, which lets it attach the
        // parent listeners straight away.
        setBlockOnOpen(false);
    }

    void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    protected Color getDialogBackground() {
        return Theme.getColor("secondary-background", Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(LayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        root.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        root.setBackground(getDialogBackground());
        createNavigationBar(root);
        createContent(root);
        createActionBar(root);
        return root;
    }

    protected void createNavigationBar(Composite parent) {
    }

    protected abstract void createContent(Composite parent);

    protected void createActionBar(Composite parent) {
    }

    /** A close button in its own tool bar; pressing it closes the notification. */
    protected ToolItem createDismissButton(Composite parent, String toolTip) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.create().align(SWT.END, SWT.BEGINNING).grab(false, false).build());
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry.getIcon(IconKey.ClosePanel));
        item.setToolTipText(toolTip);
        item.addListener(SWT.Selection, e -> {
            // Focus is handed to the parent shell before this shell closes.
            getParentShell().forceFocus();
            close();
        });
        return item;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setBackground(getDialogBackground());
    }

    @Override
    protected void initializeBounds() {
        // The size is applied before updateLocation because the location is computed from
        // shellSize.
        getShell().setSize(shellSize);
        updateLocation();
    }

    @Override
    public int open() {
        int ret = super.open();
        Shell parent = getParentShell();
        // Listeners are only added when the window opened with OK and the parent is still alive.
        if (ret == OK && parent != null && !parent.isDisposed()) {
            parent.addListener(SWT.Move, parentMoved);
            parent.addListener(SWT.Resize, parentMoved);
        }
        return ret;
    }

    @Override
    public boolean close() {
        Shell parent = getParentShell();
        if (parent != null && !parent.isDisposed()) {
            parent.removeListener(SWT.Move, parentMoved);
            parent.removeListener(SWT.Resize, parentMoved);
        }
        return super.close();
    }

    /** Puts the shell in the bottom right corner of the parent shell. */
    protected void updateLocation() {
        Shell shell = getShell();
        Shell parent = getParentShell();
        if (shell == null || shell.isDisposed() || parent == null || parent.isDisposed()) {
            return;
        }
        Rectangle pRect = parent.getBounds();
        // The 25-pixel gap is scaled by the DPI factors. For example, a parent at x=0 with width
        // 1000, a 356-wide shell and a scale of 1.0 puts the shell at x = 1000 - 356 - 25 = 619.
        int gapX = (int) Math.round(25 * SwtHelper.getDpiScaleX());
        int gapY = (int) Math.round(25 * SwtHelper.getDpiScaleY());
        shell.setLocation(pRect.x + pRect.width - shellSize.x - gapX, pRect.y + pRect.height - shellSize.y - gapY);
    }
}
