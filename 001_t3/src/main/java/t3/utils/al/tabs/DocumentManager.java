package t3.utils.al.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.DatabaseInfoBarPanel;
import t3.eldanex.quickstart.AbstractWelcomeTab;
import t3.eldanex.quickstart.QuickstartView;
import t3.eldanex.quickstart.WelcomeTabFactory;
import eldanex.mongodb.app.AppRunner;
import t3.utils.NestedMap;
import t3.utils.appprops.AppProperties;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ArchiveMessage;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.swt.dock.DockItem;

/**
 * Primary tab folder manager of the main window, with a built-in
 * Quickstart tab.
 * 
 * <p>
 * This class implements {@link ArchiveMessage} to save and restore its
 * layout.
 * </p>
 * 
 * @see DockManager
 * @see ArchiveMessage
 * @see AppWindow
 */
public final class DocumentManager extends DockManager implements ArchiveMessage {

    // Welcome page section

    /** The rendered Welcome/Quickstart tab instance */
    private AbstractWelcomeTab welcomeTab=null;

    /** The tab item holding the welcome tab */
    private DockItem quickstartItem;

    // persistence support
    private static final String TYPE_NAME = "PrimaryDTabFolderComposite";

    /**
     * Factory method that restores a DocumentManager from saved state,
     * or creates a new one.
     * 
     * @param parent           SWT Composite parent container
     * @param createMenuCallback callback for menu creation
     * @return Restored or newly created instance
     */
    public static DocumentManager create(Composite parent, Consumer createMenuCallback) {
        
        // The state is looked up under TYPE_NAME, the same name that getTypeName reports.
        var state = StateManager.getInstance().get(TYPE_NAME);
        
        var params = new StateParams(
                "parent",parent,
                "createMenuCallback", createMenuCallback
        );

        var promoted = ArchiveImportPage.restore(DocumentManager.class, state, params);
        // Only a freshly built instance gets initialize(). A restored one is set up by the
        // restoration constructor instead.
        if(promoted==null) {
            promoted = new DocumentManager(parent, createMenuCallback);
            promoted.initialize();
        }
        return promoted;
    }

    @Override
    public void onActivate() {
        endRestoration();
    }

    /**
     * Standard constructor for new instances. Sets the root layout, adds a
     * folder with the Quickstart tab and registers the shell listeners.
     * 
     * @param parent           Parent Composite container
     * @param createMenuCallback Menu creation callback
     */
    private DocumentManager(Composite parent, Consumer createMenuCallback) {
        super(parent,createMenuCallback);

        // Both constructors use the same layout, so they must be kept in step.
        getRoot().setLayout(
            LayoutBuilder.builder()
                .spacing(0, 0)
                .margins( 2, 5, 8, 5 )
                .build()
        );

        EditorContext editorContext=addFolderToRoot();
        
        // The Quickstart tab goes into the first folder, created just above.
        addQuickstartTab(editorContext);
        addShellListeners();
    }

    /**
     * Restoration constructor implementing {@link ArchiveMessage} pattern.
     * 
     * @param primPosition Saved primary position state
     * @param pmap         Restoration data including parent Composite and menu
     *                     callback
     */
    DocumentManager(PrimaryPosition primPosition,  StateParams pmap) {
        super(
                (Composite)  pmap.get("parent"),
                (Consumer)  pmap.get("createMenuCallback"));

        getRoot().setLayout(
                LayoutBuilder.builder()
                .spacing(0, 0)
                .margins( 2, 5, 8, 5 )
                .build()
                );

        // The position is applied before the layout is restored. restoreLayout then schedules the
        // end-of-restoration refreshTabs call.
        restoreWindowBounds(primPosition);

        restoreLayout(primPosition);
        addShellListeners();
    }

    /**
     * Implements the abstract getWindowShell requirement.
     * 
     * @return The main application shell
     */
    @Override
    protected Shell getWindowShell() {
        return AppRunner.getMainShell();
    }

