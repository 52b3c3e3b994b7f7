package t3.utils.swt.dock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import t3.utils.ReportModel;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.al.tabs.DockManager;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * A tab of an {@link EditorContext}. Besides the usual tab settings it has a color (drawn by its
 * manager) and may allow renaming.
 */
public class DockItem extends org.eclipse.swt.custom.CTabItem {

    private final boolean canBeRenamed;
    private Color color;
    private boolean draggable = true;
    /** Told (old tab, new tab) when the tab is replaced by another on a move. */
    private final List<BiConsumer<DockItem, DockItem>> changeListeners = new ArrayList<>();

    /**
     * @param folder       the folder
     * @param index        where in the folder the tab goes
     * @param canBeRenamed whether the user may rename the tab
     */
    public DockItem(EditorContext folder, int index, boolean canBeRenamed) {
        super(folder, SWT.NONE, index);
        this.canBeRenamed = canBeRenamed;
        // once the tab is gone, its manager removes the folder (or window) it left empty
        DockManager manager = folder.getGroup();
        // asyncExec defers the removal until the dispose has finished, so the manager sees the tab
        // gone. By then the manager may itself be disposed, hence the check.
        addDisposeListener(e -> e.display.asyncExec(() -> {
            if (!manager.isDisposed()) {
                manager.removeTab(this);
            }
        }));
    }

    /**
     * Left empty on purpose: SWT refuses subclasses of its widgets unless this check is
     * overridden.
     */
    @Override
    protected void checkSubclass() {
    }

    /**
     * Closes the tab and ends its content, once the tab's dispose listeners have run (a move takes
     * the content out before it disposes the tab).
     */
    @Override
    public void dispose() {
        // The control is read first, because getControl cannot be called once the tab is disposed.
        // A move has already set it to null, so moved content survives.
        Control control = isDisposed() ? null : getControl();
        super.dispose();
        if (control != null && !control.isDisposed()) {
            control.dispose();
        }
    }

    public EditorContext getFolder() {
        return (EditorContext) getParent();
    }

    public EditorContext getTabFolder() {
        return getFolder();
    }

    /** The panel shown by the tab, or null when its control is no panel. */
    public ComposablePanel getContent() {
        Control control = getControl();
        return control instanceof ComposablePanel ? (ComposablePanel) control : null;
    }

    public Control getPanel() {
        return getControl();
    }

    public boolean canBeRenamed() {
        return canBeRenamed;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        // Redraws the folder so the new color shows at once.
        getParent().redraw();
    }

    /** Whether the tab may be dragged to another place (true unless set otherwise). */
    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Updates the title's changed mark ("*") and the tooltip (the file) from the content when it
     * is a {@link ReportModel}.
     */
    public void refresh() {
        Control control = getControl();
        if (!(control instanceof ReportModel)) {
            return;
        }
        ReportModel model = (ReportModel) control;
        String text = getText();
        // Strips an existing mark first, so repeated refreshes never add a second "*".
        if (text.endsWith("*")) {
            text = text.substring(0, text.length() - 1);
        }
        setText(model.isDirty() ? text + "*" : text);
        // A null path leaves the previous tooltip in place.
        if (model.getFilePath() != null) {
            setToolTipText(model.getFilePath());
        }
    }

    /** Selects the tab in its folder when active. */
    public void setActive(boolean active) {
        // Passing false does nothing; the tab is never deselected.
        if (active) {
            getParent().setSelection(this);
        }
    }

    /** Selects the tab in its folder: see setActive. */
    public void activate() {
        setActive(true);
    }

    /** Enables or disables the tab's content. */
    public void setEditingEnabled(boolean enabled) {
        Control control = getControl();
        if (control != null && !control.isDisposed()) {
            control.setEnabled(enabled);
        }
    }

    public boolean setFocus() {
        Control control = getControl();
        // Returns false when there is no live control or the control refuses focus.
        return control != null && !control.isDisposed() && control.setFocus();
    }

    /** Moves the tab, with its content, to the end of another folder. */
    public DockItem moveToFolder(EditorContext folder) {
        return moveTo(folder, folder.getItemCount());
    }

    /**
     * Moves the tab, with its content and settings, to a place in a folder. A tab cannot change its
     * folder, so a new tab takes its place and this one is disposed.
     *
     * @return the new tab
     */
    public DockItem moveTo(EditorContext folder, int index) {
        // The index is clamped to the item count, so a too-large index puts the tab last. For
        // example, index 9 with 3 tabs gives 3. The new tab registers its own dispose listener
        // with the new folder's manager.
        DockItem moved = new DockItem(folder, Math.min(index, folder.getItemCount()), canBeRenamed);
        moved.setText(getText());
        moved.setToolTipText(getToolTipText());
        moved.setImage(getImage());
        moved.setShowClose(getShowClose());
        moved.setData(getData());
        moved.color = color;
        moved.draggable = draggable;
        Control control = getControl();
        // Detached first, so the dispose below does not end content that now belongs to the new
        // tab.
        setControl(null);
        if (control != null && !control.isDisposed()) {
            // A tab's control must be a child of its folder, so the control is reparented before
            // it is set.
            control.setParent(folder);
            moved.setControl(control);
        }
        // Copied before the dispose, so holders keep following the panel through later moves.
        moved.changeListeners.addAll(changeListeners);
        // Disposing this tab lets its listener later remove the folder this tab may leave empty.
        dispose();
        folder.setSelection(moved);
        // Listeners hear of the move last, once the new tab is selected and this one is disposed.
        changeListeners.forEach(l -> l.accept(this, moved));
        return moved;
    }

    /** The listener hears (old tab, new tab) whenever a move replaces the tab. */
    public void addItemChangeListener(BiConsumer<DockItem, DockItem> listener) {
        changeListeners.add(listener);
    }

    /** Like {@link #addItemChangeListener}, replacing the listeners set before. */
    public void setTabChangeListener(BiConsumer<DockItem, DockItem> listener) {
        // This also drops listeners that holders registered, so those holders stop following later
        // moves.
        changeListeners.clear();
        changeListeners.add(listener);
    }

    /** Lets the factory set up this tab. */
    public void applyItemFactory(Consumer<DockItem> factory) {
        factory.accept(this);
    }

    /** Adds the dispose listener the factory makes for this tab. */
    public void applyDisposeListenerFactory(Function<DockItem, DisposeListener> factory) {
        addDisposeListener(factory.apply(this));
    }
}
