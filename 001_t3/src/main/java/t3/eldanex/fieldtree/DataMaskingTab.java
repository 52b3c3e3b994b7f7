/*
 * Hosts the editor for one data masking job: a toolbar row above a tab folder that holds an
 * Overview panel, an optional tutorial page and one MappingPanel per opened unit. The tab observes
 * its MaskingJob and the source-connection picker. Job changes refresh the unit table and the dock
 * title, and picker changes toggle the Add button. Units are added from a collection dialog,
 * sampled against the selected connection to build their field mappings, and opened as numbered
 * unit tabs tracked in unitTabs. Execution asks for confirmation, checks the license and then runs
 * the units through the job. The full editor is written to a DataMaskingTabState and read back
 * from it, and saved unit tabs are reopened only after the source connection has been fetched.
 */
package t3.eldanex.fieldtree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.eldanex.actions.dialogs.SourceCollectionDialog;
import t3.eldanex.actions.observer.MappingSource;
import app.task.DataMaskingTask;
import app.task.DataMaskingUi;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.FocusableControl;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import app.utils.connman.MongoConnection;
import app.utils.gui.Closable;
import t3.utils.gui.picker.SelectSourceAction;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.docking.DockItemHolder;
import t3.utils.al.tabs.ManagedPanel;
import t3.utils.tutorial.TutorialHost;
import t3.utils.tutorial.TutorialPage;