    /**
     * Indicates that this manager should be persisted in future sessions.
     *
     * @return Always true
     */
    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Registers this manager as the current controller of the window.
     */
    @Override
    protected void disposeCurrent() {
        super.disposeCurrent();
        // After the parent's disposal, this manager becomes the window controller again.
        AppWindow.current().updateActions(this);
    }

    /**
     * Extends parent addFolder() by saving the state.
     *
     * @param folder New editor folder
     */
    @Override
    public void addFolder(EditorContext folder) {
        super.addFolder(folder);
        // Each added folder triggers a state save.
        persistState();
    }

    // =========================================================================
    // Welcome Tab State management
    // =========================================================================

    /**
     * Recalculates the state of the welcome tab view based on current tab content.
     * Rules:
     * - After restoration: remove a stale Quickstart tab, then, if the
     *   welcome page is enabled on startup, focus or open it.
     * - Open the welcome tab if there are no tabs.
     * - Otherwise, if exposed, focus the existing welcome tab or open one.
     *
     * @param oldExposed   true if the welcome tab should be exposed
     * @param takeSnapshot true if at the end of a restoration.
     */
    @Override
    public void refreshTabs(boolean oldExposed, boolean takeSnapshot) {
        EditorContext currentFolder = currentFolder();

        if(takeSnapshot) {
            // A stale Quickstart tab is only found when no quickstart item was adopted during
            // restoration, so at most one remains.
            removeQuickstartDuplicates();

            // With the startup feature off, nothing is opened, even if no tabs remain.
            if(!hasFeature()) {
                return;
            }

            // A live quickstart item is focused rather than a second one being added.
            if(isLocked()) {
                focusTab(currentFolder);
            }
            else {
                openQuickstart();
            }
        }
        else if(hasNoTabs()) {
            // This also covers the case with no folders, where openQuickstart then only logs a
            // warning.
            openQuickstart();
        }
        else if(oldExposed && currentFolder!=null && isLocked()) {
            // Focus the existing welcome tab
            focusTab(currentFolder);
        }
        else if(oldExposed) {
            // An exposed welcome tab without a live item is recreated.
            openQuickstart();
        }
    }

    /**
     * Adds the Welcome/Quickstart tab to the first folder.
     */
    private void openQuickstart() {
        // Without folders there is no place for the tab, so nothing is created.
        if(getFolderList().isEmpty()) {
            Logger.warn("Empty folder list, will not create quickstart tab");
            return;
        }
        addQuickstartTab((EditorContext) getFolderList().get(0));
    }

    /**
     * Determines whether the welcome page is enabled and shown on startup.
     * 
     * @return true if the tab is required
     */
    private boolean hasFeature() {
        AppProperties settings = AppProperties.getInstance();
        return settings.isWelcomePageEnabled() && settings.isQuickstartOnStartupEnabled();
    }

    /**
     * Determine whether there are no content tabs.
     */
    private boolean hasNoTabs() {
        if(getFolderList().isEmpty()) {
            Logger.warn("Empty folder list, meaning there is no tabs open");
            return true;
        }
        // Only the first folder is checked. Tabs in other folders do not count.
        return ((EditorContext) getFolderList().get(0)).getItemCount()==0;
    }

    /**
     * Updates selection of the specified folder to the welcome tab,
     * and sets this manager as current in the app controller.
     * 
     * @param folder The folder to focus
     */
    private void focusTab(EditorContext folder) {
        if(!isLocked() || folder==null) {
            return;
        }
        // Relies on welcomeTab being set whenever the quickstart item is alive.
        welcomeTab.setFocus();
        folder.setSelection(quickstartItem);
        AppWindow.current().updateActions(this);
    }

    // =========================================================================
    // Welcome Tab Content management
    // =========================================================================

