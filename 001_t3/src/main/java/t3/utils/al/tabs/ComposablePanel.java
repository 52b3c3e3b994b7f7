package t3.utils.al.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.actions.AppWindow;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ArchiveMessage;
import t3.utils.state.Restorable;
import t3.utils.state.StateParams;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.swt.dock.DockItem;

/**
 * Base class for editor tab panels, implementing {@link ArchiveMessage}
 * for state persistence.
 * 
 * <p>Responsibilities:
 * <ul>
 *   <li>Serve as the control of a {@link DockItem} within a {@link EditorContext}</li>
 *   <li>Unregister from {@link AppWindow} when disposed</li>
 *   <li>Recreate itself from its saved state with {@link #moveToWindow()}</li>
 *   <li>Run queued actions when it is the selected content</li>
 * </ul>
 * 
 * @see ArchiveMessage
 * @see BaseTab
 * @see DockItem
 */
public abstract class ComposablePanel extends Composite implements Restorable {

    /** Runnable objects queued until the panel is shown */
    private List pendingRunnables=new ArrayList<>();

    /**
     * Constructs the Composite.
     * Sets up the disposal handler to unregister from {@link AppWindow}.
     * 
     * @param parent SWT parent container, typically an EditorContext
     * @param style SWT style constant
     */
    public ComposablePanel(Composite parent, int style) {
        super(parent, style);
        // A dispose while the window is locked leaves the registration in place.
        addDisposeListener(ev -> {
            if(AppWindow.current().isUnlocked()) {
                unregisterState();
            }
        });
    }

    /**
     * Returns the immediate parent EditorContext.
     * 
     * @return The containing EditorContext folder
     */
    public EditorContext getFolder() {
        // Assumes the parent is an EditorContext. Any other parent makes this cast throw.
        return (EditorContext) getParent();
    }

    /**
     * Returns the DockItem associated with this control.
     * 
     * @return The parent TabItem
     */
    public DockItem getTabItem() {
        return getFolder().findTab(this);
    }

    /*
     * Recreates this panel from a copy of its state and puts the new
     * instance into the same tab item, disposing this one.
     */
    public void moveToWindow() {
        var tabItem = getTabItem();
        var pmap = new StateParams(
                "parent",getFolder(),
                "tabItem",tabItem,
                "appWindow",AppWindow.current()
                );
        // Restores a new instance from the cloned state. If that yields null, this panel stays in
        // place.
        var promoted = ArchiveImportPage.restore(ComposablePanel.class, getState().cloneState(), pmap);
        if(promoted!=null) {
            // The new control is installed before this panel is disposed.
            tabItem.setControl(promoted);
            dispose();
        }
    }

    /**
     * Disables this panel and all its children.
     */
    protected void disableTree() {
        disableControl(this);
    }

    /**
     * Recursively disables the specified Control and its children.
     * 
     * @param control Root of disable operation
     */
    private void disableControl(Control control) {
        if(control instanceof Composite) {
            Control[] children = ((Composite)control).getChildren();
            for (Control child : children) {
                // Children are disabled first, then the control itself.
                disableControl(child);
            }
        }
        control.setEnabled(false);
    }
    
    protected void schedule(Runnable r) {
        // Actions may only be queued before the panel is ready. Afterwards this throws
        // IllegalStateException.
        if(isReady()) {
            throw new IllegalStateException();
        }
        pendingRunnables.add(r);
    }
    
    @Override
    public void runWhenReady(Runnable actionAfter) {
        // After the action, the folder's manager is notified of an update. The notice is skipped
        // if this panel was disposed meanwhile.
        Restorable.super.runAfter(actionAfter, ()-> {
            if(isDisposed()) {
                return;
            }
            DockManager manager = getFolder().getGroup();
            if(manager instanceof ArchiveMessage) {
                ((ArchiveMessage)manager).fireStateChanged();
            }
        });
    }
    
    /**
     * Called when this panel becomes the active content of its window; panels that follow it
     * override this.
     */
    public void onActivated() {
    }

    public void runQueued() {
        try {
            for (Runnable  obj : (List<Runnable>)pendingRunnables) {
                obj.run();
            }
        }
        finally {
            // The queue is cleared even when a runnable throws, so the rest are dropped rather
            // than rerun.
            pendingRunnables.clear();
        }
    }

    /**
     * Runs the queued actions if this panel is the selected content.
     */
    @Override
    public void onActivate() {
        // Queued actions run only while this panel is the selected content; otherwise they keep
        // waiting.
        if(this==getFolder().getGroup().getSelectedContent()) {
            runQueued();
        }
    }    
}