public class DataMaskingTab extends ManagedPanel
        implements MappingSource, Refreshable, TutorialHost, FocusableControl, Closable {

    /**
     * Overview table of units whose selection feeds getSelectedUnits; this class never assigns it,
     * so refreshTable checks it for null.
     */
    CheckboxTableViewer unitTable;

    CTabItem overviewTab;

    /**
     * Source-connection picker read by every sample, add and edit step; this class never assigns
     * it, but buildUi dereferences it right after creating the overview panel.
     */
    SelectSourceAction sourceAction;

    /**
     * Set to true by markRefreshPending just before each state-change notification.
     */
    private final AtomicBoolean refreshPending;

    /** The masking job edited in this tab */
    final MaskingJob job;

    /**
     * Baseline that hasUnsavedChanges compares with job; null means no saved task, so the title
     * never gets an asterisk, and each save replaces it with a copy of the saved task's job.
     */
    private MaskingJob savedJob;

    /** Holds all the open unit tabs for this job */
    private final Map<MaskingUnit, MappingPanel> unitTabs;

    // Toolbar items
    private ToolItem addItem;

    /**
     * Remove and Edit start disabled; TabSelectionListener toggles them whenever the tab selection
     * changes.
     */
    ToolItem removeItem;

    ToolItem editItem;

    // Tutorial tab
    CTabItem tutorialTab;

    /**
     * Null or disposed until showTutorial builds it; getState records whether it is still alive.
     */
    private TutorialPage tutorialPage;

    private final DockItemHolder dockItemHolder;

    /**
     * Owns the task name and the save and execute actions; a null task name means the job was
     * never saved as a task, which hasUnsavedChanges and updateTabTitle treat as nothing to mark.
     */
    private TaskController taskController;

    /** Main tab container */
    TabContainer tabs;

    private static final String TYPE_NAME = "DataMaskingTab";

    /**
     * Factory method. Creates a DataMaskingTab for the given source connection and its selected collections.
     *
     * @return the newly-created instance
     */
    public static DataMaskingTab createForConnection(
            Composite parent, DockItem dockItem, MongoConnection sourceConnection, List<Pair<String, String>> selectedCollections
    ) {
        MaskingJob job = new MaskingJob();

        // If there's a source connection, add the collections from it
        if (sourceConnection != null) {
            job.setSourceConnectionId(sourceConnection.getServerId());
            selectedCollections.forEach(p -> {
                String database = p.getFirst();
                String collection = p.getSecond();
                // Pairs with a blank database or collection are skipped, so ("db", "") adds no
                // unit.
                if (StringUtils.isNotBlank(database) && StringUtils.isNotBlank(collection)) {
                    MaskingUnit unit = MaskingUnit.create(job, database, collection);
                    job.addUnit(unit);
                }
            });
        } else {
            // If there isn't a source connection, see if the source connection should be set
            List<MongoConnection> selectedConnections = Optional.ofNullable(AppWindow.current().getTreeView().getSelectedConnectionTarget()).map(t -> List.of(t.getConnection())).orElse(List.of());
            // Without an explicit connection, the tree's selected connection target, if any,
            // becomes the source; the list holds at most one entry.
            if (selectedConnections.size() == 1) {
                job.setSourceConnectionId(selectedConnections.get(0).getServerId());
            }
        }

        // A new job has no saved baseline and no task name, so it never shows as unsaved until it
        // is first saved.
        return create(parent, dockItem, job, null, null);
    }

    /**
     * Factory method. Creates a DataMaskingTab working on a copy of the given job.
     *
     * @return the newly-created instance
     */
    public static DataMaskingTab createFromJob(Composite parent, DockItem dockItem, MaskingJob job, String taskName) {
        MaskingJob jobCopy = job.copy();
        // The baseline is a second copy of the edited copy, so both start equal and no asterisk
        // shows; sync keeps the units' stored mappings when sampling.
        return createTab(parent, dockItem, jobCopy, jobCopy.copy(), taskName, true);
    }

    public static DataMaskingTab create(
            Composite parent, DockItem dockItem, MaskingJob job, MaskingJob savedJob, String taskName
    ) {
        return createTab(parent, dockItem, job, savedJob, taskName, false);
    }

    public static DataMaskingTab createTab(
            Composite parent, DockItem dockItem, MaskingJob job, MaskingJob savedJob, String taskName, boolean sync
    ) {
        DataMaskingTab result = new DataMaskingTab(parent, dockItem, job, savedJob, taskName, sync);
        // initialize runs only after the constructor has built the UI and sampled the units.
        result.initialize();
        return result;
    }

    private DataMaskingTab(
            Composite parent, DockItem dockItem, MaskingJob job, MaskingJob savedJob, String taskName, boolean sync
    ) {
        super(parent, SWT.NONE, null);

        this.dockItemHolder = new DockItemHolder(dockItem);

        // Create and register the job
        this.job = job;
        // The cast selects the addObserver overload for MappingSource; the next call binds the
        // overload that matches this class's own type.
        job.addObserver((MappingSource) this);
        job.addObserver(this);

        this.savedJob = savedJob;

        setConnectionId(job.getSourceConnectionId());

        // Set up cache
        this.unitTabs = new HashMap<>();
        this.refreshPending = new AtomicBoolean(false);

        // Build our UI
        this.buildUi(taskName);

        // Correctly set up the content for all tabs in this job
        initUnits(sync);

        // Finalize
        this.tabs.addSelectionListener(new TabSelectionListener(this));
    }

    /** Deserialize from complete state. */
    public DataMaskingTab(DataMaskingTabState state, StateParams params) {
        // Initialize tab attributes
        this((Composite) params.get("parent"),
                (DockItem) params.get("tabItem"),
                MaskingJob.fromMap((Map) state.get("job")),
                state.get("savedJob") != null ? MaskingJob.fromMap((Map) state.get("savedJob")) : null,
                (String) state.get("taskName"),
                true);

        // taskController already exists here because the chained constructor ran buildUi, so the
        // restored tab is registered with a fresh task snapshot under its saved name.
        TabManager.getInstance().putTab(this, createTask(taskController.getTaskName()));

        // getState writes this flag as whether the tutorial page was alive.
        if ((Boolean) state.get("isTutorialDisplayed")) {
            showTutorial();
        }

        // Posted to the default display, so the dock title, with an asterisk if the restored job
        // differs from savedJob, is applied asynchronously.
        SwtHelper.runAsyncOnDefaultDisplay(this::updateTabTitle);

        // See what this tab's connection is and extract its overview/unit tab information
        withConnection(
                state,
                (Consumer<MongoConnection>) c -> sourceAction.fetchConnection(
                        c.getServerId(), (Consumer<MongoConnection>) c2 -> restoreTabState(state)
                )
        );
    }

    private void updateTabTitle() {
        var taskName = taskController.getTaskName();
        // Returns early for an unnamed task or a disposed tab.
        if (taskName == null || isDisposed()) {
            return;
        }

        DockItem item = dockItemHolder.getDockItem();
        // For example, a task named "Users" with edits shows "Users*" and shows "Users" again once
        // both job maps match.
        if (hasUnsavedChanges()) {
            item.setText(taskName + "*");
        } else {
            item.setText(taskName);
        }
    }

    private boolean hasUnsavedChanges() {
        // Compares the map forms of both jobs, so any difference in serialized content counts;
        // returns false without a baseline or a task name.
        return savedJob != null && taskController.getTaskName() != null
                && !savedJob.toMap().equals(job.toMap());
    }

    /**
     * Samples all units of the job, replacing their mappings unless {@code sync} is set.
     */
    private void initUnits(boolean sync) {
        for (var unit : job.getUnits()) {
            // When sync is true, hookUp is false: sampling still runs but its fresh mapping is
            // discarded, which keeps the mappings already stored in restored or copied jobs, while
            // new jobs get their mappings replaced.
            sampleUnit(unit, !sync);
        }
    }

    private void buildUi(String taskName) {
        // Default layout for this composite: the toolbar row above the tab folder.
        setLayout(LayoutBuilder.gridBuilder()
                .margins(3, 3, 0, 0)
                .spacing(0, 5)
                .build());


        // The toolbar itself
        Composite toolbarComposite = new Composite(this, SWT.NONE);
        // The controller gets its error text from describeIssues, builds task snapshots with
        // createTask and runs executeAllUnits; executeAllUnits itself does not call
        // validateOrReport.
        this.taskController = new TaskControllerBuilder()
                .withTaskName(taskName)
                .withErrors(scope -> describeIssues((TaskScope) scope))
                .withParentShell(getShell())
                .withTaskLookup(name -> createTask((String) name))
                .withOnSaved((Consumer<DataMaskingTask>) t -> {
                    // A copy becomes the new baseline, so later edits to the live job show as
                    // unsaved again.
                    this.savedJob = t.getJob().copy();

                    DockItem item = dockItemHolder.getDockItem();
                    // The dock item may already be disposed when a save completes, so its text is
                    // set only while it is alive; the name has no asterisk because the baseline
                    // was just reset.
                    if (!item.isDisposed()) {
                        item.setText(taskController.getTaskName());
                    }

                    // Re-registers the tab with the saved task, then notifies state listeners.
                    TabManager.getInstance().putTab(this, t);
                    fireStateChanged();
                })
                .withOnExecute(this::executeAllUnits)
                .build();
        toolbarComposite.setLayoutData(LayoutDataBuilder.gridData()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        // Three columns hold the task toolbar, the main toolbar and the right-aligned tutorial
        // toolbar.
        toolbarComposite.setLayout(LayoutBuilder.builder()
                .padding(0, 0)
                .spacing(0, 0)
                .numColumns(3)
                .equalWidth(false)
                .build());

        TaskToolbar taskToolbar = new TaskToolbar(toolbarComposite, SWT.NONE, taskController, "Execute all units",
                null, () -> false);

        taskToolbar.setLayoutData(LayoutDataBuilder.newGridData()
                .grab(false, false)
                .align(SWT.FILL, SWT.FILL)
                .indent(0, 5)
                .build());

        ToolBar mainToolbar = new ToolBar(toolbarComposite, SWT.FLAT | SWT.RIGHT);
        mainToolbar.setLayout(LayoutBuilder.gridBuilder().padding(0, 5).build());
        mainToolbar.setLayoutData(LayoutDataBuilder.newGridData()
                .indent(0, 5)
                .build());

        // On macOS the toolbar foreground follows the theme's text colour, with system black as
        // the fallback.
        if (Platform.isMac()) {
            mainToolbar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }

        ToolItem executeToolItem = new ToolItem(mainToolbar, SWT.PUSH);
        executeToolItem.setImage(IconRegistry.getIcon(IconKey.RunSelection));
        executeToolItem.setText("Execute enabled units");
        executeToolItem.setToolTipText("Execute units that are enabled in the unit table");
        executeToolItem.addSelectionListener(new ExecuteEnabledListener(this));

        addItem = new ToolItem(mainToolbar, SWT.PUSH);
        addItem.setImage(IconRegistry.getIcon(IconKey.Add));
        addItem.setText("Add unit");
        addItem.setToolTipText("Add data masking unit");
        addItem.addSelectionListener(new AddUnitListener(this));

        editItem = new ToolItem(mainToolbar, SWT.PUSH);
        editItem.setImage(IconRegistry.getIcon(IconKey.Edit));
        editItem.setText("Edit unit");
        editItem.setToolTipText("Configure data masking configuration for this unit");
        editItem.addSelectionListener(new EditUnitListener(this));
        editItem.setEnabled(false);

        removeItem = new ToolItem(mainToolbar, SWT.PUSH);
        removeItem.setImage(IconRegistry.getIcon(IconKey.Delete));
        removeItem.setText("Remove unit");
        removeItem.setToolTipText("Remove data masking unit");
        removeItem.addSelectionListener(new RemoveUnitListener(this));
        removeItem.setEnabled(false);


        // The right toolbar
        ToolBar labelToolbar = new ToolBar(toolbarComposite, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            labelToolbar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        // This toolbar grabs the spare width and aligns to the end, which pushes the tutorial
        // button to the right edge.
        labelToolbar.setLayoutData(LayoutDataBuilder.newGridData()
                .grab(true, false)
                .align(SWT.END, SWT.FILL)
                .indent(0, 5)
                .build());
        labelToolbar.setLayout(LayoutBuilder.builder().build());

        ToolItem tutorialItem = new ToolItem(labelToolbar, SWT.PUSH);
        tutorialItem.setImage(IconRegistry.getIcon(IconKey.GenerateDocumentation));
        tutorialItem.setText("Show tutorial");
        tutorialItem.setToolTipText("Show a quick tutorial on how to use Data Masking");
        tutorialItem.addSelectionListener(new TutorialListener(this));

        // Main tab manager
        tabs = SwtHelper.createTabFolder(this);
        tabs.setLayoutData(LayoutDataBuilder.newGridData()
                .grab(true, true)
                .build());

        // Overview tab
        overviewTab = tabs.addTab("Overview", createOverviewPanel(tabs));
        // Overview is selected here and may be replaced below; when instructions are off,
        // MaskingUnitsPanel has already shown the tutorial.
        tabs.setSelection(overviewTab);

        if (AppProperties.getInstance().isDataMaskingInstructions()) {
            tabs.setSelection(overviewTab);
        } else {
            tabs.setSelection(tutorialTab);
        }

        // Add needs a source connection, and onChanged keeps this in step when the picker changes;
        // the dispose listener unregisters the tab so the picker stops notifying it.
        addItem.setEnabled(sourceAction.getSelectedConnection() != null);
        sourceAction.addChangeListener(this);
        this.addDisposeListener(e -> sourceAction.removeChangeListener(DataMaskingTab.this));
    }

    final void showTutorial() {
        // The page is built once and reused while alive; a disposed page is rebuilt on the next
        // call, and tutorialTab is assigned only then.
        if (SwtHelper.isWidgetNullOrDisposed(tutorialPage)) {
            tutorialPage = TutorialPage.create(tabs, this, "Data Masking")
                    .withSteps(
                            TutorialPage.newStep(
                                    "Select a source collection:",
                                    "Choose a collection in the Connection Tree and open Data Masking either from the "
                                    +
                                    "toolbar or by right-click. Datavane will automatically create its corresponding "
                                    +
                                    "data masking unit in the Overview tab. If no connections are active when Data " +
                                    "Masking is triggered, click on \"Select source connection\" in the Overview tab."
                            ),
                            TutorialPage.newStep(
                                    "Add more data masking units:",
                                    "Each data masking unit corresponds to a collection to be obfuscated. " +
                                    "Click on the Overview tab to view any automatically-created units from Step 1. " +
                                    "To add more units, click on \"Add unit\" or drag and drop collections from the " +
                                    "Connection Tree. Each unit will open in a separate Data Masking Unit tab."
                            ),
                            TutorialPage.newStep(
                                    "Apply a data masking method to each field:",
                                    "Open a Data Masking unit, right-click on a field, and choose Edit Mask – or click "
                                    +
                                    "on the button in the toolbar – to <a " +
                                    "href=\"https://docs.datavane.example/knowledge-base/articles/mongodb-data-masking-tool/" +
                                    "?utm_source=data-masking&utm_medium=tutorial&utm_campaign=inapp\">apply a " +
                                    "data masking technique to that field</a>. Repeat as needed until you have masked "
                                    +
                                    "the entire collection."
                            ),
                            TutorialPage.newStep(
                                    "Choose a target collection or overwrite the source:",
                                    "By default, the masked copy will be saved as a new target collection " +
                                    "named \"«source_collection_name»_masked\". You can also select a different " +
                                    "target collection or choose to overwrite the source "
                                    +
                                    "collection."
                            ),
                            TutorialPage.newStep(
                                    "Preview masked documents:",
                                    "The JSON Preview tab dynamically updates as you make changes. Double-check that" +
                                    " your documents look correct "
                                    +
                                    "and make adjustments as needed."
                            ),
                            TutorialPage.newStep(
                                    "Run Data Masking – or save it as a task for future reuse:",
                                    "Click on \"Execute all units\" to run all units or on \"Execute enabled units\" to"
                                    +
                                    " run the enabled units in the "
                                    +
                                    "Overview tab. Alternatively, save the data masking job as a task that you can " +
                                    "later run on-demand or schedule on your "
                                    +
                                    "local machine."
                            )
                    )
                    .withId("datamasking")
                    .withDescription("Protect sensitive data by masking collections in just a few steps")
                    .build();

            tutorialTab = tabs.addTab("Data Masking tutorial", tutorialPage, true, 0);
        }

        // State listeners are notified on every call, even when the page already existed, so the
        // saved isTutorialDisplayed flag stays current.
        fireStateChanged();
    }

    /**
     * Creates the Overview composite showing the units of this tab.
     *
     * @param tabs The containing tab folder
     * @return The overview composite
     */
    private Composite createOverviewPanel(Composite tabs) {
        return new MaskingUnitsPanel(this, tabs);
    }

    private List describeIssues(TaskScope taskScope) {
        // Validates every unit, not only the enabled ones, and returns only the issue
        // descriptions.
        return job.validate(job.getUnits()).stream()
                .map(ValidationIssue::getDescription)
                .collect(Collectors.toList());
    }

    final void executeEnabledUnits() {
        // Only units the job marks as included are run, and they must pass validation first.
        List<MaskingUnit> unitsToRun = job.getIncludedUnits();

        if (!validateOrReport(unitsToRun)) {
            return;
        }

        executeUnits(unitsToRun);
    }

    /**
     * Executes all the units in this job.
     */
    private void executeAllUnits() {
        List<MaskingUnit> unitsToRun = job.getUnits();
        executeUnits(unitsToRun);
    }

    final void executeSelectedUnits() {
        // Runs the rows selected in the overview table directly, without the validateOrReport
        // step.
        List<MaskingUnit> units = getSelectedUnits();
        executeUnits(units);
    }

    /**
     * Validate the given list of {@link MaskingUnit}s and return false/display errors if any one of them contains a
     * validation error.
     *
     * @param unitsToRun the list of selected units
     * @return true if the units were successfully validated else false
     */
    private boolean validateOrReport(List<MaskingUnit> unitsToRun) {
        // Only the given units are validated; with two issues "A" and "B", the message gives the
        // intro line, a blank line, then "A" and "B" on separate lines.
        List<ValidationIssue> errors = job.validate(unitsToRun);

        // Inform the user that there are some errors which must be corrected
        // before execution can proceed.
        if (!errors.isEmpty()) {
            MessageDialogs.showError(
                    getShell(), "Failed to Execute",
                    "You must correct the following issues before proceeding:"
                    + "\n\n"
                    + String.join(
                            "\n",
                            errors.stream()
                                    .map(ValidationIssue::getDescription)
                                    .collect(Collectors.toUnmodifiableList())
                    )
            );
            return false;
        }
        return true;
    }

    private void executeUnits(List<MaskingUnit> unitsToRun) {
        // Get execution dialog message and show to user for confirmation
        Pair<String, Integer> confirmPair = DataMaskingUi.buildExecutionConfirmation(unitsToRun);
        String question = confirmPair.getFirst();
        int estimatedDocCount = confirmPair.getSecond();
        int confirmation = MessageDialogs.open(
                getShell(),
                "Confirm Execution",
                question,
                estimatedDocCount,
                new String[] {"Yes", "No"},
                0
        );

        // Index 0 is "Yes". Any other value, including closing the dialog, is treated as a
        // refusal.
        if (confirmation != 0) {
            return;
        }

        try {
            // Run Data Masking if user is licensed to do so
            if (!AppLicense.hasFeature(Feature.DATA_MASKING)) {
                // The license is checked only after the user confirms; without the feature a
                // warning is shown and nothing runs.
                MessageDialogs.showWarning(
                        getShell(),
                        "Data Masking Unavailable",
                        "Data Masking is not available with the current license."
                );
                return;
            }

            if (DataMaskingUi.isUnrestricted()) {
                // In unrestricted mode a document limit warning is shown, and execution still
                // continues afterwards.
                DataMaskingUi.showDocumentLimitWarning(getShell());
            }

            // Any exception from the license check, the warning or the run is logged and shown in
            // an error dialog instead of propagating.
            job.runUnits(unitsToRun);
        } catch (Exception e) {
            // Present any errors that occur during masking to the user
            Logger.warn(e);
            MessageDialogs.showErrorWithCause(getShell(), "Error during data masking", e.getMessage(), e);
        }
    }

    final void markRefreshPending() {
        refreshPending.set(true);
        fireStateChanged();
    }

    private void onJobChanged() {
        // The table refresh is posted asynchronously, the title is updated only while the job
        // differs from its baseline, and then state listeners are notified.
        refreshTable();
        if (hasUnsavedChanges()) {
            SwtHelper.runAsyncOnDefaultDisplay(this::updateTabTitle);
        }
        fireStateChanged();
    }

    public boolean confirmClose() {
        if (hasUnsavedChanges()) {
            // Brings this tab forward so the unsaved-changes dialog appears over the tab it
            // concerns; OK in the dialog allows the close.
            SwtHelper.selectTabOf(this);
            UnsavedChangesDialog dialog = new UnsavedChangesDialog(getShell(), taskController);
            return dialog.open() == Window.OK;
        }
        return true;
    }

    @Override
    public boolean canClose(boolean prompt) {
        if (confirmClose()) {
            // On confirmation the dock item itself is disposed here before true is returned; the
            // prompt argument is not consulted.
            dockItemHolder.getDockItem().dispose();
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        // A refresh only flags the tab and notifies listeners; no data is reloaded here.
        markRefreshPending();
    }

    @Override
    public void onChanged(Object source) {
        // The job and the source picker both call back here; other sources are ignored.
        if (source instanceof MaskingJob) {
            onJobChanged();
        } else if (source instanceof SelectSourceAction) {
            addItem.setEnabled(((SelectSourceAction) source).getSelectedConnection() != null);
        }
    }

    private boolean confirmDelete() {
        return MessageDialogs.confirm(
                getShell(),
                "Delete data masking units",
                "This action will permanently delete the selected data masking units.\n\n"
                + "Are you sure you want to proceed?"
        );
    }

    final void removeSelectedUnits() {
        // The tutorial tab counts as the overview for this check, so on either tab the rows
        // selected in the unit table are removed.
        boolean overviewTabSelected = tabs.getSelection() == tutorialTab ||
                                      tabs.getSelection() == overviewTab;

        if (overviewTabSelected) {
            List<MaskingUnit> units = getSelectedUnits();
            // An empty selection or a declined confirmation leaves the job untouched.
            if (units.isEmpty() || !confirmDelete()) {
                return;
            }

            job.removeUnits(units);
            units.forEach(item -> {
                // Units without an open tab are skipped; open ones have their tab item disposed
                // and their map entry removed.
                MappingPanel tab = unitTabs.get(item);
                if (tab == null) {
                    return;
                }
                CTabItem tabItem = findTabItem(tabs, tab);
                if (tabItem != null) {
                    tabItem.dispose();
                    unitTabs.remove(item);
                }
            });
        } else {
            // Finds the unit whose MappingPanel is the control of the currently selected tab item.
            Optional<MaskingUnit> maskingUnitOptional = unitTabs.entrySet()
                    .stream()
                    .filter(entry -> findTabItem(tabs, entry.getValue()) == tabs.getSelection())
                    .map(Map.Entry::getKey)
                    .findFirst();
            if (maskingUnitOptional.isEmpty() || !confirmDelete()) {
                return;
            }

            MaskingUnit maskingUnit = maskingUnitOptional.get();
            job.removeUnit(maskingUnit);

            CTabItem removedTab = tabs.getSelection();
            // Selecting Overview and firing a Selection event before disposal lets
            // TabSelectionListener reset Edit and Remove for the Overview state.
            tabs.setSelection(overviewTab);
            tabs.notifyListeners(SWT.Selection, null);
            if (!SwtHelper.isWidgetNullOrDisposed(removedTab)) {
                removedTab.dispose();
                unitTabs.remove(maskingUnit);
            }
        }

        // Renumber remaining tab names
        renumberUnitTabs();
        // Tab titles are renumbered first, then the table is refreshed synchronously and a refresh
        // is flagged.
        unitTable.refresh();

        markRefreshPending();
    }

    private void renumberUnitTabs() {
        unitTabs.forEach((unit, tab) -> {
            CTabItem tabItem = findTabItem(tabs, tab);
            if (SwtHelper.isWidgetNullOrDisposed(tabItem)) {
                return;
            }
            // Titles come from each unit's position in the job: with units A, B and C, removing B
            // changes C's tab from "#3" to "#2"; disposed items are skipped.
            tabItem.setText("Data Masking Unit #" + (job.getUnits().indexOf(unit) + 1));
        });
    }

    /** The selected source connection, or null. */
    final MongoConnection getActiveConnection() {
        return sourceAction.getSelectedConnection();
    }

    final void addUnitsFromDialog() {
        MongoConnection connection = sourceAction.getSelectedConnection();
        // Without a selected connection nothing happens, and the Add button is disabled in that
        // case too.
        if (connection == null) {
            return;
        }

        Shell shell = getShell();
        SourceCollectionDialog dialog = new SourceCollectionDialog(shell, connection);
        if (dialog.open() != Window.OK) {
            return;
        }

        // Each chosen collection becomes a new unit, inserted after the existing ones because the
        // position passed is the current unit count.
        List<MaskingUnit> units = dialog.getSelectedItems().stream()
                .map(c -> MaskingUnit.create(job, c.getDatabase(), c.getCollection()))
                .collect(Collectors.toList());
        addUnits(units, job.getUnits().size());
    }

    private void addUnits(List<MaskingUnit> units, int to) {
        job.insertUnits(units, to);
        // Sampling and tab opening run later on the UI thread, and only if the unit table's
        // control is still alive.
        SwtHelper.asyncExecIfAlive(unitTable.getControl(), () -> units.forEach(this::sampleAndOpenUnit));
    }

    /**
     * Samples a unit & updates its mapping, then opens the unit tab (if necessary).
     *
     * @param unit The unit to sample
     */
    private void sampleAndOpenUnit(MaskingUnit unit) {
        // hookUp is true, so the sampled mapping replaces the unit's own; the tab opens only after
        // sampling finishes, and never if the connection is missing or disconnected.
        sampleUnit(unit, true, this::openUnitTab);
    }

    private void sampleUnit(MaskingUnit unit, boolean hookUp) {
        sampleUnit(unit, hookUp, null);
    }

    private void sampleUnit(MaskingUnit unit, boolean hookUp, Consumer<MaskingUnit> callback) {
        MongoConnection connection = sourceAction.getSelectedConnection();
        // A missing or disconnected connection skips sampling silently and leaves the unit's
        // mapping as it was.
        if (connection == null || !connection.isConnected()) {
            return;
        }

        DataMaskingUi.sampleCollection(
                this,
                connection,
                unit.getSourceDatabase(),
                unit.getSourceCollection(),
                (rootExportField, records) -> {
                    // A fresh ColumnInput is built from the sampled root field; the records
                    // argument is not used here.
                    ColumnInput mapping = new ColumnInput(rootExportField);
                    if (hookUp) {
                        unit.setMapping(mapping);
                    }
                    if (callback != null) {
                        // The callback is posted to the default display rather than called
                        // directly inside the sampling callback.
                        SwtHelper.runAsyncOnDefaultDisplay(() -> callback.accept(unit));
                    }
                }
        );
    }

    final void editSelectedUnits() {
        List<MaskingUnit> units = getSelectedUnits();
        // An empty selection does nothing; without a connection an error dialog is shown instead
        // of opening tabs.
        if (units.isEmpty()) {
            return;
        }

        MongoConnection connection = sourceAction.getSelectedConnection();
        if (connection == null) {
            MessageDialogs.showError(
                    getShell(),
                    "No MongoDB Source Connection",
                    "Please select a MongoDB source connection before editing a unit"
            );
        } else {
            openUnitTabs(units);
        }
    }

    private void openUnitTab(MaskingUnit unit) {
        // An existing panel is reused so a unit never gets two tabs; a new panel is created and
        // cached on first open.
        MappingPanel tab = unitTabs.get(unit);
        if (tab == null) {
            tab = createUnitTab(unit);
            unitTabs.put(unit, tab);
        }

        CTabItem tabItem = findTabItem(tabs, tab);
        if (tabItem != null) {
            tabs.setSelection(tabItem);
            // The Selection event is fired by hand so TabSelectionListener updates the toolbar,
            // because SWT's setSelection does not notify listeners.
            tabs.notifyListeners(SWT.Selection, null);
        }

        markRefreshPending();
    }

    private void openUnitTabs(List<MaskingUnit> units) {
        units.forEach(this::openUnitTab);
    }

    private CTabItem findTabItem(CTabFolder tabFolder, Control control) {
        if (control == null) {
            return null;
        }

        // Searches the items one by one by control identity; returns null for a null control or
        // when no live item shows that control.
        for (CTabItem tabItem : tabFolder.getItems()) {
            if (!SwtHelper.isWidgetNullOrDisposed(tabItem) && tabItem.getControl() == control) {
                return tabItem;
            }
        }
        return null;
    }

    private DataMaskingTask createTask(String taskName) {
        // Built from job.copy() rather than the live job, both for the save lookup and for tab
        // registration.
        return new DataMaskingTask(taskName, job.copy());
    }

    /**
     * Creates a new {@link CTabItem} displaying the contents of a collection selected by the user.
     *
     * @param unit The collection to be masked
     */
    private MappingPanel createUnitTab(MaskingUnit unit) {
        CTabItem tabItem = SwtHelper.createTabItem(tabs, SWT.NONE);
        tabItem.setShowClose(true);
        MappingPanel tab = new MappingPanel(tabs, unit, this);
        // The title uses the unit's one-based position, so the third unit reads "Data Masking Unit
        // #3".
        tabItem.setText("Data Masking Unit #" + (job.getUnits().indexOf(unit) + 1));
        tabItem.setControl(tab);
        // Closing or disposing the item removes the map entry whose value is this panel, which
        // keeps unitTabs in step with the open tabs.
        tabItem.addDisposeListener(event -> unitTabs.values().remove(tab));
        return tab;
    }

    final List<MaskingUnit> getSelectedUnits() {
        // Selection elements that are not MaskingUnit instances are dropped; an empty selection
        // gives an empty list.
        return (List<MaskingUnit>) unitTable.getStructuredSelection().toList().stream()
                .filter(MaskingUnit.class::isInstance)
                .map(MaskingUnit.class::cast)
                .collect(Collectors.toList());
    }

    private void refreshTable() {
        if (unitTable != null) {
            // Skipped while unitTable is still null; otherwise the refresh is posted to the
            // display thread.
            SwtHelper.runAsyncOnDefaultDisplay(() -> unitTable.refresh());
        }
    }

    @Override
    public void showOverviewTab() {
        if (SwtHelper.isWidgetNullOrDisposed(tabs)) {
            return;
        }

        for (CTabItem tabItem : tabs.getItems()) {
            // Matches by title text, so a renamed Overview tab would no longer be found; if
            // several items match, the last one stays selected.
            if ("Overview".equals(tabItem.getText())) {
                tabs.setSelection(tabItem);
            }
        }
    }

    @Override
    public boolean isInstructionsEnabled() {
        return AppProperties.getInstance().isDataMaskingInstructions();
    }

    @Override
    public void setInstructionsEnabled(boolean enabled) {
        // Writes the same preference that buildUi reads to choose the initially selected tab.
        AppProperties.getInstance().setDataMaskingInstructions(enabled);
    }

    // State serialization
    @Override
    public final State getState() {
        // The state constructor and restoreTabState read back these keys: taskName and savedJob
        // only when present, job always, plus the connection info, openUnits, selectedTabIndex and
        // isTutorialDisplayed.
        DataMaskingTabState state = new DataMaskingTabState();

        // Save the task state
        String taskName = taskController.getTaskName();
        if (taskName != null) {
            state.put("taskName", taskName);
        }
        state.put("job", job.toMap());
        if (savedJob != null) {
            state.put("savedJob", savedJob.toMap());
        }

        addConnectionInfo(state);

        saveOpenUnits(state);

        state.put("selectedTabIndex", tabs.getSelectionIndex());
        state.put("isTutorialDisplayed", !SwtHelper.isWidgetNullOrDisposed(tutorialPage));

        return state;
    }

    private void saveOpenUnits(DataMaskingTabState state) {
        // Save any open unit tabs (indexes of units)
        List<Integer> openUnits = new ArrayList<>();
        // The first two items are skipped as overview and tutorial, and each remaining item's
        // panel is mapped to its unit's index in the job.
        Arrays.stream(tabs.getItems())
                // Skip overview and tutorial tab
                .skip(2)
                .forEach(t -> {
                    // Find the corresponding unit associated with this tab
                    MappingPanel mappingPanel = null;
                    try {
                        // A control that is not a MappingPanel throws ClassCastException here; the
                        // exception is logged and that item is skipped.
                        mappingPanel = (MappingPanel) t.getControl();
                    } catch (Exception e) {
                        Logger.error("Error capturing open configuration", e);
                    }
                    if (mappingPanel != null) {
                        int unitIndex = job.getUnits().indexOf(mappingPanel.getItem());
                        // Units no longer in the job give index -1 and are left out.
                        if (unitIndex >= 0) {
                            openUnits.add(unitIndex);
                        }
                    }
                });

        // Save the list of open units
        state.put("openUnits", openUnits);
    }

    /** Re-opens the saved unit tabs and restores the selected tab once the source connection is available. */
    private void restoreTabState(DataMaskingTabState state) {
        // Re-open any tabs that were previously opened at the time of closing
        List<Integer> openUnits = (List<Integer>) state.get("openUnits");
        for (Integer unitIndex : openUnits) {
            // Each saved index is looked up in the restored job, so it must lie within that job's
            // unit list; the recreated tabs are not selected.
            MaskingUnit unit = job.getUnits().get(unitIndex);
            unitTabs.put(unit, createUnitTab(unit));
        }

        // Recall any saved tab selections
        Object selectedTabIndex = state.get("selectedTabIndex");
        // A missing or non-Integer index falls back to the first tab.
        if (selectedTabIndex instanceof Integer) {
            tabs.setSelection((Integer) selectedTabIndex);
        } else {
            tabs.setSelection(0);
        }
    }
}