    /**
     * Replaces the welcome tab content with a newly created one.
     */
    public void closeQuickstart() {
        if(!isLocked()) {
            return;
        }
        // The folder is read before disposal. The tab item stays, and only its content is
        // recreated.
        EditorContext folder = quickstartItem.getFolder();
        disposeContent();
        showContent(folder);
    }

    /**
     * Disposes the welcome tab content and sets the
     * member reference to null.
     */
    private void disposeContent() {
        // A null or already disposed tab is skipped, so repeated calls are harmless.
        if(!SwtHelper.isWidgetNullOrDisposed(welcomeTab)) {
            welcomeTab.dispose();
            welcomeTab = null;
        }
    }

    public void refreshContent() {
        if(!isLocked()) {
            return;
        }
        // Only QuickstartView content supports refreshOptions. Other welcome tab types are left
        // alone.
        if(!( welcomeTab instanceof QuickstartView )) {
            return;
        }
        ( (QuickstartView) welcomeTab).refreshOptions();
    }

    /**
     * Adds the welcome tab to the folder specified.
     * 
     * @param folder The folder to receive content
     */
    private void addQuickstartTab(EditorContext folder) {
        // The item is created before setup, which returns early when quickstartItem is null.
        quickstartItem = new DockItem(folder, SWT.NONE, false);
        setupQuickstartItem();

        showContent(folder);

        logState();
    }

    /**
     * Creates the welcome content, puts it into the quickstart tab item
     * and selects it.
     * 
     * @param folder The folder holding the quickstart tab item
     */
    private void showContent(EditorContext folder) {

        welcomeTab = WelcomeTabFactory.create(folder); 
        // The content is attached before selecting, so the selected item shows the new control.
        quickstartItem.setControl(welcomeTab);
        folder.setSelection(quickstartItem);

        welcomeTab.setFocus();
        // Updates the close button now that the item has content.
        refresh();
    }

    // =========================================================================
    // Tab Item management
    // =========================================================================

    /**
     * Configures the quickstart tab item: title, no dragging, tracking of
     * the item after a drop, and cleanup on dispose.
     */
    private void setupQuickstartItem() {
        if(quickstartItem==null) {
            return;
        }

        quickstartItem.setText("Quickstart");

        // The Quickstart tab cannot be dragged. If a drop still hands it a new item, the handler
        // below tracks it.
        quickstartItem.setDraggable(false);

        quickstartItem.setTabChangeListener( (editingTab, targetItem) -> {
            // Following the drop target keeps isLocked, getPrimaryFolder and focusTab working on
            // the current item.
            quickstartItem = targetItem;
        });

        quickstartItem.addDisposeListener(ev -> {
            // Clearing both references makes isLocked false, so later calls treat the Quickstart
            // tab as gone.
            quickstartItem = null;
            if(welcomeTab!=null) {
                welcomeTab.dispose();
            }
            welcomeTab = null;
        });
    }

    // =========================================================================
    // Tab State management
    // =========================================================================

    /**
     * Shows the close button of the quickstart item unless it is the only tab.
     */
    @Override
    public void refresh() {
        if(isLocked()) {
            // Example: one tab in the first folder hides the close button, and two tabs show it.
            quickstartItem.setShowClose(!isCloseHidden());
        }
    }

    private boolean isCloseHidden() {
        if(!isLocked()) {
            return false;
        }
        if(getFolderList()!=null && !getFolderList().isEmpty()) {
            return(((EditorContext) getFolderList().get(0)).getAllTabs().length==1);
        }
        return false;
    }


    /**
     * Scans for and disposes the quickstart tab item.
     */
    private void removeQuickstartDuplicates() {
        DockItem existingItem = findQuickstartItem();
        if(existingItem!=null) {
            existingItem.dispose();
        }
    }

