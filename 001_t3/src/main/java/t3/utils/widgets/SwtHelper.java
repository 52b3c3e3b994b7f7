/*
 * Collects static SWT helpers used across the UI: running code on the display thread, null and
 * disposal guards, file and directory dialogs that turn failures into an error dialog, tab lookup
 * and cleanup, colour and key-code conversion, DPI scaling, and raw image rotation and tinting.
 * Shell bounds and sash weights are read from and written to the application's secondary settings
 * under a key made of a caller identifier plus a hash of the display layout, so each monitor
 * arrangement keeps its own saved values. The one piece of shared mutable state is the
 * synchronized identity set behind runOnceOnUi, which collapses repeated requests while one is
 * pending. Many public methods are one-line aliases that forward to a single implementation.
 */
package t3.utils.widgets;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Paint;

import javax.xml.bind.DatatypeConverter;

import org.apache.mina.util.IdentityHashSet;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import eldanex.mongodb.app.AppRunner;
import t3.utils.AppLicense;
import t3.utils.ArrayUtils;
import t3.utils.FocusableControl;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.Reflection;
import t3.utils.TextUtils;
import t3.utils.ValueFormat;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.DocumentFactory;
import t3.utils.export.ExportFormat;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.docsview.DocsPanel;
import app.utils.gui.ColorUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.chart.area.RegionStack;
import t3.utils.gui.fx.pane.embed.swt.FxCanvas;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.json.JsonViewerDialog;

public class SwtHelper {

    /**
     * Holds every key whose runOnceOnUi task is queued but not yet finished. Membership is by
     * object identity, so two distinct keys that are equal() are tracked separately. The set is
     * wrapped as synchronized because keys are added on the calling thread and removed on the UI
     * thread.
     */
    private static final Set synchronizedIdentitySet =
            Collections.synchronizedSet(new IdentityHashSet());

    /**
     * Splits a path into parent folder and last name and pre-fills both in the dialog. For
     * example, "/tmp/a/../b.txt" normalizes to "/tmp/b.txt", so the filter path becomes "/tmp" and
     * the file name "b.txt". A null dialog or an empty path does nothing, and any failure leaves
     * the dialog as it was.
     */
    public static void presetDialogFile(FileDialog dialog, String path) {
        if (dialog == null || Strings.isNullOrEmpty(path)) {
            return;
        }
        try {
            // Paths.get can throw InvalidPathException for a malformed string. The outer catch
            // turns that into a silent no-op.
            Path absolute = Paths.get(path).normalize();
            try {
                // For a single relative name such as "b.txt", getParent returns null and the
                // toString call throws. Its own try block keeps that from also skipping the file
                // name step below.
                Path parent = absolute.getParent();
                dialog.setFilterPath(parent.toString());
            } catch (Exception ignored) {
                // nothing to do
            }
            try {
                // For a root path such as "/", getNameCount is 0, so getName(-1) throws and only
                // the file name stays unset.
                Path last = absolute.getName(absolute.getNameCount() - 1);
                dialog.setFileName(last.toString());
            } catch (Exception ignored) {
                // nothing to do
            }
        } catch (Exception ignored) {
            // nothing to do
        }
    }

    /**
     * Uses a border by default. Call the flag variant with false for a flat composite.
     */
    public static Composite createSizedComposite(Composite parent, int columns) {
        return createSizedCompositeWithFlag(parent, columns, true);
    }

    public static Composite createSizedCompositeWithFlag(
            Composite parent, int columns, boolean flag) {
        // The flag picks SWT.BORDER or SWT.NONE, and nothing else about the composite changes.
        Composite composite = new Composite(parent, flag ? SWT.BORDER : SWT.NONE);
        // Fills its cell both ways but grabs only extra horizontal space, so stacked composites of
        // this kind do not stretch vertically.
        composite.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
        // Columns get their own widths. The 5-pixel horizontal spacing separates the columns, and
        // the small padding is the only inset, since margins are zero.
        composite.setLayout(
                LayoutBuilder.create()
                        .columns(columns)
                        .equalWidth(false)
                        .spacing(5, 0)
                        .margins(0, 0)
                        .padding(3, 3, 2, 2)
                        .build());
        return composite;
    }

