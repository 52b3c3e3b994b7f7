package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A small popup showing some text near a control. A click in the popup runs its action; it can close
 * itself on a click elsewhere and on Escape.
 */
public class InfoPopup {

    private final Shell shell;
    private final Label label;
    private final Runnable onClose;
    private final Listener outsideListener;

    /**
     * @param location          where the popup opens (display coordinates)
     * @param parent            the parent shell
     * @param control           the control the popup belongs to
     * @param onClick           run on a click in the popup, or null
     * @param onClose           run once when the popup closes, or null
     * @param closeOnClickAway  close on a mouse click outside the popup
     * @param closeOnEscape     close on Escape
     * @param background        the popup's background, or null for the tool tip color
     */
    public InfoPopup(Point location, Shell parent, Control control, Runnable onClick, Runnable onClose,
            boolean closeOnClickAway, boolean closeOnEscape, Color background) {
        this.onClose = onClose;
        Display display = parent.getDisplay();
        // NO_FOCUS keeps the keyboard focus on the control the popup belongs to, and ON_TOP keeps
        // the popup above other windows.
        shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 6;
        layout.marginHeight = 4;
        shell.setLayout(layout);
        Color back = background != null ? background : display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        shell.setBackground(back);
        label = new Label(shell, SWT.NONE);
        label.setBackground(back);
        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        if (onClick != null) {
            label.addListener(SWT.MouseUp, e -> onClick.run());
        }
        shell.setLocation(location);
        // A display filter sees events for every widget in the application, so a click anywhere
        // counts.
        outsideListener = (Event e) -> {
            // Events can still arrive after disposal, before the filters are removed.
            if (shell.isDisposed()) {
                return;
            }
            if (closeOnEscape && e.type == SWT.KeyDown && e.keyCode == SWT.ESC) {
                close();
            } else if (closeOnClickAway && e.type == SWT.MouseDown && e.widget instanceof Control
                    && ((Control) e.widget).getShell() != shell) {
                close();
            }
        };
        display.addFilter(SWT.KeyDown, outsideListener);
        display.addFilter(SWT.MouseDown, outsideListener);
        // Runs on every way the shell goes: close(), disposal of the parent shell or disposal of
        // the control. A shell is disposed only once, so onClose runs once.
        shell.addDisposeListener(e -> {
            display.removeFilter(SWT.KeyDown, outsideListener);
            display.removeFilter(SWT.MouseDown, outsideListener);
            if (this.onClose != null) {
                this.onClose.run();
            }
        });
        if (control != null) {
            // The popup closes when its control is disposed.
            control.addDisposeListener(e -> close());
        }
    }

    public void setText(String text) {
        if (shell.isDisposed()) {
            return;
        }
        label.setText(text);
        // The popup is resized to fit the new text.
        shell.pack();
    }

    public void setPopupLocation(Point location) {
        if (!shell.isDisposed()) {
            shell.setLocation(location);
        }
    }

    public Point getPopupSize() {
        // The preferred size, which may differ from the current one until setText packs the popup.
        return shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    public void setVisible(boolean visible) {
        if (!shell.isDisposed()) {
            shell.setVisible(visible);
        }
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }

    public void close() {
        // Calling close more than once has no further effect.
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
