/*
 * SWT composite that mirrors the background operations reported by an OpController as a tree: each
 * operation becomes a row and each of its description lines a child row. The controller drives it
 * through the OpView callbacks for added, updated and removed tasks, and each of these defers its
 * tree changes through SwtHelper.runOnUi. The itemsByOp map links every operation and description
 * line to its TreeItem; it is filled on add, read on update and emptied on removal. The popup
 * menu, Delete key and double-click handlers in this package call back into the package-private
 * tree, controller and helper methods here.
 */
package t3.utils.taskview;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.SystemClipboard;
import t3.utils.Platform;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import t3.utils.progress.OpItem;
import t3.utils.background.OpStatus;
import t3.utils.progress.OpView;
import app.utils.docsview.MessageLevel;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.CopyableMessageDialog;
import t3.utils.gui.dialogs.Severity;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.FileOpener;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class TaskTreeView extends Composite implements OpView {
    /**
     * Read directly by KeyHandler and MouseHandler to find the current selection.
     */
    final Tree tree;
    /**
     * Receives the close and remove requests issued from the menu items and the Delete key.
     */
    final OpController controller;
    /**
     * Raw map whose keys are both BackgroundOp and OpItem objects, each pointing to the TreeItem
     * that shows it; it is touched only inside runOnUi blocks.
     */
    private final HashMap itemsByOp = new HashMap();

    /**
     * Builds a tree that fills the composite, attaches the key and mouse handlers, and gives it a
     * popup menu whose contents are rebuilt on each show.
     */
    public TaskTreeView(Composite parent, final OpController controller) {
        super(parent, SWT.NONE);
        this.controller = controller;
        this.setLayout(PopupUtils.createGridLayout(1));

        tree = (Tree)WidgetFactory.TREE.create(this);
        tree.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        tree.addKeyListener(new KeyHandler(this, controller));
        tree.addMouseListener(new MouseHandler(this));

        // The menu belongs to the shell; setMenu on the tree makes it open on a context click over
        // the tree.
        Menu menu = new Menu(this.getShell(), SWT.POP_UP);
        tree.setMenu(menu);
        menu.addMenuListener(new MenuShowListener(this, menu));
    }

    /**
     * Only top-level rows whose operation is finished are dropped; running roots and their
     * children stay. Ops are collected first and then passed to disposeItem, so their itemsByOp
     * entries are cleared too.
     */
    public void clear() {
        /* remove all finished top-level ops */
        ArrayList disposedOps = new ArrayList();
        for (TreeItem item : tree.getItems()) {
            if (item.getData() instanceof BackgroundOp) {
                BackgroundOp op = (BackgroundOp)item.getData();
                if (op.isFinished())
                    disposedOps.add(op);
            }
        }
        for (BackgroundOp o : (ArrayList<BackgroundOp>)disposedOps) {
            disposeItem(o);
        }
    }

    @Override
    public void onTaskAdded(final BackgroundOp job) {
        SwtHelper.runOnUi(() -> {
            // The view may be disposed before the deferred block runs; then the add is ignored and
            // the op never enters itemsByOp.
            if (SwtHelper.isWidgetNullOrDisposed(tree)) return;

            TreeItem item;
            if (job.getParent() == null) {
                item = new TreeItem(tree, SWT.NONE, 0);
            } else {
                TreeItem parent = (TreeItem)itemsByOp.get(job.getParent());
                if (parent != null) {
                    item = new TreeItem(parent, SWT.NONE);
                } else {
                    item = new TreeItem(tree, SWT.NONE, 0);
                }
            }
            // Progress text goes either into the title row or onto the progress line, never both;
            // the same choice is repeated below and in refreshItem.
            if (job.isProgressInTitle()) {
                item.setText(withDetail(job.getTitle(), job));
            } else {
                item.setText(job.getTitle());
            }

            item.setImage(iconFor(job));
            item.setData(job);
            itemsByOp.put(job, item);

            // Description rows are created only here; refreshItem merely retitles existing rows,
            // so a line added to the op later is logged as missing rather than shown.
            for (OpItem entry : job.getLines()) {
                TreeItem entryItem = new TreeItem(item, SWT.NONE);
                // Identity comparison: only the very object returned by getProgressLine gets the
                // status text.
                if (job.getProgressLine() == entry && !job.isProgressInTitle()) {
                    entryItem.setText(withDetail(entry.getText(), job));
                } else {
                    entryItem.setText(entry.getText());
                }
                entryItem.setData(entry);
                itemsByOp.put(entry, entryItem);
            }

            item.setExpanded(true);
        });
    }

    @Override
    public void onTaskRemoved(BackgroundOp op) {
        disposeItem(op);
    }

    /**
     * Child operations are handled first so that their own map entries, including their
     * description lines, are removed too; disposing this row also disposes its child TreeItems in
     * SWT.
     */
    private void disposeItem(BackgroundOp op) {
        SwtHelper.runOnUi(() -> {
            for (BackgroundOp childOp : op.getChildTasks()) {
                disposeItem(childOp);
            }
            TreeItem item = (TreeItem)itemsByOp.get(op);
            // An op that was never added or was already removed has no entry, so a repeated
            // removal does nothing.
            if (item == null) return;
            item.dispose();
            itemsByOp.remove(op);
            // Remove all descriptions.
            for (OpItem entry : op.getLines()) {
                itemsByOp.remove(entry);
            }
        });
    }

    /**
     * Chooses the row icon from the state plus the problem flags; ERROR ignores those flags, and
     * any state not listed yields null, leaving the row without an image.
     */
    private static Image iconFor(BackgroundOp op) {
        switch (op.getState()) {
            case PENDING:
                if (op.hasProblem()) {
                    return IconRegistry.getIcon(IconKey.BackgroundHourglassOnError);
                }
                else {
                    return IconRegistry.getIcon(IconKey.BackgroundHourglass);
                }
            case RUNNING:
                if (op.hasProblem()) {
                    return IconRegistry.getIcon(IconKey.BackgroundRunningOnError);
                }
                else {
                    return IconRegistry.getIcon(IconKey.BackgroundRunning);
                }
            case ERROR:
                return IconRegistry.getIcon(IconKey.BackgroundError);
            // A failed descendant outranks the op's own result: a DONE op with a failed child
            // shows BackgroundError, one with only hasProblem set shows BackgroundErrorOnOK,
            // otherwise Tick.
            case DONE:
                if (op.hasFailedDescendant()) {
                    return IconRegistry.getIcon(IconKey.BackgroundError);
                }
                else if (op.hasProblem()) {
                    return IconRegistry.getIcon(IconKey.BackgroundErrorOnOK);
                } else {
                    return IconRegistry.getIcon(IconKey.Tick);
                }
            default: return null;
        }
    }

    @Override
    public void onTaskUpdated(BackgroundOp op) {
        refreshItem(op);
    }

    /**
     * Re-derives the title, icon and description texts from the op's current state; it never
     * creates or removes rows.
     */
    void refreshItem(BackgroundOp op) {
        SwtHelper.runOnUi(() -> {
            TreeItem item = (TreeItem)itemsByOp.get(op);

            // An update can name an op whose row was never created, for example because the add
            // was skipped on a disposed tree, or whose row was already removed.
            if (item == null) {
                Logger.debug("Couldn't find tree item for background op");
                return;
            }
            // SWT throws on setText for a disposed widget, so a stale map entry must be skipped.
            if (item.isDisposed()) {
                return;
            }

            if (op.isProgressInTitle()) {
                item.setText(withDetail(op.getTitle(), op));
            } else {
                item.setText(op.getTitle());
            }
            item.setImage(iconFor(op));

            for (OpItem entry : op.getLines()) {
                TreeItem entryItem = (TreeItem)itemsByOp.get(entry);
                if (entryItem == null) {
                    Logger.debug("Couldn't find tree item for background op description");
                    continue;
                } else {
                    if (op.getProgressLine() == entry && !op.isProgressInTitle()) {
                        entryItem.setText(withDetail(entry.getText(), op));
                    } else {
                        entryItem.setText(entry.getText());
                    }
                }
            }
        });
    }

    /**
     * Appends the status text after a single space. Example: title "Export" with status
     * "(running)" gives "Export (running)"; an empty title gives just "(running)" with no leading
     * space.
     */
    private static String withDetail(String title, BackgroundOp op) {
        if (!title.isEmpty()) {
            title += " ";
        }
        return title + op.getStatusText();
    }

    /**
     * Runs on each menu show: old items are disposed first so entries never pile up, then Copy,
     * Copy All, Cancel or Remove, and the extra actions are added. An empty selection or a row
     * with other data leaves the menu empty.
     */
    final void fillMenu(Menu menu) {
        for (MenuItem item : menu.getItems()) item.dispose();

        final TreeItem[] selection = tree.getSelection();
        if (selection == null || selection.length == 0) return;

        final BackgroundOp job;
        // A description-line row resolves to its owning operation, so cancel and remove act on the
        // whole op.
        if (selection[0].getData() instanceof BackgroundOp) {
            job = (BackgroundOp)selection[0].getData();
        } else if (selection[0].getData() instanceof OpItem) {
            job = ((OpItem)selection[0].getData()).getTask();
        } else {
            return;
        }

        // Copy
        {
            AcceleratorMenuItem copy = new AcceleratorMenuItem(menu, SWT.PUSH);
            copy.setText("Co&py");
            copy.setImage(IconRegistry.getIcon(IconKey.Copy));
            // The whole selection array is captured, but CopyItemListener copies only its first
            // element.
            copy.addSelectionListener(new CopyItemListener(this, selection));
        }
        // Copy All
        {
            AcceleratorMenuItem copyAll = new AcceleratorMenuItem(menu, SWT.PUSH);
            copyAll.applyBlankIcon();
            copyAll.setText("Copy &All");
            copyAll.addSelectionListener(new CopyAllListener(this));
        }

        // Remove / Cancel
        if (job.getState() == OpStatus.RUNNING || job.getState() == OpStatus.PENDING) {
            new MenuItem(menu, SWT.SEPARATOR);
            AcceleratorMenuItem cancel = new AcceleratorMenuItem(menu, SWT.PUSH);
            cancel.setText("&Cancel");
            cancel.setAccelerator(SWT.DEL);
            cancel.applyBlankIcon();
            cancel.addSelectionListener(new CancelListener(this, job));
            // Locked operations show Cancel disabled.
            cancel.setEnabled(!job.isLocked());
        } else if (job.isRoot()) {
            AcceleratorMenuItem remove = new AcceleratorMenuItem(menu, SWT.PUSH);
            remove.setText("&Remove");
            remove.applyBlankIcon();
            remove.setAccelerator(SWT.DEL);
            remove.addSelectionListener(new RemoveListener(this, job));
        }

        // Each entry's enabled flag is fixed now, when the menu opens, not checked again when it
        // is clicked.
        List<MenuEntry> actions = buildActions(job);
        if (!actions.isEmpty()) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        for (MenuEntry action : actions) {
            AcceleratorMenuItem item = new AcceleratorMenuItem(menu, SWT.PUSH);
            item.setText(action.name);
            item.applyBlankIcon();
            item.addSelectionListener(new MenuActionListener(this, action));
            item.setEnabled(action.enabled);
        }
    }

    /**
     * The status log entry is always added, enabled only when the message log has content. Reveal
     * entries appear only when the op has a report or log path and are enabled only once it is
     * finished. FileOpener.reveal yields the Runnable up front; if that throws, the entry is
     * skipped and a warning logged, so the rest of the menu still builds.
     */
    private List<MenuEntry> buildActions(final BackgroundOp job) {
        List<MenuEntry> actions = new ArrayList<MenuEntry>();
        // status log
        actions.add(new MenuEntry("Show status log...", () -> showStatusLog(job), job.getMessageLog().isEmpty() == false));
        // open output location
        if (job.getReportPath() != null) {
            try {
                actions.add(new MenuEntry(Platform.isMac() ? "Reveal in Finder..." : "Open in File Explorer...",
                    FileOpener.reveal(job.getReportPath()), job.isFinished()));
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
        // open log location
        if (job.getLogPath() != null) {
            try {
                actions.add(new MenuEntry(Platform.isMac() ? "Reveal Log in Finder..." : "Open Log in File Explorer...",
                    FileOpener.reveal(job.getLogPath()), job.isFinished()));
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
        return actions;
    }

    /**
     * Maps the log's highest severity to the dialog icon: ERROR and WARNING carry over, anything
     * else shows as information. The dialog text is the op's messages joined at
     * MessageLevel.NORMAL.
     */
    final void showStatusLog(BackgroundOp job) {
        Severity severity;
        switch (job.getMessageLog().getMaxSeverity()) {
            case ERROR:
                severity = Severity.ERROR;
                break;
            case WARNING:
                severity = Severity.WARNING;
                break;
            default:
                severity = Severity.INFORMATION;
        }
        CopyableMessageDialog.showDialog(getShell(), "Status Log", job.joinMessages(MessageLevel.NORMAL),
            CopyableMessageDialog.newBuilder().withSeverity(severity).withTitle("Report"));
    }

    /**
     * Depth-first pre-order walk that uses the list as a stack, collapsed rows included: children
     * are pushed to the front in reverse so the first child is taken next. Example: roots A and B,
     * with A holding A1 and A2, give "A\nA1\nA2\nB\n".
     */
    final void copyAll() {
        StringBuilder text = new StringBuilder();
        List<TreeItem> currentLevel = new ArrayList<TreeItem>();
        if (tree.getItems() != null) {
            currentLevel.addAll(Arrays.asList(tree.getItems()));
        }
        while (!currentLevel.isEmpty()) {
            TreeItem item = currentLevel.remove(0);
            text.append(item.getText());
            text.append('\n');
            TreeItem[] children = item.getItems();
            if (children != null) {
                for (int i = children.length - 1; i >= 0; i--) {
                    currentLevel.add(0, children[i]);
                }
            }
        }
        String textStr = text.toString();
        // An empty tree yields an empty string, and then the clipboard is left untouched.
        if (!textStr.isEmpty()) {
            SystemClipboard.copy(textStr);
        }
    }

    /**
     * Breadth-first search comparing row data by identity, so only the row holding the op itself
     * matches, not its description lines. It touches widgets without runOnUi, so SWT requires the
     * caller to be on the UI thread.
     */
    public void selectItem(BackgroundOp op) {
        if (op == null) return;
        TreeItem[] items = tree.getItems();
        if (items == null) return;
        Queue<TreeItem> queue = new ArrayDeque<TreeItem>(Arrays.asList(items));
        TreeItem item = null;
        while (!queue.isEmpty()) {
            TreeItem current = queue.poll();
            if (current.getData() == op) {
                item = current;
                break;
            }
            queue.addAll(Arrays.asList(current.getItems()));
        }
        if (item != null) {
            // showItem scrolls and expands ancestors as needed until the row is visible.
            tree.select(item);
            tree.showItem(item);
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        tree.setBackground(color);
    }
}