    /**
     * Paints with coordinates starting at 0,0 and sized from the control's bounds, so the GC must
     * draw on the control itself, as in its paint listener. When all four sides are wanted, one
     * rectangle is drawn. For a 100x20 control that is drawRectangle(0,0,99,19), covering pixels 0
     * to 99 and 0 to 19. Otherwise each side is drawn as its own line.
     */
    public static void drawControlBorder(
            GC gc,
            Control control,
            Color color,
            boolean top,
            boolean bottom,
            boolean left,
            boolean right) {
        Rectangle bounds = control.getBounds();
        gc.setAntialias(SWT.ON);
        gc.setForeground(color);
        gc.setLineWidth(1);
        if (top && bottom && left && right) {
            gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
        } else {
            if (top) {
                gc.drawLine(0, 0, bounds.width - 1, 0);
            }
            if (bottom) {
                gc.drawLine(0, bounds.height - 1, bounds.width - 1, bounds.height - 1);
            }
            if (left) {
                gc.drawLine(0, 0, 0, bounds.height);
            }
            if (right) {
                gc.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height);
            }
        }
    }

    /**
     * Appends the item to the folder and ties its content control's lifetime to the item through
     * disposeControlWithTab.
     */
    public static CTabItem createTabItem(TabContainer folder, int style) {
        CTabItem tabItem = new CTabItem(folder, style);
        disposeControlWithTab(tabItem);
        return tabItem;
    }

    /**
     * Like createTabItem, but inserts the item at the given index instead of appending it.
     */
    public static CTabItem createTabItemWithStyle(
            TabContainer folder, int style, int index) {
        CTabItem tabItem = new CTabItem(folder, style, index);
        disposeControlWithTab(tabItem);
        return tabItem;
    }

    /**
     * Reads the control when the item is disposed, not when the listener is added. A control set
     * through setControl after this call is therefore still disposed along with the tab.
     */
    public static void disposeControlWithTab(CTabItem tabItem) {
        tabItem.addDisposeListener(
                e -> {
                    if (tabItem.getControl() != null) {
                        tabItem.getControl().dispose();
                    }
                });
    }

    /**
     * Sends a synthetic MouseExit to the label's own listeners, as if the pointer had left it. The
     * label's data is then replaced with the "exited" marker, overwriting whatever data it held.
     */
    public static void fireExitEvent(Label label) {
        Event event = new Event();
        event.detail = SWT.MouseExit;
        event.widget = label;
        label.notifyListeners(SWT.MouseExit, event);
        label.setData("exited");
    }

    /**
     * Only a control whose direct parent is a CTabFolder can match. The folder's items are scanned
     * in order for one whose control is this exact instance. The result is null for a null or
     * disposed control, for any other parent, or when no live item holds the control.
     */
    public static CTabItem findTabItem(Control control) {
        if (control != null && !control.isDisposed()) {
            if (control.getParent() instanceof CTabFolder) {
                CTabFolder folder = (CTabFolder) control.getParent();
                for (CTabItem item : folder.getItems()) {
                    if (!item.isDisposed() && item.getControl() == control) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * On Mac the body is focused before the tab is selected. On other platforms only the selection
     * changes. The call does nothing when the body is null or disposed, not directly inside a
     * CTabFolder, or held by no item.
     */
    public static void selectTabOf(Control body) {
        if (body != null && !body.isDisposed()) {
            if (body.getParent() instanceof CTabFolder) {
                if (Platform.isMac()) {
                    body.setFocus();
                }
                CTabFolder parent = (CTabFolder) body.getParent();
                CTabItem ti;
                if ((ti = SwtHelper.findTabItem(body)) != null) {
                    parent.setSelection(ti);
                }
            }
        }
    }

    /**
     * Disposes only the items that show a close button. Items without one stay in the folder.
     */
    public static void closeCloseableTabs(CTabFolder templateTabFolder) {
        if (templateTabFolder == null) {
            return;
        }
        //  Close all tabs with close button.
        for (CTabItem tab : templateTabFolder.getItems()) {
            if (tab != null && !tab.isDisposed() && tab.getShowClose()) {
                tab.dispose();
            }
        }
    }

    /**
     * Runs an iterative depth-first search in pre-order and returns the first control that is an
     * instance of type, starting with root itself. The deque is used as a stack: children are
     * pushed last-to-first, so the first child is popped first, the same order a recursive walk
     * would give. For example, with root children A and B, B is pushed, then A, and A is examined
     * first. A search with no match returns null.
     */
    public static Control findDescendantOfType(Control root, Class type) {
        Deque<Control> todo = new ArrayDeque<>();
        todo.add(root);

        while (!todo.isEmpty()) {
            Control next = todo.pop();

            if (type.isInstance(next)) {
                return next;
            } else if (next instanceof Composite) {
                Composite composite = (Composite) next;
                Control[] children = composite.getChildren();
                for (int i = children.length - 1; i >= 0; --i) {
                    todo.push(children[i]);
                }
            }
        }
        return null;
    }

    public static int offsetOfLineColumn(int line, int column, StyledText area) {
        int currentLine = 1;
        int currentColumn = 1;
        String content = area.getText();
        int length = content.length();
        // The loop runs to length inclusive, so the position just after the last character, at the
        // end of the text, can still be returned.
        for (int index = 0; index <= length; index++) {
            if (currentLine == line && currentColumn == column) {
                return index;
            }
            // This guard keeps the final iteration, where index equals length, from reading past
            // the end of the string.
            if (index < content.length()) {
                char c = content.charAt(index);
                if (c == '\n') {
                    currentLine++;
                    currentColumn = 1;
                } else {
                    currentColumn++;
                }
            }
        }
        return -1;
    }

    /**
     * Null and disposed items are ignored, so callers can update tool bars that may already have
     * been torn down.
     */
    public static void setToolItemEnabled(ToolItem item, boolean flag) {
        if (item == null) {
            return;
        }

        if (item.isDisposed()) {
            return;
        }

        item.setEnabled(flag);
    }

    public static void setControlEnabledSafe(Control item, boolean flag) {
        if (item == null) {
            return;
        }

        if (item.isDisposed()) {
            return;
        }

        item.setEnabled(flag);
    }

    /**
     * Uses isWidgetNullOrDisposed for the same guard as the tool item variant above.
     */
    public static void setMenuItemEnabled(MenuItem item, boolean flag) {
        if (isWidgetNullOrDisposed(item)) {
            return;
        }
        item.setEnabled(flag);
    }

    /**
     * Any Throwable from setActive, including errors, is logged as a warning and never reaches the
     * caller.
     */
    public static void activateShell(Shell shell) {
        if (isWidgetNullOrDisposed(shell)) {
            return;
        }
        try {
            shell.setActive();
        } catch (Throwable thr) {
            Logger.warn(thr, "Unable to set shell active.");
        }
    }

    /**
     * Positions that offsetOfLineColumn cannot reach put the caret at the end of the text rather
     * than failing.
     */
    public static void setCaretToLineColumn(int line, int column, StyledText area) {
        int offset = offsetOfLineColumn(line, column, area);
        if (offset < 0) {
            offset = area.getText().length();
        }
        area.setCaretOffset(offset);
    }

    /**
     * Builds the modifiers first, then the key. On Mac the modifiers become single symbol
     * characters with no separator, in the order Ctrl, Alt, Shift, Command. Elsewhere they are
     * "Ctrl+", "Alt+" and "Shift+", and the Command bit is ignored.
     */
    public static String keyCodeToString(int keyCode) {
        StringBuilder buffer = new StringBuilder();
        if (Platform.isMac()) {
            if ((keyCode & SWT.CTRL) > 0) {
                buffer.append('\u2303');
            }
            if ((keyCode & SWT.ALT) > 0) {
                buffer.append('\u2325');
            }
            if ((keyCode & SWT.SHIFT) > 0) {
                buffer.append('\u21E7');
            }
            if ((keyCode & SWT.COMMAND) > 0) {
                buffer.append('\u2318');
            }
        } else {
            if ((keyCode & SWT.CTRL) > 0) {
                buffer.append("Ctrl+");
            }
            if ((keyCode & SWT.ALT) > 0) {
                buffer.append("Alt+");
            }
            if ((keyCode & SWT.SHIFT) > 0) {
                buffer.append("Shift+");
            }
        }
        // Keeps only SWT.KEYCODE_BIT and the low 16 bits, which drops the modifier bits. Keys
        // carrying KEYCODE_BIT are special keys. Only F1 to F12, page up/down and left/right
        // arrows get text, and any other special key, such as the up arrow, adds nothing, leaving
        // just the modifiers.
        int masked = keyCode & (SWT.KEYCODE_BIT + 0xFFFF);
        if ((masked & SWT.KEYCODE_BIT) != 0) {
            if (masked == SWT.F1) {
                buffer.append("F1");
            } else if (masked == SWT.F2) {
                buffer.append("F2");
            } else if (masked == SWT.F3) {
                buffer.append("F3");
            } else if (masked == SWT.F4) {
                buffer.append("F4");
            } else if (masked == SWT.F5) {
                buffer.append("F5");
            } else if (masked == SWT.F6) {
                buffer.append("F6");
            } else if (masked == SWT.F7) {
                buffer.append("F7");
            } else if (masked == SWT.F8) {
                buffer.append("F8");
            } else if (masked == SWT.F9) {
                buffer.append("F9");
            } else if (masked == SWT.F10) {
                buffer.append("F10");
            } else if (masked == SWT.F11) {
                buffer.append("F11");
            } else if (masked == SWT.F12) {
                buffer.append("F12");
            } else if (masked == SWT.PAGE_DOWN) {
                buffer.append(Platform.isMac() ? '\u21DF' : "PgDn");
            } else if (masked == SWT.PAGE_UP) {
                buffer.append(Platform.isMac() ? '\u21DE' : "PgUp");
            } else if (masked == SWT.ARROW_RIGHT) {
                buffer.append(Platform.isMac() ? '\u2192' : "Right");
            } else if (masked == SWT.ARROW_LEFT) {
                buffer.append(Platform.isMac() ? '\u2190' : "Left");
            }
        } else if (masked == SWT.BS) {
            buffer.append(Platform.isMac() ? '\u232B' : "Backspace");
        } else if (masked == SWT.DEL) {
            buffer.append(Platform.isMac() ? '\u2326' : "Del");
        } else if (masked == SWT.ESC) {
            buffer.append(Platform.isMac() ? '\u238B' : "Esc");
        } else if (masked == ' ') {
            buffer.append(Platform.isMac() ? '\u2423' : "Space");
        } else if (masked == SWT.TAB) {
            buffer.append(Platform.isMac() ? '\u21E5' : "Tab");
        } else if (masked == SWT.CR) {
            buffer.append(Platform.isMac() ? '\u23CE' : "Enter");
        } else {
            // Any other key uses its low 8 bits as the character, as typed. For example, SWT.CTRL
            // | 't' on Windows gives "Ctrl+t".
            buffer.append((char) (masked & 0xFF));
        }
        return buffer.toString();
    }

    /**
     * getFileNames holds names relative to the dialog's filter path. Absolute entries are kept as
     * they are, and relative ones are rebuilt as filter path plus the name's last component. A
     * null dialog gives an empty list.
     */
    public static List getSelectedFiles(FileDialog fd) {
        List files = new ArrayList();
        if (fd == null) {
            return files;
        }

        String parent = fd.getFilterPath();
        String[] fileNames = fd.getFileNames();

        for (String fileName : fileNames) {
            File file = new File(fileName);
            files.add(file.isAbsolute() ? file : new File(parent, file.getName()));
        }

        return files;
    }

    /**
     * Uses the monitor of the top-level ancestor, so dialogs report the monitor of the window they
     * belong to.
     */
    public static Monitor getShellMonitor(Shell shell) {
        return getRootShell(shell).getMonitor();
    }

    /**
     * Climbs parents while the parent is still a Shell. A top-level shell is returned unchanged.
     */
    public static Shell getRootShell(Shell shell) {
        Shell rootShell = shell;
        while (rootShell.getParent() instanceof Shell) {
            rootShell = (Shell) rootShell.getParent();
        }
        return rootShell;
    }

    /**
     * Any overlap counts, so a shell that is mostly off-screen but touches the monitor is still
     * "on" it.
     */
    public static boolean isControlOnMonitor(Control control, Monitor monitor) {
        return monitor.getBounds().intersects(control.getBounds());
    }

    /**
     * Centers the shell over its top-level ancestor. When the shell is larger than that ancestor
     * in a dimension, the reference box is first widened around the same center. For example, with
     * the ancestor at x=100, width 400, and the shell 600 wide, the box becomes x=0, width 600,
     * and the shell lands at x=0, centered on 300 like the ancestor.
     */
    public static void centerShellOnParent(Shell shell) {
        if (shell == null) {
            return;
        }
        Rectangle parentBounds = getRootShell(shell).getBounds();
        Rectangle shellBounds = shell.getBounds();
        if (parentBounds.width < shellBounds.width) {
            parentBounds.x -= (shellBounds.width - parentBounds.width) / 2;
            parentBounds.width = shellBounds.width;
        }
        if (parentBounds.height < shellBounds.height) {
            parentBounds.y -= (shellBounds.height - parentBounds.height) / 2;
            parentBounds.height = shellBounds.height;
        }
        shell.setLocation(
                parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
                parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
    }

    /**
     * Both listeners receive the same two AtomicReference objects, so whatever one stores the
     * other can read. The drag start begins as null, and the parent location begins at the
     * parent's location at install time.
     */
    public static void installDragHandler(Control control, Control parent) {
        AtomicReference<Point> dragStart = new AtomicReference<>(null);
        AtomicReference<Point> dragParentLoc =
                new AtomicReference<>(parent.getLocation());

        control.addMouseListener(
                new DragStartListener(dragStart, control, dragParentLoc, parent));
        control.addMouseMoveListener(
                new DragMoveListener(dragStart, control, parent, dragParentLoc));
    }

    /**
     * Goes through RGB, so alpha is dropped and a null SWT colour gives null.
     */
    public static javafx.scene.paint.Color toJavaFxColor(Color color) {
        return rgbToFxColor(swtColorToRgb(color));
    }

    /**
     * Gives lowercase two-digit hex per channel, e.g. RGB(255,128,0) becomes "#ff8000". A null RGB
     * gives null.
     */
    public static String rgbToHex(RGB rgb) {
        if (rgb == null) {
            return null;
        }
        return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    /**
     * Completes with null on the default display's thread. Dependent stages that run synchronously
     * then run on the UI thread.
     */
    public static void completeFutureOnUi(CompletableFuture fut) {
        Display.getDefault().asyncExec(() -> fut.complete(null));
    }

    /**
     * Like completeFutureOnUi, but the future completes with the given value.
     */
    public static void completeFutureWithValue(CompletableFuture fut, Object value) {
        Display.getDefault().asyncExec(() -> fut.complete(value));
    }

    /**
     * Fails the future on the UI thread, so exceptional dependents that run synchronously also run
     * there.
     */
    public static void failFutureOnUi(CompletableFuture fut, Throwable thr) {
        Display.getDefault().asyncExec(() -> fut.completeExceptionally(thr));
    }

    /**
     * Takes 0 to 255 integer channels and always gives a fully opaque colour.
     */
    public static javafx.scene.paint.Color rgbToFxColor(RGB rgb) {
        if (rgb == null) {
            return null;
        }
        return javafx.scene.paint.Color.rgb(rgb.red, rgb.green, rgb.blue);
    }

    public static Color rgbToSwtColor(RGB color) {
        if (color == null) {
            return null;
        }
        return ColorUtils.getColor(color);
    }

    /**
     * Copies only red, green and blue. A null colour gives null.
     */
    public static RGB swtColorToRgb(Color color) {
        if (color == null) {
            return null;
        }
        return new RGB(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Runs three regex passes in order. The first wraps http/https URLs that end at whitespace or
     * a double quote, and its lookbehind skips any URL directly preceded by "href=" and one
     * character, so URLs already inside an href are left alone. The second wraps any non-space run
     * around a single @ as a mailto link. The last doubles every '&' so SWT shows it literally
     * instead of treating it as a mnemonic marker, e.g. "a&b" becomes "a&&b".
     */
    public static String linkify(String description) {
        return description
                .replaceAll(
                        "(?<!href=.)((http|https)://[^\\s\"]+)", "<a href=\"$1\">$1</a>")
                .replaceAll("([^\\s@]+@[^\\s@]+)", "<a href=\"mailto:$1\">$1</a>")
                .replaceAll("&", "&&");
    }

    /**
     * Always queues the task, even when called on the UI thread, unlike runOnUi, which runs it
     * inline there.
     */
    public static void runOnUiThreadAsync(Runnable r) {
        getDisplay().asyncExec(() -> r.run());
    }

    /**
     * Reads bits 16 to 23 as red, 8 to 15 as green and 0 to 7 as blue, and ignores higher bits.
     * For example, 0x336699 gives (51,102,153). A null value gives null.
     */
    public static RGB intToRgb(Integer value) {
        if (value == null) {
            return null;
        }
        return new RGB(
                (value & 0xff0000) >> 16,
                (value & 0x00ff00) >> 8,
                (value & 0x0000ff) >> 0);
    }

    /**
     * The inverse of intToRgb, with channels expected in 0 to 255. For example, (51,102,153) gives
     * 0x336699.
     */
    public static Integer rgbToInt(RGB value) {
        if (value == null) {
            return null;
        }
        return (value.red << 16) | (value.green << 8) | (value.blue << 0);
    }

    /**
     * Scales each 0 to 1 channel by 255, clamps the result and truncates it, so 0.5 becomes 127.
     * Alpha is dropped, and gradients or any Paint that is not a Color give null.
     */
    public static RGB fxPaintToRgb(Paint paint) {
        if (paint instanceof javafx.scene.paint.Color) {
            javafx.scene.paint.Color fxColor = (javafx.scene.paint.Color) paint;
            return new RGB(
                    (int) Math.max(0, Math.min(255, 255 * fxColor.getRed())),
                    (int) Math.max(0, Math.min(255, 255 * fxColor.getGreen())),
                    (int) Math.max(0, Math.min(255, 255 * fxColor.getBlue())));
        } else {
            return null;
        }
    }

    /**
     * While a task for the key is queued and unfinished, further calls with the same key return at
     * once. The key is removed in a finally block after the task runs, so a later call schedules
     * again even if the task threw. If asyncExec itself throws, the key is removed before
     * rethrowing so it cannot stay stuck in the set.
     */
    public static void runOnceOnUi(Object key, Runnable r) {
        if (synchronizedIdentitySet.contains(key)) {
            return;
        }

        synchronizedIdentitySet.add(key);
        try {
            getDisplay()
                    .asyncExec(
                            () -> {
                                try {
                                    r.run();
                                } finally {
                                    synchronizedIdentitySet.remove(key);
                                }
                            });
        } catch (Throwable thr) {
            synchronizedIdentitySet.remove(key);
            throw thr;
        }
    }

    /**
     * Blocks the caller until the supplier has run on the UI thread. If the supplier throws, the
     * exception is logged and null is returned, so null can mean either a null result or a
     * failure.
     */
    public static Object syncGetFromUi(Supplier runIt) {
        AtomicReference result = new AtomicReference();

        if (getDisplay() == null) {
            return null;
        }

        getDisplay()
                .syncExec(
                        () -> {
                            try {
                                result.set(runIt.get());
                            } catch (Throwable th) {
                                Logger.error(th);
                            }
                        });

        return result.get();
    }

    /**
     * Prefers the display bound to the current thread. Off the UI thread it falls back to
     * Display.getDefault.
     */
    public static Display getDisplay() {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }

    /**
     * Runs inline when already on the display's thread, so the work is done before the method
     * returns. From any other thread it is queued, and the method returns at once.
     */
    public static void runOnUi(Runnable runnable) {
        Display display = getDisplay();
        if (display == null) {
            return;
        }
        if (Thread.currentThread() == display.getThread()) {
            runnable.run();
        } else {
            asyncExecOnDisplay(display, runnable);
        }
    }

    /**
     * Checks the widget twice: before queuing, and again when the task runs. The widget can be
     * disposed in between, and in that case the task is skipped. Null or disposed widgets and
     * disposed displays queue nothing.
     */
    public static void asyncExecIfAlive(Widget widget, Runnable runnable) {
        if (widget != null && !widget.isDisposed()) {
            Display display = widget.getDisplay();
            if (display == null || display.isDisposed()) {
                return;
            }
            display.asyncExec(
                    () -> {
                        if (widget.isDisposed()) {
                            return;
                        }
                        runnable.run();
                    });
        }
    }

    /**
     * Same double check as asyncExecIfAlive, but the caller blocks until the task has run or been
     * skipped.
     */
    public static void syncExecIfAlive(Widget widget, Runnable runnable) {
        if (widget != null && !widget.isDisposed()) {
            Display display = widget.getDisplay();
            if (display == null || display.isDisposed()) {
                return;
            }
            display.syncExec(
                    () -> {
                        if (widget.isDisposed()) {
                            return;
                        }
                        runnable.run();
                    });
        }
    }

    /**
     * A null or disposed display is skipped, so no task is queued on it.
     */
    public static void asyncExecOnDisplay(Display display, Runnable runnable) {
        if (display == null || display.isDisposed()) {
            return;
        }
        display.asyncExec(runnable);
    }

    public static void runAsyncOnDefaultDisplay(Runnable runnable) {
        asyncExecOnDisplay(getDisplay(), runnable);
    }

    /**
     * Blocking counterpart of asyncExecOnDisplay, with the same skip for a null or disposed
     * display.
     */
    public static void syncExecOnDisplay(Display display, Runnable runnable) {
        if (display == null || display.isDisposed()) {
            return;
        }
        display.syncExec(runnable);
    }

    public static void runSyncOnDefaultDisplay(Runnable runnable) {
        syncExecOnDisplay(getDisplay(), runnable);
    }

    /**
     * Builds a cascade menu item with an empty drop-down submenu, using the default item
     * constructor.
     */
    public static DocsPanel createMenuEntry(Menu parent, String name, Image image) {
        return createMenuEntryWithId(parent, name, image, null);
    }

    /**
     * Returns the submenu and its item wrapped together in a DocsPanel, so callers can fill the
     * submenu and still reach the item.
     */
    public static DocsPanel createMenuEntryWithId(
            Menu parent, String name, Image image, Integer id) {

        AcceleratorMenuItem item;
        // A null id selects the constructor without an id. Otherwise the id is passed through.
        if (null == id) {
            item = new AcceleratorMenuItem(parent, SWT.CASCADE);
        } else {
            item = new AcceleratorMenuItem(parent, SWT.CASCADE, id);
        }

        item.setText(name);
        if (image == null) {
            item.applyBlankIcon();
        } else {
            item.setImage(image);
        }

        // The submenu is created on the Decorations that owns the parent menu, the owner SWT needs
        // for a DROP_DOWN menu.
        Menu menu = new Menu(parent.getParent(), SWT.DROP_DOWN);
        item.setMenu(menu);
        return new DocsPanel(menu, item);
    }

    /**
     * Takes the item's bottom-left corner, converts it from tool bar coordinates to display
     * coordinates, and opens the menu there.
     */
    public static void showMenuBelowItem(ToolItem item, Menu menu) {
        Rectangle bounds = item.getBounds();
        Point point = new Point(bounds.x, bounds.y + bounds.height);
        Point displayPoint = item.getParent().toDisplay(point);

        menu.setLocation(displayPoint.x, displayPoint.y);
        menu.setVisible(true);
    }

    /**
     * Does nothing outside Linux or when the composite has no parent. It packs the composite and
     * redraws the parent at once, then runs a full deep layout of the parent on a later UI turn.
     * The deferred step re-checks disposal because either widget may be gone by then.
     */
    public static void relayoutOnLinux(Composite composite) {
        if (Platform.isLinux()) {
            if (composite.getParent() == null) {
                return;
            }

            composite.pack();
            composite.getParent().redraw();
            composite
                    .getDisplay()
                    .asyncExec(
                            () -> {
                                if (composite.isDisposed()) {
                                    return;
                                }

                                if (composite.getParent() == null) {
                                    return;
                                }

                                if (composite.getParent().isDisposed()) {
                                    return;
                                }

                                composite.getParent().layout(true, true);
                            });
        }
    }

    /**
     * Controls that implement FocusableControl decide for themselves. Any other control, or no
     * control at all, counts as usable.
     */
    public static boolean isTabItemUsable(CTabItem tabItem) {
        Control control = tabItem.getControl();
        if (control instanceof FocusableControl) {
            FocusableControl focusable = (FocusableControl) control;
            return focusable.isFocusable();
        }
        return true;
    }

    /**
     * Uses a default width of 400.
     */
    public static ToolBar createToolBar(Composite parent, String fullText) {
        return createToolBarWithWidth(parent, fullText, 400);
    }

    /**
     * The tool bar stays at its preferred size, aligned left and centered vertically, and holds
     * one info item from createToolItemWithWidth.
     */
    public static ToolBar createToolBarWithWidth(
            Composite parent, String fullText, int width) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        toolBar.setLayoutData(
                LayoutDataBuilder.create()
                        .alignment(SWT.LEFT, SWT.CENTER)
                        .grab(false, false)
                        .build());
        createToolItemWithWidth(toolBar, fullText, width);
        return toolBar;
    }

    public static ToolItem createToolItem(ToolBar toolBar, String fullText) {
        return createToolItemWithWidth(toolBar, fullText, 400);
    }

    /**
     * The item shows the info icon with the full text as tooltip. Its selection listener gets the
     * tool bar, text, width and the item itself.
     */
    public static ToolItem createToolItemWithWidth(
            ToolBar toolBar, String fullText, int width) {
        String penText = TextUtils.truncate(fullText, Integer.MAX_VALUE);

        ToolItem ti = new ToolItem(toolBar, SWT.PUSH);
        ti.setImage(IconRegistry.getIcon(IconKey.Info));
        ti.setToolTipText(fullText);
        ti.addSelectionListener(new ToolItemInfoListener(toolBar, penText, width, ti, fullText));
        return ti;
    }

    /**
     * With no source shell, the application's window icons from AppLicense are used. Otherwise the
     * source's images are set on the target, and a null array leaves the target unchanged.
     */
    public static void copyShellImages(Shell from, Shell to) {
        if (from == null) {
            ArrayList<Image> images = new ArrayList<>();
            AppLicense.addWindowIcons(images);
            to.setImages(images.toArray(new Image[0]));
        } else {
            Image[] images = from.getImages();
            if (null != images) {
                to.setImages(images);
            }
        }
    }

    /**
     * The dialog opens and blocks on the calling thread, which must be the UI thread. Only the
     * file read runs on a new thread named "openFile". The chosen path is returned before the
     * content is read, and a cancelled dialog returns null without starting a thread.
     */
    public static String openFileAsync(
            Shell shell,
            String title,
            String[] extensions,
            String[] names,
            Consumer errorHandler,
            BiConsumer fileHandler) {

        FileDialog fd = new FileDialog(shell, SWT.OPEN);
        fd.setText(title);
        fd.setOverwrite(true);
        fd.setFilterExtensions(extensions);
        fd.setFilterNames(names);
        String name = fd.open();

        if (name == null) {
            return null;
        }

        // Runs on the worker thread, so fileHandler and errorHandler are called off the UI thread
        // and must dispatch any widget work themselves. When the read fails, fileHandler is not
        // called, and the error goes to errorHandler or, if that is null, to the log.
        Runnable task =
                () -> {
                    String content;
                    try {
                        content =
                                TextUtils.bytesToString(TextUtils.readBytes(Paths.get(name)));
                    } catch (Exception e) {
                        if (errorHandler != null) {
                            errorHandler.accept(e);
                        } else {
                            Logger.error(e);
                        }
                        return;
                    }

                    fileHandler.accept(name, content);
                };

        new NamedThread(task, "openFile").start();
        return name;
    }

    /**
     * Opens a multi-select open dialog. A cancelled dialog gives an empty list. Any Throwable
     * shows an error dialog and also gives an empty list. filterPath must be a non-null Optional.
     */
    public static List chooseFilesDialog(
            Shell shell,
            String title,
            String[] extensions,
            String[] names,
            Optional filterPath) {
        return (List)
                runWithErrorDialog(
                        shell,
                        () -> {
                            FileDialog dlg = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
                            dlg.setText(title);
                            dlg.setFilterExtensions(extensions);
                            dlg.setFilterNames(names);
                            // The casts adapt the raw Optional parameters to typed consumers. A
                            // value of the wrong type would fail here, inside runWithErrorDialog.
                            filterPath.ifPresent((Consumer<String>) dlg::setFilterPath);
                            if (dlg.open() == null) {
                                return Collections.emptyList();
                            }
                            return getSelectedFiles(dlg);
                        },
                        Collections.emptyList());
    }

    /**
     * Filters and the preset file are applied only when present. Both a cancelled dialog and a
     * failure return null.
     */
    public static File chooseFileDialog(
            Shell shell,
            String title,
            Optional extensions,
            Optional names,
            Optional presetFile) {
        return (File)
                runWithErrorDialog(
                        shell,
                        () -> {
                            FileDialog dlg = new FileDialog(shell, SWT.OPEN);
                            dlg.setText(title);
                            extensions.ifPresent((Consumer<String[]>) dlg::setFilterExtensions);
                            names.ifPresent((Consumer<String[]>) dlg::setFilterNames);
                            presetFile.ifPresent((Consumer<String>) c -> presetDialogFile(dlg, c));
                            String name = dlg.open();
                            if (name == null) {
                                return null;
                            }
                            return new File(name);
                        },
                        null);
    }

    /**
     * Returns the chosen directory path, or null on cancel or failure.
     */
    public static String chooseDirectoryDialog(
            Shell shell, String title, Optional filterPath) {
        return (String)
                runWithErrorDialog(
                        shell,
                        () -> {
                            DirectoryDialog dlg = new DirectoryDialog(shell);
                            dlg.setText(title);
                            filterPath.ifPresent((Consumer<String>) dlg::setFilterPath);
                            return dlg.open();
                        },
                        null);
    }

    /**
     * With overwrite set, the dialog asks before replacing an existing file.
     */
    public static String saveFileDialog(
            Shell shell,
            String title,
            boolean overwrite,
            String[] extensions,
            Optional filterNames,
            Optional fileName,
            Optional presetFile) {
        return (String)
                runWithErrorDialog(
                        shell,
                        () -> {
                            FileDialog dlg = new FileDialog(shell, SWT.SAVE);
                            dlg.setText(title);
                            dlg.setOverwrite(overwrite);
                            dlg.setFilterExtensions(extensions);
                            filterNames.ifPresent((Consumer<String[]>) dlg::setFilterNames);
                            fileName.ifPresent((Consumer<String>) dlg::setFileName);
                            // presetFile is applied after fileName, so when both are present the
                            // preset's file name wins and its folder becomes the filter path.
                            presetFile.ifPresent((Consumer<String>) c -> presetDialogFile(dlg, c));
                            return dlg.open();
                        },
                        null);
    }

    /**
     * Runs the supplier on the calling thread and catches every Throwable, including Errors. It
     * shows an error dialog with the cause, logs the failure, and returns the fallback object.
     * Because the dialog is shown, this must run on the UI thread.
     */
    private static Object runWithErrorDialog(
            Shell shell, Supplier supplier, Object object) {
        try {
            return supplier.get();
        } catch (Throwable thr) {
            MessageDialogs.showErrorWithCause(
                    shell, "Error", "Could not execute the operation. Please try again.", thr);
            Logger.error(thr, "Could not execute the operation. Please try again.");
            return object;
        }
    }

    /**
     * Returns the first selected item, or null when nothing is selected.
     */
    public static TabItem getSelectedTabItem(TabFolder tabFolder) {
        TabItem[] selection = tabFolder.getSelection();
        if (ArrayUtils.isEmpty(selection)) {
            return null;
        }
        return selection[0];
    }

    /**
     * The settings key joins the identifier with the display signature, so each monitor
     * arrangement keeps its own saved window state. Maximized and full-screen states are restored
     * first. Size and location are restored only when neither is on.
     */
    public static void restoreShellState(
            final Shell shell, String identifier, final Consumer onShellClosed) {
        if (shell == null) {
            return;
        }
        String prefix = identifier + getMonitorSignature(shell);

        Logger.debug("Monitor configuration " + getMonitorSignature(shell));

        shell.setMaximized(
                AppProperties.getInstance()
                        .getSecondarySettings()
                        .getMaximized(prefix, shell.getMaximized()));
        shell.setFullScreen(
                AppProperties.getInstance()
                        .getSecondarySettings()
                        .getFullScreen(prefix, shell.getFullScreen()));

        if (!shell.getMaximized() && !shell.getFullScreen()) {
            shell.setSize(
                    AppProperties.getInstance()
                            .getSecondarySettings()
                            .getSize(prefix, shell.getSize()));
            // The location is kept before restoring, so a saved position that lands on no current
            // monitor can be undone.
            Point defaultLocation = shell.getLocation();
            shell.setLocation(
                    AppProperties.getInstance()
                            .getSecondarySettings()
                            .getLocation(prefix, defaultLocation));

            // True when the shell's bounds intersect no monitor at all, for example when the saved
            // position came from a monitor that has since been unplugged.
            boolean positionOnWrongMonitor =
                    Arrays.asList(shell.getDisplay().getMonitors()).stream()
                            .noneMatch(monitor -> isControlOnMonitor(shell, monitor));

            if (positionOnWrongMonitor) {
                shell.setLocation(defaultLocation);
            }
        }

        // A one-element array gives the close listener and the dispose listener a shared mutable
        // flag, so both see and set the same value.
        final boolean[] saved = new boolean[] {false};

        shell.addListener(
                SWT.Close, new ShellStateListener(saved, shell, prefix, onShellClosed));
        shell.addDisposeListener(
                new ShellDisposeListener(saved, shell, prefix, onShellClosed));
    }

    /**
     * Writes all four values under the prefix, including size and location of a maximized shell. A
     * disposed shell is skipped, since its state can no longer be read.
     */
    static void saveShellState(Shell shell, String prefix) {
        if (shell.isDisposed()) {
            return;
        }

        AppProperties.getInstance()
                .getSecondarySettings()
                .setMaximized(prefix, shell.getMaximized());
        AppProperties.getInstance()
                .getSecondarySettings()
                .setFullScreen(prefix, shell.getFullScreen());
        AppProperties.getInstance().getSecondarySettings().setSize(prefix, shell.getSize());
        AppProperties.getInstance()
                .getSecondarySettings()
                .setLocation(prefix, shell.getLocation());
    }

    /**
     * Restores weights under the identifier plus display signature, falling back to the current
     * weights. setWeights throws IllegalArgumentException when the stored count differs from the
     * number of children. That is logged, and the current weights stay. A dispose listener then
     * saves the weights under the same prefix.
     */
    public static void restoreSashWeights(
            Shell shell, String identifier, final WeightedSashForm sashForm) {
        if (shell == null || sashForm == null) {
            return;
        }
        String prefix = identifier + getMonitorSignature(shell);

        Logger.debug("Monitor configuration " + getMonitorSignature(shell));

        try {
            sashForm.setWeights(
                    AppProperties.getInstance()
                            .getSecondarySettings()
                            .getWeights(prefix, sashForm.getWeights()));
        } catch (IllegalArgumentException e) {
            Logger.warn(
                    "weights value is null or of incorrect length (must match the number of children)");
        }
        sashForm.addDisposeListener(new SashWeightsDisposeListener(sashForm, prefix));
    }

    /**
     * Same restore as restoreSashWeights, but the caller's dispose listener is added instead of
     * the saving one, so saving is up to that listener.
     */
    public static void restoreSashWeightsWithListener(
            Shell shell,
            String identifier,
            final WeightedSashForm sashForm,
            DisposeListener onSashClosed) {
        if (shell == null || sashForm == null) {
            return;
        }
        String prefix = identifier + getMonitorSignature(shell);

        Logger.debug("Monitor configuration " + getMonitorSignature(shell));

        try {
            sashForm.setWeights(
                    AppProperties.getInstance()
                            .getSecondarySettings()
                            .getWeights(prefix, sashForm.getWeights()));
        } catch (IllegalArgumentException e) {
            Logger.warn(
                    "weights value is null or of incorrect length (must match the number of children)");
        }
        sashForm.addDisposeListener(onSashClosed);
    }

    /**
     * A disposed sash form is skipped, since its weights can no longer be read.
     */
    static void saveSashWeights(WeightedSashForm sashForm, String prefix) {
        if (sashForm.isDisposed()) {
            return;
        }

        AppProperties.getInstance()
                .getSecondarySettings()
                .setWeights(prefix, sashForm.getWeights());
    }

    /**
     * Concatenates the display bounds, client area, DPI, a fixed marker string, and every
     * monitor's bounds, then returns the uppercase hex MD5 of that text. Changing any input,
     * including the marker, changes every key built from it, so previously saved window and sash
     * state is no longer found. When MD5 is not available, the raw text is returned.
     */
    public static String getDisplaySignature(Display display) {

        StringBuilder signature = new StringBuilder();
        signature.append(display.getBounds());
        signature.append(display.getClientArea());
        signature.append(display.getDPI());
        signature.append("DPIAware");

        Monitor[] monitorList = display.getMonitors();
        for (Monitor monitor : monitorList) {
            signature.append(monitor.getBounds()); // bounds also contains the resolution
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(signature.toString().getBytes());
            return DatatypeConverter.printHexBinary(digest);
        } catch (NoSuchAlgorithmException e) {
            return signature.toString();
        }
    }

    public static String getMonitorSignature(Shell shell) {
        return getDisplaySignature(shell.getDisplay());
    }

    /**
     * Uses the main shell's display, which must already exist.
     */
    public static String getMainDisplaySignature() {
        return getDisplaySignature(AppRunner.getMainShell().getDisplay());
    }

    /**
     * Uses the fixed slot name "cancel_warning", which is passed on to MessageDialogs.
     */
    public static boolean confirmCancelOperation(Shell shell) {
        return confirmDiscardDialog(shell, "cancel_warning");
    }

    /**
     * Returns true only when the dialog reports index 0, the "Discard Operation" button. Any other
     * outcome, including cancel, gives false.
     */
    public static boolean confirmDiscardDialog(Shell shell, String slot) {
        return MessageDialogs.showOptionDialogWithDefault(
                shell,
                "Discard Operation",
                "The results of the currently running operation will be discarded.\n\n"
                        + "Please note that due to the distributed nature of MongoDB, MongoDB does not return a handle "
                        + "(opid) to your current operation. Therefore, Studio 3T cannot actually cancel the current "
                        + "operation on the server as it does not have any handle to it. Studio 3T will therefore "
                        + "merely discard the results of the current operation.\n\n"
                        + "Please consider using Studio 3T's Current Operations monitor to explicitly kill "
                        + "long-running, discarded operations.",
                3,
                slot,
                new String[] {"Discard Operation", IDialogConstants.CANCEL_LABEL},
                0,
                1)
                == 0;
    }

    /**
     * An empty label with default layout data that takes one grid cell, used to skip a column.
     */
    public static void addSpacerLabel(Composite composite) {
        Label fill = new Label(composite, SWT.NONE);
        Object ld = LayoutDataBuilder.empty().build();
        fill.setLayoutData(ld);
    }

    /**
     * A horizontal separator line that grabs spare width.
     */
    public static void addFillLabel(Composite composite) {
        Label fill = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        Object ld = LayoutDataBuilder.empty().grab(true, false).build();
        fill.setLayoutData(ld);
    }

    /** Runs the task on the widget's UI thread if the widget is still alive then: see asyncExecIfAlive. */
    public static void runIfAlive(Widget widget, Runnable runnable) {
        asyncExecIfAlive(widget, runnable);
    }

    /** Same as {@link #chooseFileDialog(Shell, String, Optional, Optional, Optional)}. */
    public static File chooseFile(
            Shell shell, String title, Optional extensions, Optional names, Optional presetFile) {
        return chooseFileDialog(shell, title, extensions, names, presetFile);
    }

    /** Same as {@link #chooseFilesDialog(Shell, String, String[], String[], Optional)}. */
    public static List showOpenDialog(
            Shell shell, String title, String[] extensions, String[] names, Optional filterPath) {
        return chooseFilesDialog(shell, title, extensions, names, filterPath);
    }

    /** Same as {@link #saveFileDialog(Shell, String, boolean, String[], Optional, Optional, Optional)}. */
    public static String chooseSavePath(
            Shell shell, String title, boolean overwrite, String[] extensions,
            Optional filterNames, Optional fileName, Optional presetFile) {
        return saveFileDialog(shell, title, overwrite, extensions, filterNames, fileName, presetFile);
    }

    /** Same as {@link #saveFileDialog(Shell, String, boolean, String[], Optional, Optional, Optional)}. */
    public static String showSaveDialog(
            Shell shell, String title, boolean overwrite, String[] extensions,
            Optional filterNames, Optional fileName, Optional presetFile) {
        return saveFileDialog(shell, title, overwrite, extensions, filterNames, fileName, presetFile);
    }

    /** Same as {@link #drawControlBorder(GC, Control, Color, boolean, boolean, boolean, boolean)}. */
    public static void drawBorders(
            GC gc, Control control, Color color, boolean top, boolean bottom, boolean left, boolean right) {
        drawControlBorder(gc, control, color, top, bottom, left, right);
    }

    /** Selects the tab showing the control: see selectTabOf. */
    public static void reveal(Control body) {
        selectTabOf(body);
    }

    /** Selects the tab showing the control: see selectTabOf. */
    public static void revealTab(Control body) {
        selectTabOf(body);
    }

    /** Makes the link's links open: see addLinkListener. */
    public static void setupLink(Link link) {
        addLinkListener(link);
    }

    /** Gives a combo made elsewhere the platform fixes of createComboBox. */
    public static void setupCombo(Combo combo) {
        if (Platform.isMac()) {
            combo.addMouseListener(new MacComboMouseListener(combo));
        }
    }

    /** Activates the shell again, e.g. after a dialog over it closed: see activateShell. */
    public static void restoreFocus(Shell shell) {
        activateShell(shell);
    }

    /** Adds a help icon that shows the text as its tooltip. */
    public static Label addHelpIcon(Composite parent, String text) {
        Label icon = new Label(parent, SWT.NONE);
        icon.setImage(IconRegistry.getIcon(IconKey.Help));
        icon.setToolTipText(text);
        return icon;
    }

    /** Sets the background of the control and all controls in it. */
    public static void setBackgroundRecursive(Control control, Color color) {
        // Null or disposed widgets stop at the guard, so a partly disposed tree can still be
        // walked.
        if (isWidgetNullOrDisposed(control)) {
            return;
        }
        control.setBackground(color);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setBackgroundRecursive(child, color);
            }
        }
    }

    /** Sets the foreground of the control and all controls in it. */
    public static void setForegroundRecursive(Control control, Color color) {
        // Same walk as setBackgroundRecursive, applied to the foreground.
        if (isWidgetNullOrDisposed(control)) {
            return;
        }
        control.setForeground(color);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setForegroundRecursive(child, color);
            }
        }
    }

    /** Whether a modal dialog shell is open over the shell. */
    public static boolean hasModalChild(Shell shell) {
        if (isWidgetNullOrDisposed(shell)) {
            return false;
        }
        // Looks only at the shell's direct child shells. A child counts when it is live, visible,
        // and has any of the three modal style bits.
        for (Shell child : shell.getShells()) {
            if (!child.isDisposed() && child.isVisible()
                    && (child.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The text of an accelerator (SWT modifier mask plus key), such as "Ctrl+T". */
    public static String formatAccelerator(int accelerator) {
        // Delegates to JFace, so the text follows its rules rather than keyCodeToString above.
        return org.eclipse.jface.action.LegacyActionTools.convertAccelerator(accelerator);
    }

    /**
     * The shared guard used by most helpers here: null and disposed widgets are treated alike.
     */
    public static boolean isWidgetNullOrDisposed(Widget item) {
        if (item == null) {
            return true;
        }

        return item.isDisposed();
    }

    public static boolean isWidgetAlive(Widget item) {
        return !isWidgetNullOrDisposed(item);
    }

    public static void setBackgroundIfAlive(Control control, Color color) {
        if (isWidgetNullOrDisposed(control)) {
            return;
        }
        control.setBackground(color);
    }

    public static void setForegroundIfAlive(Control control, Color color) {
        if (isWidgetNullOrDisposed(control)) {
            return;
        }
        control.setForeground(color);
    }

    /**
     * Turns two corners into a box and grows it by margin on every side. For p1 (10,5), p2 (4,9)
     * and margin 2: left 4, top 5, width 6+4=10, height 4+4=8, so it fills (2,3,10,8).
     */
    public static void fillRectangleBetween(GC gc, Point p1, Point p2, int margin) {

        int left = Math.min(p1.x, p2.x);
        int top = Math.min(p1.y, p2.y);
        int width = Math.max(p1.x, p2.x) - left + 2 * margin;
        int height = Math.max(p1.y, p2.y) - top + 2 * margin;

        gc.fillRectangle(left - margin, top - margin, width, height);
    }

    /**
     * Recurses into child composites, sets leaf controls directly, then sets the composite itself.
     * Each descendant therefore changes its own enabled state, not just its container's.
     */
    public static void setEnabledRecursive(Composite composite, boolean enabled) {
        if (composite == null) {
            return;
        }
        Control[] controls = composite.getChildren();
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] instanceof Composite) {
                setEnabledRecursive((Composite) controls[i], enabled);
            } else {
                controls[i].setEnabled(enabled);
            }
        }
        composite.setEnabled(enabled);
    }

    /**
     * Creates the tab container and attaches a mouse-down listener and a menu-detect listener,
     * each given the container.
     */
    public static TabContainer createTabFolder(Composite parent) {
        TabContainer tabs = new TabContainer(parent, true);
        tabs.addListener(SWT.MouseDown, new TabMouseDownListener(tabs));
        tabs.addListener(SWT.MenuDetect, new TabEventListener(tabs));
        return tabs;
    }

    /**
     * Throws NullPointerException for a null menu and IllegalArgumentException when the menu lacks
     * SWT.POP_UP. After the menu is hidden, it is disposed on a later UI turn, so each menu is
     * meant to be shown only once. Deferring the dispose lets events that follow the hide still
     * reach its items.
     */
    public static void showContextMenu(Menu menu) {
        if (menu == null) {
            throw new NullPointerException("Context menu is null.");
        }
        if ((menu.getStyle() & SWT.POP_UP) == 0) {
            throw new IllegalArgumentException();
        }

        menu.setVisible(true);

        menu.addListener(
                SWT.Hide,
                e -> {
                    e.display.asyncExec(
                            () -> {
                                if (menu.isDisposed()) {
                                    return;
                                }
                                menu.dispose();
                            });
                });
    }

    /**
     * Off the UI thread Display.getCurrent is null, so this falls back to 96, the baseline DPI
     * that the scale helpers treat as no scaling.
     */
    public static int getDpiX() {
        Display display = Display.getCurrent();
        return (display != null) ? display.getDPI().x : 96;
    }

    public static int getDpiY() {
        Display display = Display.getCurrent();
        return (display != null) ? display.getDPI().y : 96;
    }

    /**
     * Multiplies by DPI/96 only above 96, truncating the result. At 144 DPI, 10 becomes 15. At or
     * below 96 the value is returned unchanged, so sizes never shrink.
     */
    public static int scaleX(final int x) {
        if (getDpiX() <= 96) {
            return x;
        }

        return (int) (x * (getDpiX() / 96f));
    }

    /**
     * Vertical counterpart of scaleX, using getDpiY.
     */
    public static int scaleY(final int y) {
        if (getDpiY() <= 96) {
            return y;
        }

        return (int) (y * (getDpiY() / 96f));
    }

    /**
     * Reverses scaleX when isHighDpi is true, truncating the result. At 144 DPI, 15 becomes 10.
     */
    public static int unscaleX(final int x) {
        if (!isHighDpi()) {
            return x;
        }

        return (int) (x * (96f / getDpiX()));
    }

    public static int unscaleY(final int y) {
        if (!isHighDpi()) {
            return y;
        }

        return (int) (y * (96f / getDpiY()));
    }

    /**
     * Reads the default display and never goes below 1. At 120 DPI the factor is 1.25, and at 72
     * DPI it is 1.
     */
    public static double getDpiScaleX() {
        return Math.max(Display.getDefault().getDPI().x / 96d, 1);
    }
    public static boolean isHighDpi(){
        return getDpiY()>96;
    }
    public static double getDpiScaleY() {
        return Math.max(Display.getDefault().getDPI().y / 96d, 1);
    }

    public static ToolItem createSpacerItem(ToolBar toolBar, int width) {
        return createSpacerItemWithControl(toolBar, width, false);
    }

    /**
     * The separator's width is scaled for DPI.
     */
    public static ToolItem createSpacerItemWithControl(
            ToolBar toolBar, int width, boolean force) {
        ToolItem spacer = new ToolItem(toolBar, SWT.SEPARATOR);
        spacer.setWidth(scaleX(width));

        // The condition reduces to !force || !Platform.isMac(). The placeholder is attached in
        // every case except a forced spacer on Mac, which stays a plain separator.
        if ((!Platform.isMac() && force) || !force) {
            // empty zero-sized placeholder control for the separator
            Composite composite = new Composite(toolBar, SWT.NONE);
            composite.setSize(0, 0);
            spacer.setControl(composite);
        }
        return spacer;
    }

    /**
     * Despite the name, this creates a check box. On Mac it also gets an extra mouse listener.
     */
    public static Button createButton(Composite composite) {
        Button button = new Button(composite, SWT.CHECK);

        if (Platform.isMac()) {
            button.addMouseListener(new MacButtonMouseListener(button));
        }

        return button;
    }

    /**
     * The widget factory returns a general widget, so the cast assumes it builds a Combo. The Mac
     * listener is the same one setupCombo adds.
     */
    public static Combo createComboBox(Composite composite) {
        Combo combo = (Combo) WidgetFactory.combo.createWidget(composite);
        if (Platform.isMac()) {
            combo.addMouseListener(new MacComboMouseListener(combo));
        }
        return combo;
    }

    /**
     * Hosts a JavaFX RegionStack in an FxCanvas inside a scrolled composite, then returns the
     * stack for callers to fill. Scroll bars appear only for the requested directions. The minimum
     * width is minWidth plus 80 scaled pixels.
     */
    public static RegionStack createScrollableBrowserPane(
            Composite parent, boolean horizontal, boolean vertical, double minWidth) {
        AtomicReference scrollStateHolder = new AtomicReference<>();
        ScrolledComposite scrolledComposite =
                new ContentScrollComposite(
                        parent,
                        (horizontal ? SWT.H_SCROLL : 0) | (vertical ? SWT.V_SCROLL : 0),
                        scrollStateHolder);
        scrolledComposite.setLayoutData(LayoutDataBuilder.empty().grab(true, true).build());

        FxCanvas canvas = new FxCanvas(scrolledComposite, SWT.NONE);
        RegionStack regionStack = new RegionStack();
        regionStack.setFillWidth(true);
        // With a custom theme, the stack uses the theme's "secondary-background" colour, each 0 to
        // 255 channel divided by 255 for JavaFX. Otherwise the background is white.
        if (ThemeManager.instance.isCustomTheme()) {
            regionStack.setBackground(
                    new Background(
                            new BackgroundFill(
                                    new javafx.scene.paint.Color(
                                            Theme.colorNamed("secondary-background").getRed() / 255d,
                                            Theme.colorNamed("secondary-background").getGreen() / 255d,
                                            Theme.colorNamed("secondary-background").getBlue() / 255d,
                                            Theme.colorNamed("secondary-background").getAlpha() / 255d),
                                    CornerRadii.EMPTY,
                                    Insets.EMPTY)));
        } else {
            regionStack.setBackground(
                    new Background(
                            new BackgroundFill(javafx.scene.paint.Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
        }
        regionStack.setAlignment(Pos.TOP_CENTER);
        // Each change to the stack's total height becomes the scroll minimum height plus 20 scaled
        // pixels; at 144 DPI, a height of 500 gives 530. The update goes through asyncExecIfAlive
        // so it runs on the SWT thread and is skipped once the composite is disposed.
        regionStack
                .totalHeightProperty()
                .addListener(
                        (ChangeListener<Number>) (value, oldValue, newValue) ->
                                asyncExecIfAlive(scrolledComposite, () -> scrolledComposite.setMinHeight(
                                        (int) newValue.doubleValue() + SwtHelper.scaleY(20))));

        canvas.setScene(new Scene(regionStack.getPane()));

        // Expanding both ways lets the canvas fill the viewport, while the minimum sizes decide
        // when scroll bars appear.
        scrolledComposite.setMinWidth((int) minWidth + SwtHelper.scaleX(80));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setContent(canvas);
        return regionStack;
    }

    /**
     * Every call adds another listener, so calling twice on one link adds two.
     */
    public static void addLinkListener(Link link) {
        link.addSelectionListener(new LinkSelectionListener());
    }

    /**
     * Accepts both the main Enter key and the keypad Enter key.
     */
    public static boolean isEnterKey(int keyCode) {
        if (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR) {
            return true;
        }
        return false;
    }

    /**
     * A pop-up menu on the shell with a single "Copy" item wired to the given listener.
     */
    private static Menu createCopyMenu(Shell shell, SelectionAdapter listener) {
        Menu menu = new Menu(shell, SWT.POP_UP);
        MenuItem item = new MenuItem(menu, SWT.NONE);
        item.setText("Copy");
        item.addSelectionListener(listener);
        return menu;
    }

    /**
     * Sets the copy menu as the label's context menu and also returns it.
     */
    public static Menu attachCopyMenu(final Label label) {
        Menu menu = createCopyMenu(label.getShell(), new LabelCopyAdapter(label));
        label.setMenu(menu);
        return menu;
    }

    /**
     * On each right-button press (button 3), a new copy menu is built, shown at once, and set as
     * the combo's menu. Other buttons are ignored.
     */
    public static void attachContextMenuToCombo(final Combo combo) {
        combo.addListener(
                SWT.MouseDown,
                e -> {
                    if (e.button != 3) {
                        return;
                    }
                    Menu menu =
                            createCopyMenu(
                                    combo.getShell(), new ComboCopyAdapter(combo));
                    menu.setVisible(true);
                    combo.setMenu(menu);
                });
    }

    /**
     * Despite the name, this builds a bold font from the first font data's name and height. Font
     * is an OS resource, so it is disposed together with the control. When the control's font has
     * no font data, it returns null.
     */
    public static Font copyFontForControl(Control control) {
        FontData[] fontData = control.getFont().getFontData();
        if (fontData == null || fontData.length == 0) {
            return null;
        }
        Font font =
                new Font(
                        control.getDisplay(),
                        new FontData(
                                fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD));
        control.addDisposeListener(e -> font.dispose());
        return font;
    }

    public static void attachCopyMenuToLabel(CLabel label) {
        label.setMenu(createCopyMenu(label.getShell(), new CLabelCopyAdapter(label)));
    }

    /**
     * On non-Mac platforms this returns the two scroll bar selections as integers. On Mac it
     * reflects into internal Cocoa SWT classes: it reads the scroll view, then its content view's
     * bounds origin as doubles. Any failure on Mac is logged and gives null.
     */
    public static ScrollPosition getScrollPosition(Scrollable scrollable) {
        if (!Platform.isMac()) {
            return new ScrollPositionImpl(
                    scrollable.getHorizontalBar().getSelection(),
                    scrollable.getVerticalBar().getSelection());
        } else {
            try {
                Object scrollPane =
                        Reflection.getFieldValue(
                                Scrollable.class.getCanonicalName(),
                                scrollable,
                                "scrollView");

                Object scrollPanelEdges =
                        Reflection.invokeMethod(
                                "org.eclipse.swt.internal.cocoa.NSScrollView",
                                scrollPane,
                                "contentView",
                                new Object[0]);

                Object viewport =
                        Reflection.invokeMethod(
                                "org.eclipse.swt.internal.cocoa.NSView",
                                scrollPanelEdges,
                                "bounds",
                                new Object[0]);

                double x =
                        (Double)
                                Reflection.getFieldValue(
                                        "org.eclipse.swt.internal.cocoa.NSRect", viewport, "x");
                double y =
                        (Double)
                                Reflection.getFieldValue(
                                        "org.eclipse.swt.internal.cocoa.NSRect", viewport, "y");
                return new ScrollPositionImpl(x, y);
            } catch (Exception thr) {
                Logger.error(thr, "Unable to query ScrollRegion for Scrollable.");
                return null;
            }
        }
    }

    /**
     * The position must come from getScrollPosition, because it is cast to ScrollPositionImpl. Off
     * Mac the stored values are truncated to int for the scroll bars. On Mac an NSPoint is built
     * by reflection and passed to scrollPoint on the scroll view's document view, and failures are
     * only logged.
     */
    public static void setScrollPosition(Scrollable scrollable, ScrollPosition position) {
        ScrollPositionImpl sp = (ScrollPositionImpl) position;
        if (!Platform.isMac()) {
            scrollable.getHorizontalBar().setSelection((int) sp.horizontal);
            scrollable.getVerticalBar().setSelection((int) sp.vertical);
        } else {
            try {
                Object scrollPane =
                        Reflection.getFieldValue(
                                Scrollable.class.getCanonicalName(),
                                scrollable,
                                "scrollView");

                Object point =
                        Reflection.newInstance("org.eclipse.swt.internal.cocoa.NSPoint");
                Reflection.setFieldValue(
                        "org.eclipse.swt.internal.cocoa.NSPoint", point, "x", Double.valueOf(sp.horizontal));
                Reflection.setFieldValue(
                        "org.eclipse.swt.internal.cocoa.NSPoint", point, "y", Double.valueOf(sp.vertical));

                Object realContent =
                        Reflection.invokeMethod(
                                "org.eclipse.swt.internal.cocoa.NSScrollView",
                                scrollPane,
                                "documentView",
                                new Object[0]);

                Reflection.invokeMethod(
                        "org.eclipse.swt.internal.cocoa.NSView",
                        realContent,
                        "scrollPoint",
                        point);
            } catch (Exception thr) {
                Logger.error(thr, "Unable to set ScrollRegion for Scrollable.");
            }
        }
    }

    /**
     * Calls every Selection listener directly with one shared event, resetting doit to true before
     * each call so one listener's veto does not leak into the next. Filters do not see this event,
     * since notifyListeners is not used.
     */
    public static void fireDoitEvent(Widget widget) {
        Event event = new Event();
        event.type = SWT.Selection;
        event.widget = widget;
        for (Listener listener : widget.getListeners(SWT.Selection)) {
            event.doit = true;
            listener.handleEvent(event);
        }
    }

    /**
     * Despite the name, this marks the pixel value of the given colour as transparent, so pixels
     * of that colour disappear. The provider is asked once per zoom level, though on Mac the 100%
     * data is always used. The caller owns and must dispose the returned image.
     */
    public static Image createTintedImage(Image image, Color color) {
        return new Image(
                image.getDevice(),
                (ImageDataProvider) (int zoom) -> {
                    // The palette lookup needs the exact colour, so only pixels that match the
                    // given RGB become transparent.
                    ImageData imageData = image.getImageData(Platform.isMac() ? 100 : zoom);
                    imageData.transparentPixel =
                            imageData.palette.getPixel(color.getRGB());
                    return imageData;
                });
    }

    /**
     * The same function supplies the first text, rendered in the dialog's current format, and is
     * handed to the dialog for later conversions. Each call builds a fresh DocumentFactory for the
     * requested export format.
     */
    public static void showDocumentJsonViewer(Shell shell,
            Document document) {
        Function<ExportFormat, String> jsonProvider = (ExportFormat format) -> {
            DocumentFactory builder = new DocumentFactory().withExportFormat(format);
            return builder.convert(document, ValueFormat.NONE).text;
        };

        JsonViewerDialog dialog = new JsonViewerDialog(shell, jsonProvider);
        dialog.setTitle("Document JSON Viewer");
        dialog.setDocumentText(jsonProvider.apply(dialog.getFormat()));
        dialog.open();
    }

    /**
     * Returns a new image built from two quarter turns, leaving the input untouched. The caller
     * must dispose the result.
     */
    public static Image rotateImage180(Image image) {
        // rotate twice
        ImageData data = image.getImageData();
        data = rotateImageData(data, SWT.LEFT);
        data = rotateImageData(data, SWT.LEFT);
        return new Image(image.getDevice(), data);
    }

    /**
     * Moves pixels as whole groups of bytesPerLine / width bytes. A 24-bit image 10 pixels wide
     * with 32-byte lines gives 3 bytes per pixel. Destination lines are exactly width or height
     * times that, with no padding added here. For SWT.LEFT, source (x,y) goes to (y, width-1-x),
     * so in a 3x2 image pixel (0,0) lands at (0,2), a counterclockwise quarter turn.
     */
    private static ImageData rotateImageData(ImageData data, int direction) {
        int bytesPerPixel = data.bytesPerLine / data.width;
        int destBytesPerLine =
                (direction == SWT.DOWN) ? data.width * bytesPerPixel : data.height * bytesPerPixel;
        byte[] newData = new byte[(direction == SWT.DOWN) ? data.height * destBytesPerLine
                : data.width * destBytesPerLine];
        int width = 0;
        int height = 0;
        for (int rowY = 0; rowY < data.height; rowY++) {
            for (int rowX = 0; rowX < data.width; rowX++) {
                // destRow* is the offsets within newData of this tile of data
                int destRowX = 0;
                int destRowY = 0;
                int destRowB = 0;
                int destRowW = 0;
                // LEFT and RIGHT swap the output dimensions. DOWN keeps them and mirrors both
                // axes, which turns the image half way.
                switch (direction) {
                    case SWT.DOWN:
                        destRowX = data.width - rowX - 1;
                        destRowY = data.height - rowY - 1;
                        width = data.width;
                        height = data.height;
                        break;
                    case SWT.LEFT:
                        destRowX = rowY;
                        destRowY = data.width - rowX - 1;
                        width = data.height;
                        height = data.width;
                        break;
                    case SWT.RIGHT:
                        destRowX = data.height - rowY - 1;
                        destRowY = rowX;
                        width = data.height;
                        height = data.width;
                        break;
                }
                destRowB = destRowY * destBytesPerLine + destRowX * bytesPerPixel;
                int srcRowB = rowY * data.bytesPerLine + rowX * bytesPerPixel;
                System.arraycopy(data.data, srcRowB, newData, destRowB, bytesPerPixel);
            }
        }

        // Keeps the source depth, palette and scanline pad, so only the pixel layout changes.
        return new ImageData(width, height, data.depth, data.palette, data.scanlinePad, newData);
    }

    /**
     * Keeps the image size and mirrors rows when vertical is true, columns otherwise. The same
     * bytes-per-pixel rule as rotateImageData applies.
     */
    private static ImageData flipImageData(
            ImageData data, boolean vertical) {
        int bytesPerPixel = data.bytesPerLine / data.width;
        int destBytesPerLine = data.width * bytesPerPixel;
        byte[] newData = new byte[data.data.length];
        for (int rowY = 0; rowY < data.height; rowY++) {
            for (int rowX = 0; rowX < data.width; rowX++) {
                // destRow* is the offsets within newData of this tile of data
                int destRowX = 0;
                int destRowY = 0;
                int destRowB = 0;
                int destRowW = 0;

                if (vertical) {
                    destRowX = rowX;
                    destRowY = data.height - rowY - 1;
                } else {
                    destRowX = data.width - rowX - 1;
                    destRowY = rowY;
                }

                destRowB = destRowY * destBytesPerLine + destRowX * bytesPerPixel;
                int srcRowB = rowY * data.bytesPerLine + rowX * bytesPerPixel;
                System.arraycopy(data.data, srcRowB, newData, destRowB, bytesPerPixel);
            }
        }

        return new ImageData(data.width, data.height, data.depth, data.palette, data.scanlinePad, newData);
    }

    /**
     * Off Linux, and on Ubuntu 20.04, SWT.UP and SWT.DOWN pass through unchanged. On other Linux
     * systems the two are swapped. Any other style gives 0.
     */
    public static int remapStyleForLinux(int style) {
        int remapped = 0;
        if (!Platform.isLinux() || Platform.isUbuntu20_04()) {
            if (style == SWT.DOWN || style == SWT.UP) {
                remapped = style;
            }
        } else if (style == SWT.DOWN) {
            remapped = SWT.UP;
        } else if (style == SWT.UP) {
            remapped = SWT.DOWN;
        }
        return remapped;
    }

    /**
     * Maps SWT.UP to SWT.DOWN, SWT.DOWN to 0, and 0 to SWT.UP, whatever the platform. Every other
     * value gives 0.
     */
    public static int reverseRemapStyleForLinux(int style) {
        int remapped = 0;
        if (style == SWT.UP) {
            remapped = SWT.DOWN;
        } else if (style == SWT.DOWN) {
            remapped = 0;
        } else if (style == 0) {
            remapped = SWT.UP;
        }
        return remapped;
    }

    /** Same as {@link #setToolItemEnabled}. */
    public static void setItemEnabled(ToolItem item, boolean flag) {
        setToolItemEnabled(item, flag);
    }

    /** Same as {@link #setMenuItemEnabled}. */
    public static void setItemEnabled(MenuItem item, boolean flag) {
        setMenuItemEnabled(item, flag);
    }

    /** Same as {@link #isWidgetNullOrDisposed}. */
    public static boolean isNullOrDisposed(Widget item) {
        return isWidgetNullOrDisposed(item);
    }

    /** Same as {@link #isWidgetNullOrDisposed}. */
    public static boolean isDisposed(Widget item) {
        return isWidgetNullOrDisposed(item);
    }

    /** Same as {@link #runAsyncOnDefaultDisplay}. */
    public static void runAsync(Runnable runnable) {
        runAsyncOnDefaultDisplay(runnable);
    }

    /** Same as {@link #asyncExecOnDisplay}. */
    public static void runAsync(Display display, Runnable runnable) {
        asyncExecOnDisplay(display, runnable);
    }
}
