package t3.utils.al.tabs;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.actions.AppWindow;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ArchiveMessage;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.widgets.SwtHelper;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.swt.dock.DockItem;

/**
 * Secondary tab folder manager living in its own shell.
 * 
 * <p>
 * It shares the DockManager behavior for tab management and disposes its
 * shell when the last tab is removed.
 * </p>
 *
 * @see DockManager
 * @see DocumentManager
 * @see ArchiveMessage
 * @see StateManager
 */
public final class UndockedTabFolderComposite extends DockManager implements ArchiveMessage {

    /** Type identifier for state management. */
    private static final String TYPE_NAME = "UndockedDTabFolderComposite";

    /**
     * Restores all saved undocked managers found by
     * {@link StateManager#findByType}.
     *
     * <p>
     * For each saved state:
     * </p>
     * <ol>
     * <li>Creates a new shell with null bounds through the parent manager</li>
     * <li>Restores a manager within the shell with the given callback</li>
     * <li>Disposes the shell if the manager could not be restored</li>
     * </ol>
     *
     * @param parent             The primary manager that creates the shells
     * @param callback           Menu creation callback for new managers
     */
    public static void restoreAll(DocumentManager parent, Consumer callback) {
        var stateMgr=StateManager.getInstance();
        List<State> stateList = stateMgr.findByType(TYPE_NAME);
        // Each saved state gets its own shell, and a failed restore disposes that shell so no
        // empty window is left.
        for (State state : stateList) {
            // The cast gives the null argument a parameter type.
            var shell = parent.createShell((Rectangle)null);
            var pmap = new StateParams(
                    "shell",shell,
                    "createMenuCallback", callback
                    );
            DockManager manager = ArchiveImportPage
                    .restore(UndockedTabFolderComposite.class, state, pmap);
            if (manager == null) {
                shell.dispose();
            }
        }
    }

    @Override
    public void onActivate() {
        endRestoration();
    }
    
    /**
     * Constructs new UndockedTabFolderComposite and initializes.
     *
     * @param shell    Parent shell for the new manager
     * @param callback Menu creation callback
     */
    public UndockedTabFolderComposite(Shell shell, Consumer callback) {
        super(shell, callback);
        // Order for new instances: folder, handlers, listeners, then initialize. The restoration
        // constructor does not call initialize.
        addFolderToRoot();
        addShellHandlers();
        addShellListeners();
        initialize();
    }

    /**
     * Restoration constructor implementing {@link ArchiveMessage} pattern.
     *
     * @param managerState Saved undocked position state
     * @param params       Restoration data including shell and callback
     */
    UndockedTabFolderComposite(UndockedPosition managerState, StateParams params) {
        super(
            (Shell) params.get("shell"),
            (Consumer) params.get("createMenuCallback")
        );
        restoreWindowBounds(managerState);
        restoreLayout(managerState);
        addShellHandlers();
        addShellListeners();
    }

    // opens and activates the shell before completing the restoration
    @Override
    protected void endRestoration() {
        var shell=getShell();
        // The shell is opened and activated before the parent ends the restoration. Afterwards the
        // focused folder's manager becomes the controller, so a focused folder must exist.
        shell.open();
        SwtHelper.activateShell(shell);
        super.endRestoration();
        AppWindow.current().updateActions(getFocusedFolder().getGroup());
    }

    /**
     * Configures shell event handlers: a close event for a tab item is only
     * allowed if the item is usable, and then disposes all tabs; disposing
     * the shell unregisters this manager while the window is unlocked.
     */
    private void addShellHandlers() {
       getWindowShell().addListener(SWT.Close, ev -> {
            // Only close events that carry a tab item are handled here.
            if(ev.item instanceof CTabItem) {
                CTabItem item = (CTabItem) ev.item;
                // Setting doit to false vetoes the close when the item is not usable.
                ev.doit = SwtHelper.isTabItemUsable(item);
                if(ev.doit) {
                    // An allowed close disposes every tab of this manager, not only that item.
                    disposeAllTabs();
                }
            }
        });

       getWindowShell().addDisposeListener( ev-> {
            // The manager is unregistered only while the window is unlocked.
            if(AppWindow.current().isUnlocked()) {
                unregisterState();
            }
        });
    }

    /**
     * Overridden addFolder() that saves the state.
     */
    @Override
    public void addFolder(EditorContext folder) {
        super.addFolder(folder);
        persistState();
    }

    // ****************************************************
    // MANAGER OVERRIDES
    // ****************************************************
    
    /**
     * Returns the shell of the root component
     * 
     * @return The current Shell instance
     */
    @Override
    protected Shell getWindowShell() {
        return getRoot().getParent().getShell();
    }

    /**
     * Not used by this object.
     *
     * @param isPrimaryExposed Unused parameter
     * @param isRestoration Unused parameter
     */
    @Override
    public void refreshTabs(boolean isPrimaryExposed, boolean isRestoration) {
        // Not used in UndockedTabFolderComposite
    }

    /**
     * Not used by this object.
     */
    @Override
    public void refresh() {
        // Not used in UndockedTabFolderComposite
    }

    // ****************************************************
    // DOCKMANAGER OVERRIDES
    // ****************************************************

    /**
     * Returns {@code false}.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Disposes the shell when the last tab is removed.
     * 
     * <p>
     * When there are no folders or only one empty folder left, the shell is
     * unregistered and disposed.
     * </p>
     * 
     * @param item The tab item being removed
     */
    @Override
    public void removeTab(DockItem item) {
        super.removeTab(item);
        // Example: no folders, or one folder with 0 items, closes the shell. Two empty folders
        // keep it open.
        if(getFolderList().isEmpty() || (getFolderList().size()==1 && ((EditorContext) getFolderList().get(0)).getItemCount() == 0)) {
            if(getShell()!=null) {
                unregister(getShell());
                getShell().dispose();
            }
        }
    }       

    private void addShellListeners() {
        var shell = getWindowShell();
        shell.addListener(SWT.Resize, ev -> persistState());
        shell.addListener(SWT.Move, ev -> persistState());
    }

    // ****************************************************
    // ArchiveMessage Interface Implementation
    // ****************************************************

    @Override
    public boolean isPrimary() {
        return true;
    }

    public final UndockedPosition createPosition() {
        UndockedPosition position = new UndockedPosition(this);
        // Same order as DocumentManager.createPosition: common position data, then layout.
        saveWindowBounds(position);
        saveLayout(position);
        return position;
    }

    @Override
    public State getState() {
        return createPosition();
    }
}