    /**
     * Scans the first folder for the {@link DockItem} whose control is a
     * {@link DatabaseInfoBarPanel} and text is Quickstart. If the quickstart
     * item is currently set, null is returned instead.
     * 
     * @return The matching tab item, or null
     */
    private DockItem findQuickstartItem() {
        // A live quickstart item was adopted or created, so there is no stale duplicate to search
        // for.
        if( isLocked() ) {
            return null;
        }

        if( getFolderList().isEmpty() ) {
            return null;
        }

        // Only searches the first folder.
        for(DockItem tabItem: ((EditorContext) getFolderList().get(0)).getAllTabs()) {
            // A match needs both the Quickstart text and DatabaseInfoBarPanel content.
            if( "Quickstart".equals(tabItem.getText())
                    && tabItem.getContent() instanceof DatabaseInfoBarPanel ) {
                return tabItem;
            }
        }
        return null;
    }

    // ****************************************************
    // MANAGER OVERRIDES
    // ****************************************************
    @Override
    protected boolean isLocked() {
        // Here, "locked" means a quickstart item exists and is not disposed. Most welcome tab
        // operations do nothing otherwise.
        return !SwtHelper.isWidgetNullOrDisposed(quickstartItem);
    }

    @Override
    protected EditorContext getPrimaryFolder() {
        if(quickstartItem!=null) {
            // The folder follows the quickstart item, including after a drop moved it.
            return quickstartItem.getFolder();
        }
        return null;
    }

    /** 
     * Notifies the welcome tab that it is shown.
     */
    public void refreshFocused() {
        if(isLocked()) {
            welcomeTab.onShown();
        }
    }

    /**
     * Returns the folder of the welcome tab, if it exists.
     * 
     * @return the {@code EditorContext} or null if it does not
     */
    private EditorContext currentFolder() {
        if(!isLocked()) {
            return null;
        }
        return welcomeTab.getFolder();
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    // ****************************************************
    // ArchiveMessage Interface Implementation
    // ****************************************************

    /**
     * Returns type identifier for state manager registration.
     *
     * @return "PrimaryDTabFolderComposite" type name
     */
    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Creates the primary position state of this manager.
     * 
     * @return New PrimaryPosition instance
     */
    public final PrimaryPosition createPosition() {
        PrimaryPosition position = new PrimaryPosition(this);
        // Common position data is filled in first, then the folder layout is saved.
        saveWindowBounds(position);
        saveLayout(position);
        return position;
    }

    /**
     * After the parent restoration, takes over a restored welcome tab as
     * the quickstart item once the manager is ready.
     * 
     * @param deserialized The restored tab item
     * @param savedState   Saved state information for the tab
     */
    @Override
    protected void deserializeTab(DockItem deserialized, NestedMap savedState) {
        super.deserializeTab(deserialized, savedState);

        // Adoption waits until the manager is ready. Only tabs whose content is a welcome tab
        // become the quickstart item.
        runWhenReady( () -> {
            if(deserialized.getContent() instanceof AbstractWelcomeTab) {
                quickstartItem = deserialized;
                welcomeTab = (AbstractWelcomeTab) quickstartItem.getContent();
                setupQuickstartItem();
            }
        });
    }

    /**
     * Saves the state when the shell is resized or moved.
     */
    private void addShellListeners() {
        var shell = getWindowShell();
        // Every resize or move saves the state, so saved bounds follow the shell.
        shell.addListener(SWT.Resize, ev -> persistState());
        shell.addListener(SWT.Move, ev -> persistState());
    }

    @Override
    protected void restoreLayout(State ps) {
        super.restoreLayout(ps);

        AppProperties appProp=AppProperties.getInstance();

        // refresh the welcome tab once ready, only if the welcome page is enabled
        if(appProp.isWelcomePageEnabled()) {
            // With the welcome page disabled, no refresh is scheduled.
            runWhenReady( () -> {
                // Not exposed, end of restoration: this takes the takeSnapshot branch of
                // refreshTabs.
                refreshTabs(false,true);    
            });
        }
    }

    @Override
    public State getState() {
        return createPosition();
    }
}
