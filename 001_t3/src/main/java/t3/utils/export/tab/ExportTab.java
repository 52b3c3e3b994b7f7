/*
 * Implements the editor panel for an export task. A toolbar is wired to a TaskController that
 * validates, saves and runs the task. An overview tab holds the global options (cursor-timeout
 * checkbox, one-character replacement for reserved file-name characters, default target folder)
 * and a tree listing the export units, and each opened unit gets its own closable tab. The
 * exportUnits list is the shared state. The tree shows it live, while execution, save checks, task
 * building and state capture read it, and adding, dropping, loading, restoring and removing units
 * change it and keep its 1-based numbering. The loading flag keeps programmatic changes from
 * putting the unsaved "*" marker on the dock tab. State goes into an ExportTab2 map and is read
 * back by the restoring constructor, which builds all widgets before applying saved values.
 */
package t3.utils.export.tab;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.task.ExportTask;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.ToolbarEntry;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.AppLicense;
import t3.utils.FileNames;
import t3.utils.FocusableControl;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertyStore;
import t3.utils.appprops.PropertiesSavedListener;
import t3.utils.appprops.SettingsManager;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.ExportSpec;
import t3.utils.export.nodes.CursorNode;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.ExportSourceBase;
import t3.utils.export.nodes.NodeFactory;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.columns.CommentColumnLabelProvider;
import t3.utils.export.columns.DetailColumnLabelProvider;
import t3.utils.export.columns.IndexColumnLabelProvider;
import t3.utils.export.columns.NameColumnLabelProvider;
import t3.utils.export.columns.SummaryColumnLabelProvider;
import t3.utils.export.options.ExportUnitTab;
import t3.utils.export.ui.tab.options.ExportUnitPanels;
import t3.utils.export.wizard.SingleSourceWizard;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import t3.utils.export.wizard2.ExportType;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.ExportUnitFactory;
import app.utils.gui.Closable;
import app.utils.gui.HelpTextPanel;
import app.utils.gui.PathChooser;
import t3.utils.gui.dialogs.AppMessageDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.StyledWidgets;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.swt.dock.DockItem;
import t3.utils.swt.tabs.TabItemHolder;
import t3.utils.tree.SourceItem;

/**
 * Panel hosted in a DockItem. It can be closed through the Closable checks, and through getState
 * it hands a map-based snapshot to the state machinery so the tab can be rebuilt later.
 */
public class ExportTab extends ComposablePanel implements Refreshable, FocusableControl,
        Closable {

    private TabContainer tabFolder;
    private TaskToolbar actionBar;

    private static final int OVERVIEW_TAB = 1;
    private static final int UNITS_TAB = 2;
    private TaskController taskEditor;
    private ToolBar toolBar;
    private ToolItem remoteHelpItem;

    /**
     * Starts empty and is overwritten while the overview tab is built: it takes the value stored
     * in this tab's settings store, or the user's home directory. Later the path chooser, a loaded
     * task with a non-empty path, or restored state can replace it.
     */
    private String defaultPath = "";
    private Button disableTimeoutCheckbox;
    private Text replacementText;
    private PathChooser defaultPathChooser;
    /**
     * Every node's index is its 1-based position in this list: addUnit and loadTask use size()+1
     * and removeUnits renumbers after deletions. The tree viewer holds this same list as its
     * input, so changes show after refresh.
     */
    private List<ExportUnitNode> exportUnits = new ArrayList<>();

    /**
     * Created in addUnitTree, so it is only usable once buildLayout has run.
     */
    TreeViewer unitViewer;
    private TabItemHolder tabItemHolder;
    /**
     * Set by markDirty, cleared by a save, loadTask or restore, and consulted by canClose to
     * decide whether the unsaved-changes dialog appears.
     */
    private boolean unsavedChanges = false;
    /**
     * While true, markDirty leaves unsavedChanges and the title alone but still fires the
     * state-change notification. It is raised around constructor work, addUnits, loadTask and
     * restoration so that programmatic changes do not look like user edits.
     */
    private boolean loading = true;
    private static final String TAB_ID = "ExportTab";

    /**
     * Both factories run the private constructor and then finishCreation, which calls the
     * inherited initialize; the panel is not ready for use before that second step.
     */
    public static ExportTab create(Composite parent, DockItem tabItem) {
        ExportTab exportTab = new ExportTab(parent, tabItem, "");
        exportTab.finishCreation();
        return exportTab;
    }

    public static ExportTab create(Composite parent, DockItem tabItem, String name) {
        ExportTab exportTab = new ExportTab(parent, tabItem, name);
        exportTab.finishCreation();
        return exportTab;
    }

    /**
     * Restoring constructor. Widgets are first built with default values, then loading is raised
     * again so that the refreshes triggered while restoring units do not set the "*" marker. The
     * tab is registered with TabManager using a task built from the fresh widgets and the saved
     * task name. Only then are the base state, default path, units and saved dirty flag applied.
     * The state must hold a boolean under "unsavedChanges", since the cast unboxes it.
     */
    ExportTab(ExportTab2 state, StateParams params) {
        this((Composite) params.get("parent"), (DockItem) params.get("tabItem"), (String) state.get("taskName"));
        loading = true;
        TabManager.getInstance().putTab(this, buildTask(taskEditor.getTaskName()));
        onRestored();
        defaultPath = (String) state.get("defaultPath");
        defaultPathChooser.setPath(defaultPath);
        restoreUnits(state);
        unsavedChanges = (boolean) state.get("unsavedChanges");
        loading = false;
    }

    /**
     * Builds every widget through buildLayout; loading is cleared only at the end, so markDirty
     * calls made while the layout is under construction leave the tab clean.
     */
    private ExportTab(Composite parent, DockItem tabItem, String name) {
        super(parent, SWT.NONE);
        tabItemHolder = new TabItemHolder(tabItem);
        buildLayout(name);
        loading = false;
    }

    private void buildLayout(String name) {

        this.setLayout(LayoutBuilder.create()
                .margins(SWT.NONE, 0)
                .extendedMargins(3, 3, SWT.NONE, 3)
                .spacing(SWT.NONE, 5)
                .build());
        this.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        /*TaskToolbar*/
        taskEditor = new TaskControllerBuilder()
                .withTaskName(name)
                .withErrors(this::collectEmptyErrors)
                .withSaveErrors(this::collectSaveErrors)
                .withParentShell(getShell())
                .withTaskLookup(taskName -> buildTask((String) taskName))
                .withOnSaved((java.util.function.Consumer<ExportTask>) exportTask -> {
                    // After a save the title is reset to the task name, which removes any "*"
                    // added by markDirty, and TabManager gets the saved task for this tab.
                    DockItem tabItem = this.tabItemHolder.getTabItem();
                    if (tabItem != null && !tabItem.isDisposed()) {
                        tabItem.setText(exportTask.getName());
                    }
                    unsavedChanges = false;
                    TabManager.getInstance().putTab(this, exportTask);
                })
                .withOnExecute(() -> {
                    // execute
                    List<ExportUnitNode> executable =
                            exportUnits.stream()
                                    .filter(exportUnitNode -> !exportUnitNode.getExportUnit().needsSourceLock())
                                    .collect(Collectors.toList());
                    List<ExportUnit> units = executable.stream()
                            .map(ExportUnitNode::getExportUnit)
                            .collect(Collectors.toList());
                    AppWindow.current().runExport(new ExportSpec(disableTimeoutCheckbox.getSelection(),
                            replacementText.getText(), units));
                    // After the run is started, cursor sources among the executed units are
                    // switched to limited, and each executed unit with an open tab is told it was
                    // exported.
                    executable.forEach(exportUnitNode -> {
                        if (exportUnitNode.getExportUnit().getSource() instanceof CursorNode) {
                            ((CursorNode) exportUnitNode.getExportUnit().getSource()).setLimited(true);
                        }

                        CTabItem tabItem = exportUnitNode.getTabItem();
                        if (tabItem != null) {
                            ((ExportUnitTab) tabItem.getControl()).onExported();
                        }
                    });
                    // refreshUnits goes through markDirty, so once the loading flag is clear an
                    // execution also leaves the tab marked as unsaved.
                    refreshUnits();
                })
                .withSaveCheck(this::confirmSave)
                .withRunCheck(scope -> {
                    if (!confirmStaleSources()) {
                        return false;
                    }

                    return confirmExecuteCount();
                })
                .withRunScopeCheck(scope -> {
                    if (!confirmRemoteExecution()) {
                        return false;
                    }

                    return confirmExecuteCount();
                })
                .build();



        // getEditItem and getRemoveItem fetch toolbar items by fixed positions from TaskToolbar,
        // so reordering or inserting entries here means checking those positions as well.
        List<ToolbarEntry> entries = new ArrayList<>();

        entries.add(new ToolbarEntry());

        entries.add(new ToolbarEntry("Add unit",
                IconRegistry.getIcon(IconKey.Add),
                event -> {
                    // Units are only added when the wizard closes with OK. addUnits raises loading
                    // internally, which is why markDirty is called again afterwards.
                    ExportSettings settings = new ExportSettings();
                    if (new ExportWizardDialog(getShell(), settings).open() == IDialogConstants.OK_ID) {
                        addUnits(settings.getSources(), settings.getTargetFactory());
                        markDirty();
                    }
                }));

        entries.add(new ToolbarEntry("Edit unit",
                IconRegistry.getIcon(IconKey.Edit),
                event -> editSelectedUnits()));

        entries.add(new ToolbarEntry("Remove unit",
                IconRegistry.getIcon(IconKey.Delete),
                event -> {
                    // On the overview tab the tree selection is removed. On a unit tab the unit
                    // shown in that tab is removed. Both paths ask for confirmation first.
                    if (this.isUnitsTabSelected()) {
                        removeSelectedUnits();
                    } else {
                        removeCurrentUnit();
                    }
                }));

        Composite actionBarPanel = new Composite(this, SWT.NONE);
        actionBarPanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        actionBarPanel.setLayout(LayoutBuilder.create()
                .margins(SWT.NONE, 0)
                .numColumns(2)
                .build());

        // The supplier is evaluated by the toolbar, so remote execution is offered only when both
        // the add-on license and the remote-execution property currently allow it.
        actionBar = new TaskToolbar(actionBarPanel, SWT.NONE,
                taskEditor,
                () -> AppLicense.hasAddOnLicense() && AppProperties.getInstance().isRemoteExecutionEnabled(),
                entries);

        actionBar.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .indent(SWT.NONE, 5)
                .build());

        // Layout and tool state are refreshed on toolbar changes, except once the panel is
        // disposed and its widgets can no longer be touched.
        actionBar.addListener(() -> {
            if (!this.isDisposed()) {
                layout(true, true);
                this.updateToolState();
            }
        });

        // Nothing is selected in the tree yet, so editing starts disabled.
        this.getEditItem().setEnabled(false);

        toolBar = new ToolBar(actionBarPanel, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            toolBar.setForeground(
                    Theme.getColor(
                    "text",
                    Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)
                    )
            );
        }
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.END, SWT.FILL)
                .indent(SWT.NONE, 5)
                .build());
        toolBar.setLayout(LayoutBuilder.create().build());

        // Adds or drops the remote-execution help item to match the current property before the
        // listener below starts tracking changes.
        updateRemoteHelpItem();

        // Save notifications are passed to SwtHelper.runAsync before the toolbar is touched, and
        // only a change to that one property name rebuilds the help item.
        PropertiesSavedListener propertyListener =
                changedPropertyNames -> SwtHelper.runAsync(() -> {
                    if (changedPropertyNames.contains("useServer3T")) {
                        updateRemoteHelpItem();
                    }
                });
        AppProperties.getInstance().addSaveListener(propertyListener);


        // Unregisters the listener on disposal so the global properties instance stops calling
        // into a dead panel.
        addDisposeListener(e -> AppProperties.getInstance().removeSaveListener(propertyListener));

        /*Content*/
        tabFolder = new TabContainer(this, true);
        tabFolder.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());
        // Tab switches go to ExportSelectListener with this panel.
        tabFolder.addSelectionListener(
                new ExportSelectListener(this));

        // The overview tab is the first item added, which makes it index 0; isUnitsTabSelected and
        // the restore code rely on that position.
        Composite overview = createOverviewTab(tabFolder);
        tabFolder.addItem("Export overview", overview, false);
    }

    /*Validation: execute export / execute export remotely*/
    private Boolean confirmExecuteCount() {
        // Counts the same units that the execute callback will run, skipping those that need a
        // source lock, and passes that count to the confirmation dialog.
        long executable = exportUnits.stream()
                .map(ExportUnitNode::getExportUnit)
                .filter(x -> !x.needsSourceLock())
                .count();

        return JobConfirmations.confirmExportExecution(getShell(), (int) executable);
    }

    private boolean confirmStaleSources() {
        // Returns true without a dialog when no unit needs a source lock. Otherwise it lists each
        // such unit as "- Unit #n: type" and continues only if OK (button 0) is chosen.
        List<ExportUnitNode> staleSourceErrors = exportUnits.stream()
                .filter(exportUnitNode -> exportUnitNode.getExportUnit().needsSourceLock())
                .collect(Collectors.toList());

        if (!staleSourceErrors.isEmpty()) {
            StringBuilder msgb = new StringBuilder();
            msgb.append("The following export units have stale export sources:\n\n");
            for (ExportUnitNode staleSourceError : staleSourceErrors) {
                msgb.append("- Unit #")
                        .append(staleSourceError.getIndex())
                        .append(": ")
                        .append(staleSourceError.getExportUnit()
                                .getSource().getTypeString())
                        .append("\n\n");
            }
            msgb.append("These export units cannot be executed and will be ignored.\n\n");
            msgb.append("Do you want to continue?");

            var okCancel = new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
            int result = MessageDialogs.open(
                    getShell(),
                    "Execute export task",
                    msgb.toString(),
                    MessageDialog.WARNING,
                    "ExportTab::executeDialog",
                    okCancel, 0, 1);
            // Button 1 is Cancel; closing the dialog gives neither 0 nor a continue.
            return result == 0;
        }

        return true;
    }

    /**
     * Collects units whose source is an ExportSourceBase instance in list order. For units #2 and
     * #5 the text is "- Unit #2: <type>\n\n- Unit #5: <type>\n\n". With none, the result is empty,
     * which callers read as "nothing to warn about".
     */
    private String describeUnsavableUnits() {
        List<ExportUnitNode> unsavable = new ArrayList<>();
        for (ExportUnitNode exportUnitNode : exportUnits) {
            if (exportUnitNode.getExportUnit().getSource() instanceof ExportSourceBase){
                unsavable.add(exportUnitNode);
            }
        }

        if (!unsavable.isEmpty()) {
            return unsavable.stream()
                    .map(x -> "- Unit #" + x.getIndex() + ": " + x.getExportUnit().getSource().getTypeString() + "\n\n")
                    .collect(Collectors.joining());
        }

        return "";
    }

    /**
     * Warns that units with ExportSourceBase sources will be saved but cannot be executed. The
     * save goes ahead on OK, or at once when there are no such units.
     */
    private Boolean confirmSave() {
        String unsavableUnits = describeUnsavableUnits();
        if (!unsavableUnits.isEmpty()) {
            String msg = "The following export units have export sources that cannot be saved.\n\n" +
                    unsavableUnits +
                    "These export units will be saved, but it will not be possible to execute them until " +
                    "you change the source.\n\n" +
                    "Do you want to continue?";

            var okCancel = new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
            int result = MessageDialogs.open(
                    getShell(),
                    "Save export task",
                    msg,
                    MessageDialog.WARNING,
                    "ExportTab::executeDialog",
                    okCancel, 0, 1);
            return result == 0;
        }

        return true;
    }

    /**
     * An empty unit list or one with no SerializableExportSource ends in an info message and
     * false. Otherwise units with ExportSourceBase sources are listed and the user chooses whether
     * to go on without them.
     */
    private Boolean confirmRemoteExecution() {
        boolean anySupported = exportUnits.stream()
                .map(ExportUnitNode::getExportUnit)
                .map(ExportUnit::getSource)
                .anyMatch(x -> x instanceof SerializableExportSource);
        if (!anySupported) {
            MessageDialogs.showInfo(getShell(),
                    "Export cannot be executed on Northwind Agent",
                    "None of the export units have export sources that can be executed on Northwind Agent.");
            return false;
        }

        String unsavableUnits = describeUnsavableUnits();
        if (!unsavableUnits.isEmpty()) {
            String msg = "The following export units have export sources that cannot be executed on Northwind Agent.\n\n" +
                    unsavableUnits +
                    "These export units cannot be executed on Northwind Agent and will be ignored.\n\n" +
                    "Do you want to continue?";

            var okCancel = new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
            int result = MessageDialogs.open(
                    getShell(),
                    "Execute export on Northwind Agent",
                    msg,
                    MessageDialog.WARNING,
                    "ExportTab::executeOnServer3TDialog",
                    okCancel,
                    0, 1);
            return result == 0;
        }

        return true;
    }

    /**
     * Shows the help item only while remote execution is disabled. The null-or-disposed checks
     * stop a second item being added or a missing one being disposed, and the parent is relaid out
     * after each change so the toolbar resizes.
     */
    private void updateRemoteHelpItem() {
        if (AppProperties.getInstance().isRemoteExecutionEnabled()) {
            if (!SwtHelper.isNullOrDisposed(remoteHelpItem)) {
                remoteHelpItem.dispose();
                remoteHelpItem = null;
                toolBar.getParent().layout(true, true);
            }
        } else {
            if (SwtHelper.isNullOrDisposed(remoteHelpItem)) {
                remoteHelpItem = new ToolItem(toolBar, SWT.PUSH);
                remoteHelpItem.setImage(IconRegistry.getIcon(IconKey.TasksConfigureServer3T));
                remoteHelpItem.setText("How to run exports remotely on Northwind Agent");
                remoteHelpItem.addSelectionListener(new ExportWizardHelpListener(this));
                toolBar.getParent().layout(true, true);
            }
        }
    }

    public ToolItem getRemoveItem() {
        return actionBar.getTaskItem(2);
    }

    public ToolItem getEditItem() {
        return actionBar.getTaskItem(1);
    }

    /*Methods*/
    final void updateToolState() {
        if (isUnitsTabSelected()) {
            IStructuredSelection selection = unitViewer.getStructuredSelection();
            getEditItem().setEnabled(!selection.isEmpty());
            getRemoveItem().setEnabled(!selection.isEmpty());
        } else {
            getEditItem().setEnabled(false);
            getRemoveItem().setEnabled(true);
        }
    }

    /**
     * The empty check must come first: allMatch on an empty stream returns true, so with no units
     * the "all stale" message would otherwise appear. One valid unit among stale ones gives no
     * error.
     */
    private List collectSaveErrors(Object scope) {
        List<String> result = new ArrayList<>();
        if (exportUnits.isEmpty()){
            return Collections.singletonList("You need to configure at least one export unit.");
        }
        if (exportUnits.stream().allMatch(ExportUnitNode::isStale)){
            return Collections.singletonList("All your export units are stale. You need to configure at least " +
                    "one valid export unit.");
        }
        return result;
    }

    /**
     * Only checks for an empty unit list; stale units are handled by the save errors and the run
     * checks.
     */
    private List collectEmptyErrors(Object scope) {
        if (exportUnits.isEmpty()){
            return Collections.singletonList("You need to configure at least one export unit.");
        }
        return Collections.emptyList();
    }

    /**
     * The "*" is appended at most once per dirty period because unsavedChanges guards it; a save
     * resets the title. The change notification fires on every call, even while loading or already
     * dirty.
     */
    final void markDirty() {
        if (!unsavedChanges && !loading) {
            unsavedChanges = true;
            DockItem tabItem = this.tabItemHolder.getTabItem();
            if (tabItem != null && !tabItem.isDisposed()) {
                tabItem.setText(tabItem.getText() + "*");
            }
        }
        fireChanged();
    }

    /*Build tasks*/
    private ExportTask buildTask(String taskName) {
        return ExportTask
                .create(taskName, defaultPath,
                        new ExportSpec(disableTimeoutCheckbox.getSelection(),
                                replacementText.getText(), getUnitDefinitions()));
    }

    /**
     * Index 0 is the overview tab holding the unit tree, so this is true when the tree's selection
     * governs the toolbar.
     */
    private boolean isUnitsTabSelected() {
        return tabFolder.indexOf(tabFolder.getSelection()) == 0;
    }

    /**
     * Returns the export units in list order, which is the order they are saved in and numbered
     * by.
     */
    private List getUnitDefinitions() {
        List units = new ArrayList();
        for (ExportUnitNode exportUnitNode : exportUnits) {
            units.add(exportUnitNode.getExportUnit());
        }
        return units;
    }

    /**
     * Elements must be ExportSource instances or the cast in the loop fails. Loading is raised so
     * the per-unit refreshes stay clean, each new unit opens its own tab, and the last one added
     * ends up selected; callers mark the tab dirty once afterwards.
     */
    public void addUnits(List sources, ExportTargetFactory factory) {
        loading = true;
        for (ExportSource source : (List<ExportSource>) sources) {
            openUnitTab(addUnit(source, factory));
        }
        loading = false;
    }

    /**
     * The index comes from the current size. With two units present, the new node becomes #3 and
     * is appended at the end, matching its position.
     */
    public ExportUnitNode addUnit(ExportSource source, ExportTargetFactory factory) {
        ExportUnit unit = ExportUnitFactory.create(source, factory);

        ExportUnitNode node = new ExportUnitNode(exportUnits.size() + 1, unit);
        exportUnits.add(node);
        refreshUnits();
        return node;
    }

    /**
     * The task's units are appended after any already in the list and numbered from size()+1. The
     * default path is replaced only when the task carries a non-empty one. The tab ends clean
     * because unsavedChanges is cleared before loading drops.
     */
    public void loadTask(ExportTask task) {
        loading = true;

        DockItem tabItem = this.tabItemHolder.getTabItem();
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(task.getName());
        }
        ExportSpec spec = task.getExportSpec();
        disableTimeoutCheckbox.setSelection(spec.isDisableCursorTimeout());
        replacementText.setText(spec.getInvalidCharReplacement());
        if (!Strings.isNullOrEmpty(task.getDefaultPath())) {
            defaultPath = task.getDefaultPath();
            defaultPathChooser.setPath(defaultPath);
        }
        for (ExportUnit export : spec.getExportUnits()) {
            ExportUnitNode exportUnitNode = new ExportUnitNode(exportUnits.size() + 1, export);
            exportUnits.add(exportUnitNode);
        }
        refreshUnits();
        taskEditor.setTaskName(task.getName());
        unsavedChanges = false;
        loading = false;
    }

    /**
     * A tab is created only when the node has none, so editing an opened unit just reselects it.
     * The dispose listener clears the node's reference, so closing the tab lets a later edit open
     * a fresh one. It also fires a change only while the application window is active.
     */
    private void openUnitTab(ExportUnitNode node) {
        if (node.getTabItem() == null) {
            ExportUnitTab tab = ExportUnitPanels
                    .create(tabFolder, node.getExportUnit(), defaultPath, this::refreshUnits,
                            this::markDirty, this::checkClipboardConflict, replacementText.getText());
            String title = formatUnitTitle(node.getIndex(), node.getExportUnit().getFormat());
            CTabItem item = tabFolder.addTab(title, tab, true);
            tabFolder.setSelection(item);
            node.setTabItem(item);
            item.addDisposeListener(e -> {
                node.setTabItem(null);
                if (AppWindow.current().isActive()) {
                    fireChanged();
                }
            }); // get notified of the tab being closed
            // Initialisation runs after the tab item is attached to the folder and linked to the
            // node.
            tab.initialize();
            fireChanged();
        }

        // Runs for new and existing tabs alike. Edit is disabled because a unit tab is now
        // selected, the same rule updateToolState applies.
        tabFolder.setSelection(tabFolder.indexOf(node.getTabItem()));
        getEditItem().setEnabled(false);
    }

    /**
     * Unit 3 with a format whose title is "CSV" gives "Export unit #3 - CSV".
     */
    private String formatUnitTitle(int index, ExportType type) {
        return "Export unit #" + index + " - " + type.getDescriptionTitle();
    }

    private void addSeparator(Composite parent) {
        new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL)
                .setLayoutData(LayoutDataBuilder.fillDefaults()
                        .align(SWT.FILL, SWT.CENTER)
                        .build());
    }


    //    --------Overview tab------
    private Composite createOverviewTab(CTabFolder tabFolder) {
        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayout(LayoutBuilder.create()
                .extendedMargins(8, 8, 8, 0)
                .margins(SWT.NONE, 0)
                .spacing(SWT.NONE, 8)
                .build());
        composite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).build());

        addGlobalOptions(composite);
        addSeparator(composite);
        addUnitsSection(composite);
        return composite;
    }

    private void addGlobalOptions(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.create().margins(SWT.NONE, 0).build());
        panel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());

        Label titleDatabase = new Label(panel, 1);
        titleDatabase.setText("Global export options");
        titleDatabase.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        //cursor timeout
        HelpTextPanel disableTimeoutView = new HelpTextPanel(panel,
                "Disables MongoDB idle cursor timeout. This ensures a cursor never times out in the middle of an export operation.\n" +
                        "(Uncheck this if you encounter issues with zombie cursors after exporting)");
        // The checkbox starts checked, and every toggle goes to ExportActionListener with this
        // panel.
        disableTimeoutView.withContent(composite -> {
            this.disableTimeoutCheckbox = new Button(composite, SWT.CHECK);
            this.disableTimeoutCheckbox.setText("Disable cursor timeout");
            this.disableTimeoutCheckbox.setSelection(true);
            this.disableTimeoutCheckbox.addSelectionListener(new ExportActionListener(this));

            setWidgetId(disableTimeoutCheckbox, "disableTimeoutCheckbox");
        });

        //invalid characters replacement
        HelpTextPanel invalidCharView = new HelpTextPanel(panel,
                "The following characters are reserved by the Operating System\n" +
                        "and may cause issues if present in the name of a file:\n\n" +
                        FileNames.getReservedCharacters() +
                        "\n\n" +
                        "Northwind Desk replaces these characters with the chosen character in database/collection " +
                        "names when exporting from the following sources:\n" +
                        "Server, Database, Collections, Views, GridFS buckets or System collections");
        invalidCharView.withContent(viewPanel -> {
            viewPanel.setLayout(LayoutBuilder.create()
                    .numColumns(3)
                    .margins(SWT.NONE, 0)
                    .build());
            Label replacementLabel = new Label(viewPanel, SWT.NONE);
            replacementLabel.setText("Replace OS reserved characters in file names:");

            // The field holds at most one character and starts as "_"; that character replaces
            // reserved characters when file names are built.
            this.replacementText = new Text(viewPanel, SWT.CENTER | SWT.BORDER);
            replacementText.setText("_");
            replacementText.setTextLimit(1);
            replacementText.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .hint(20, SWT.DEFAULT).align(SWT.FILL, SWT.FILL).build());

            // Edits whose text contains a reserved character are cancelled by clearing doit, so
            // the field never holds one; only accepted edits mark the tab dirty.
            replacementText.addVerifyListener(e -> {
                e.doit = !FileNames.containsReservedCharacter(e.text);
                if (e.doit) {
                    markDirty();
                }
            });
            // Every open unit tab receives the new character; units without an open tab read it
            // when their tab is later created, since openUnitTab passes the current text.
            replacementText.addModifyListener(e -> {
                for (Object exportUnit : exportUnits) {
                    ExportUnitNode unitNode = (ExportUnitNode) exportUnit;
                    CTabItem tab = unitNode.getTabItem();
                    if (tab != null) {
                        ((ExportUnitTab) tab.getControl()).setReplacementCharacter(replacementText.getText());
                    }
                }
            });
            setWidgetId(replacementText, "invalidCharReplacementTxt");
        });

        //default target
        Composite defaultTargetPanel = new Composite(panel, SWT.NONE);
        defaultTargetPanel.setLayout(LayoutBuilder.create()
                .margins(SWT.NONE, 0)
                .numColumns(2)
                .build());
        defaultTargetPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());

        Label fileChooserText = new Label(defaultTargetPanel, SWT.NONE);
        fileChooserText.setText("Default target folder for new export units:");

        // The stored folder is shared across export tabs through the "ExportTab" settings store,
        // while the chooser's choice of folder is only stored on this panel in defaultPath.
        PropertyStore settings = SettingsManager.getInstance().getStore(TAB_ID);
        defaultPath = settings.getString("defaultPath", Paths.get(System.getProperty("user.home")).toString());
        this.defaultPathChooser = new PathChooser(defaultTargetPanel,
                (defaultPath) -> {
                    this.defaultPath = defaultPath;

                    if (!exportUnits.isEmpty()) {
                        boolean confirmOverwrite = MessageDialogs.confirm(getShell(), "Default path",
                                "Would you like to overwrite the target of existing export units?");
                        for (Object exportUnit : exportUnits) {
                            ExportUnitNode unitNode = (ExportUnitNode) exportUnit;
                            if (unitNode.getExportUnit().getTarget().isCollection()) {
                                // don't override collections
                                continue;
                            }
                            if (confirmOverwrite) {
                                ExportUnit unit = unitNode.getExportUnit();
                                // The target is cleared before buildExportPath runs for this unit
                                // and is replaced right after.
                                unit.setTarget(null);
                                String target = ExportPaths.buildExportPath(this.defaultPath, unit, replacementText.getText());
                                // The built path is split with the replacement character and
                                // rejoined with the platform separator before it becomes a file
                                // location.
                                List<String> path = ExportPaths.splitPath(target, replacementText.getText());

                                unit.setTarget(
                                        new ExportTarget(ExportFileLocation.fromPath(Paths.get(String.join(File.separator, path))))
                                );

                                if (unitNode.getTabItem() != null) {
                                    ExportUnitTab exportUnitTab = (ExportUnitTab) unitNode.getTabItem().getControl();
                                    exportUnitTab.setDefaultPath(this.defaultPath);
                                    exportUnitTab.updateTargetPath();
                                }
                            } else {
                                if (unitNode.getTabItem() != null) {
                                    ((ExportUnitTab) unitNode.getTabItem().getControl())
                                            .setDefaultPath(this.defaultPath);
                                }
                            }
                            refreshUnits();
                        }
                    }
                    markDirty();
                },
                () -> {
                    // The dialog returns null on cancel. In that case nothing is persisted and
                    // null goes back to the chooser; a chosen folder is saved to the settings
                    // store first.
                    String newPath = new DirectoryDialog(getShell()).open();
                    if (newPath != null) {
                        settings.setString("defaultPath", newPath);
                        settings.save();
                    }
                    return newPath;
                }
        );
        defaultPathChooser.setPath(defaultPath);
    }

    /**
     * Title, hint text and the unit tree; the panel grabs remaining vertical space so the tree
     * fills the tab.
     */
    private void addUnitsSection(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.create().margins(SWT.NONE, 0).build());
        panel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).build());

        Label titleDatabase = new Label(panel, 1);
        titleDatabase.setText("Export units");
        titleDatabase.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Label description = new Label(panel, 1);
        description.setText("Add export units from the toolbar or drag and drop");

        addUnitTree(panel);
    }

    /**
     * The tree sits in a wrapper composite because TreeColumnLayout must be the layout of the
     * tree's direct parent. The outer composite takes theme colours and serves as the drop target.
     */
    private void addUnitTree(Composite parent) {
        ExportTabComposite composite = new ExportTabComposite(this, parent, SWT.NONE);
        composite.setBackground(Theme.getColor("primary-background",
                parent.getBackground())
        );
        composite.setForeground(Theme.getColor("text", parent.getForeground()));
        composite.setLayout(
                LayoutBuilder.create()
                        .margins(3, 3)
                        .build());
        composite.setLayoutData(
                LayoutDataBuilder.fillDefaults()
                        .grab(true, true)
                        .align(SWT.FILL, SWT.FILL)
                        .build());

        Composite unitTreeWrapper = new Composite(composite, SWT.NONE);

        Tree tree = (Tree) StyledWidgets.TREE.create(unitTreeWrapper);
        unitViewer = new TreeViewer(tree);

        //column 1
        TreeViewerColumn idColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        idColumn.setLabelProvider(new IndexColumnLabelProvider());
        idColumn.getColumn().setText("Unit #");
        idColumn.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(idColumn.getViewer());

        //column 2
        TreeViewerColumn commentColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        commentColumn.setLabelProvider(new CommentColumnLabelProvider());
        commentColumn.getColumn().setText("Source");
        commentColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(commentColumn.getViewer());

        //column 3
        TreeViewerColumn shortDescriptionColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        shortDescriptionColumn.setLabelProvider(new SummaryColumnLabelProvider());
        shortDescriptionColumn.getColumn().setText("Source type");
        shortDescriptionColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(shortDescriptionColumn.getViewer());

        //column 4
        TreeViewerColumn afterSavedColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        afterSavedColumn.setLabelProvider(new DetailColumnLabelProvider());
        afterSavedColumn.getColumn().setText("Target");
        afterSavedColumn.getColumn().setWidth(250);

        //column 5
        TreeViewerColumn typeColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        typeColumn.setLabelProvider(new NameColumnLabelProvider());
        typeColumn.getColumn().setText("Format");
        typeColumn.getColumn().setWidth(250);

        // Each ColumnWeightData gives a weight and a minimum width. The weights 1, 12, 4, 12 and 4
        // add up to 33, so beyond the minimums the index column gets 1/33 of the spare width and
        // each 12-weight column gets 12/33.
        TreeColumnLayout columnLayout = new TreeColumnLayout();
        columnLayout.setColumnData(idColumn.getColumn(), new ColumnWeightData(1, 40));
        columnLayout.setColumnData(commentColumn.getColumn(), new ColumnWeightData(12, 400));
        columnLayout.setColumnData(shortDescriptionColumn.getColumn(), new ColumnWeightData(4, 200));
        columnLayout.setColumnData(afterSavedColumn.getColumn(), new ColumnWeightData(12, 400));
        columnLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(4, 200));
        unitTreeWrapper.setLayout(columnLayout);
        unitTreeWrapper.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());

        // Edit and remove are enabled together whenever the tree holds any selection.
        unitViewer.addSelectionChangedListener(e -> {
            boolean selected = !e.getStructuredSelection().isEmpty();
            this.getEditItem().setEnabled(selected);
            this.getRemoveItem().setEnabled(selected);
        });

        // Content, double-click, delete-key and context-menu handling are delegated to helper
        // listeners that receive this panel.
        unitViewer.setContentProvider(new ExportTreeContentProvider(this));
        unitViewer.getTree().addMouseListener(new ExportDoubleClickListener(this));
        unitViewer.getTree().addKeyListener(new ExportDeleteKeyListener(this));

        Menu menu = new Menu(unitViewer.getTree());
        unitViewer.getTree().setMenu(menu);
        menu.addMenuListener(new ExportContextMenuListener(this, menu));

        // The viewer's input is the live exportUnits list, so every later change only needs a
        // refresh, as refreshUnits does.
        this.unitViewer.setInput(exportUnits);
        this.unitViewer.refresh();

        /* drag & drop */
        DropTarget dropTarget = new DropTarget(composite,
                DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        dropTarget.addDropListener(new ExportTextDropListener(this, composite,
                dropped -> { List items = (List) dropped;
                    // Nothing happens for an empty drop or when the first item has no parent node.
                    if (items.isEmpty()) {
                        return;
                    }
                    SourceItem firstItem = (SourceItem) items.get(0);
                    if (firstItem.getParentNode() == null) {
                        return;
                    }

                    List<ExportSource> sources = new ArrayList<>();
                    String failureMessage = null;
                    // Conversion stops at the first item NodeFactory returns null for. The error
                    // text depends on the first dropped item's kind. Items converted before the
                    // stop still go to the wizard, and in that case no error is shown.
                    for (Object o : items) {
                        SourceItem currSourceItem = (SourceItem) o;
                        SerializableExportSource source = NodeFactory.create(
                                currSourceItem);
                        if (source != null) {
                            sources.add(source);
                        } else {
                            if (NodeFactory.isIndex(firstItem)) {
                                failureMessage = "Indexes can not be selected as an export source.";
                            }
                            if (NodeFactory.isPlaceholder(firstItem)) {
                                failureMessage = "Placeholders can not be selected as an export source.";
                            }
                            break;
                        }
                    }

                    // Units are added only when the single-source wizard closes with OK, using the
                    // target factory it produced.
                    if (!sources.isEmpty()) {
                        SingleSourceWizard dialog = new SingleSourceWizard(sources);
                        if (new ExportWizardDialog(getShell(), dialog).open() == IDialogConstants.OK_ID) {
                            addUnits(sources, dialog.getTargetFactory());
                            markDirty();
                        }
                    } else {
                        if (failureMessage != null) {
                            MessageDialogs.showError(getShell(), "Invalid export source", failureMessage);
                        }
                    }
                }, composite));

    }

    /**
     * Selected string rows are mapped to their parent unit, so one unit can appear twice when both
     * it and one of its rows are selected.
     */
    private List getSelectedUnits() {
        IStructuredSelection selection = unitViewer.getStructuredSelection();
        List<ExportUnitNode> result = new ArrayList<ExportUnitNode>();
        for (Object obj : selection) {
            if (obj instanceof ExportUnitNode) {
                result.add((ExportUnitNode) obj);
            } else if (obj instanceof ExportStringNode) {
                result.add(((ExportStringNode) obj).getParentUnit());
            }
        }
        return result;
    }

    /**
     * Opens or reselects a tab for each selected unit; the last one handled ends up selected.
     */
    final void editSelectedUnits() {
        List<ExportUnitNode> selected = getSelectedUnits();
        for (ExportUnitNode exportUnitNode : selected) {
            openUnitTab(exportUnitNode);
        }
    }

    /**
     * Removes the nodes and disposes any open tab, whose dispose listener clears the node's
     * reference. Then every remaining unit is renumbered from 1 and open tab titles are updated:
     * removing #2 of three turns the old #3 into #2.
     */
    private void removeUnits(List selected) {
        for (Object sel : selected) {
            ExportUnitNode node = (ExportUnitNode) sel;
            exportUnits.remove(node);
            // dispose tab if open
            if (node.getTabItem() != null) {
                node.getTabItem().dispose();
            }
        }
        // refresh indexes
        for (int i = 0; i < exportUnits.size(); i++) {
            ExportUnitNode node = exportUnits.get(i);
            node.setIndex(i + 1);
            if (node.getTabItem() != null) {
                node.getTabItem().setText(formatUnitTitle(node.getIndex(), node.getExportUnit().getFormat()));
            }
        }
        refreshUnits();
        markDirty();
    }

    /**
     * Nothing is removed unless the user confirms.
     */
    private void confirmRemove(List selected) {
        final boolean proceed = MessageDialogs.confirm(getShell(),
                "Delete export units",
                "This action will permanently delete the selected export units.\n\n" +
                        "Are you sure you want to proceed?");

        if (!proceed) {
            return;
        } else {
            removeUnits(selected);
        }
    }

    /**
     * Finds the unit whose tab is the selected one; on the overview tab no unit matches and
     * nothing happens.
     */
    private void removeCurrentUnit() {
        ExportUnitNode selected = null;
        for (ExportUnitNode exportUnitNode : exportUnits) {
            CTabItem tab = exportUnitNode.getTabItem();
            if (tab != null && tab.equals(tabFolder.getSelection())) {
                selected = exportUnitNode;
                break;
            }
        }
        if (selected != null) {
            confirmRemove(Collections.singletonList(selected));
        }
    }



    final void removeSelectedUnits() {
        confirmRemove(getSelectedUnits());
    }


    /**
     * Redraws the tree from exportUnits and marks the tab dirty unless loading is set.
     */
    private void refreshUnits() {
        this.unitViewer.refresh();
        markDirty();
    }

    /**
     * Only one unit may target the clipboard. The first other unit found with a clipboard target
     * triggers the dialog. Choosing button 0 moves that unit to a file under the default path,
     * updates its open tab and returns true so the caller may go on; any other result returns
     * false. The unit being edited is skipped through equals.
     */
    private boolean checkClipboardConflict(ExportUnit newUnit) {
        for (ExportUnitNode exportUnitNode : exportUnits) {
            ExportUnit unit = exportUnitNode.getExportUnit();
            if (unit.getTarget().getContainer() instanceof ClipboardSource && !unit.equals(newUnit)) {
                // conflict!
                AppMessageDialog dialog = new ExportTargetDialog(this,
                        getShell(), "", null,
                        "Export unit #" + exportUnitNode.getIndex() +
                                " is already set to export data to the system clipboard.\n\n" +
                                "Only one unit at a time may have the clipboard as the export target; would you like to change the current unit's target to the clipboard? " +
                                "Export unit #" + exportUnitNode.getIndex() + " export target will be changed to file.",
                        MessageDialog.WARNING, new String[]{"Change to Clipboard", "Cancel"}, 0);
                int result = dialog.open();
                if (result == 0) {
                    // change other unit to file
                    String targetPath = ExportPaths.buildExportPath(defaultPath, unit, replacementText.getText());
                    unit.setTarget(new ExportTarget(ExportFileLocation.fromPath(Paths.get(targetPath))));
                    if (exportUnitNode.getTabItem() != null) {
                        ((ExportUnitTab) exportUnitNode.getTabItem().getControl()).refreshTarget(unit);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true; // no conflict or existing unit just being replaced
    }

    /**
     * A refresh request counts as a change and goes through markDirty.
     */
    @Override
    public void refresh() {
        markDirty();
    }

    @Override
    public boolean canClose() {
        if (unsavedChanges) {
            SwtHelper.selectTabOf(this);
            int result = new UnsavedChangesDialog(getShell(), taskEditor).open();
            if (result == 0) {
                return true;
            } else return !unsavedChanges;
        } else {
            return true;
        }
    }

    // the tab's close paths (Ctrl+W, the tab menu's Close, its close button) ask here
    @Override
    public boolean canClose(boolean prompt) {
        return canClose();
    }

    /**
     * force skips the unsaved-changes check; on success the holder disposes the dock tab.
     */
    public boolean close(boolean force) {
        boolean result = force || canClose();
        if (result) {
            tabItemHolder.dispose();
        }
        return result;
    }

    /**
     * Each unit is stored as its own map plus its number, whether its tab is open and whether that
     * tab is the selected one; restoreUnits reads these back.
     */
    public void writeUnits(ExportTab2 currentState) {
        List tabs = new ArrayList();
        for (Object object : exportUnits) {
            ExportUnitNode node = (ExportUnitNode) object;
            ExportUnit unit = node.getExportUnit();
            ExportTabState tabState = new ExportTabState(unit.toMap(), node.getIndex(),
                    node.getTabItem() != null, tabFolder.getSelection().equals(node.getTabItem()));
            tabs.add(tabState.toMap());
        }
        currentState.put("units", tabs);
    }

    /**
     * Keys written here must match those read back: taskName by the restoring constructor,
     * defaultPath and unsavedChanges there as well, and units by restoreUnits.
     */
    public ExportTab2 buildState() {
        ExportTab2 state = new ExportTab2();
        writeBaseState(state);
        state.put("taskName", taskEditor.getTaskName());
        state.put("defaultPath", defaultPath);
        writeUnits(state);
        state.put("unsavedChanges", unsavedChanges);
        return state;
    }

    /**
     * Units keep their saved numbers rather than being renumbered. Stale units get no tab and are
     * collected for a prompt. The overview tab is selected when any unit is stale or no valid
     * saved selection exists; otherwise the saved selected unit's tab is.
     */
    private void restoreUnits(ExportTab2 state) {
        List tabs = (List) state.get("units");
        ExportUnitNode selectedUnit = null;
        List<ExportUnitNode> staleUnits = new ArrayList<>();
        for (Object tab : tabs) {

            ExportTabState tabState = ExportTabState.fromMap((Map) tab);
            ExportUnit unit = ExportUnit.fromMap(tabState.unitMap);
            ExportUnitNode exportUnitNode = new ExportUnitNode(tabState.unitNumber, unit);
            exportUnits.add(exportUnitNode);
            if (exportUnitNode.isStale()) {
                staleUnits.add(exportUnitNode);
            } else {
                if (tabState.isUnitOpen) {
                    openUnitTab(exportUnitNode);
                }
                if (tabState.isTabSelected) {
                    selectedUnit = exportUnitNode;
                }
            }
            refreshUnits();
        }
        if (!staleUnits.isEmpty()) {
            tabFolder.setSelection(0);
        } else if (selectedUnit != null && selectedUnit.getTabItem() != null) {
            tabFolder.setSelection(selectedUnit.getTabItem());
        } else {
            tabFolder.setSelection(0);
        }

        // The stale-unit prompt is handed to runDeferred instead of being shown inline, and
        // returns at once when every unit was restored.
        runDeferred(() -> {
            if (staleUnits.isEmpty()) {
                return;
            }

            StringBuilder detailsBuilder = new StringBuilder();
            for (ExportUnitNode staleUnit : staleUnits) {
                detailsBuilder.append("- Export unit #" + staleUnit.getIndex() + " (" +
                        staleUnit.getExportUnit().getSource().getSourceString() + ")\n");
            }

            // The dialog is parented to the display's active shell, and its body lists each stale
            // unit with its source string in a scrollable text box 100 pixels high.
            int result = MessageDialogs.showFunctionOptionDialog(Display.getCurrent().getActiveShell(), "Export units restore failed",
                    parentArea -> { Composite composite = (Composite) parentArea;
                        Composite panel = new Composite(composite, SWT.NONE);
                        panel.setLayout(LayoutBuilder.createCompact()
                                .build());

                        Label label = new Label(panel, SWT.WRAP);
                        label.setText("The following exports units could not be restored and have been automatically disabled:");

                        Text details = new Text(panel, SWT.WRAP | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
                        details.setLayoutData(
                                LayoutDataBuilder.fillDefaults()
                                        .align(SWT.FILL, SWT.FILL)
                                        .grab(true, false)
                                        .hint(SWT.DEFAULT, 100)
                                        .build()
                        );
                        details.setText(detailsBuilder.toString());

                        label = new Label(panel, SWT.WRAP);
                        label.setText("Disabled units cannot be executed.");
                        return panel;
                    },
                    MessageDialog.ERROR,
                    new String[]{"Remove disabled units", "Close"},
                    0);
            // Button 0 removes the stale units through removeUnits, which renumbers the rest and
            // marks the tab dirty.
            if (result == 0) {
                // remove disabled units
                removeUnits(staleUnits);
            }
        });

    }

    /**
     * The state is built fresh on each call from the current widgets and unit list.
     */
    @Override
    public State getState() {
        return buildState();
    }


    /**
     * These private helpers each forward to a single inherited method so the rest of the class
     * uses local names for initialisation, base-state restore, change notification, widget keys,
     * state writing and deferred work.
     */
    private void finishCreation() {
        initialize();
    }

    private void onRestored() {
        restoreBaseState();
    }

    private void fireChanged() {
        fireStateChanged();
    }

    private void setWidgetId(org.eclipse.swt.widgets.Control control, String key) {
        bindStateKey(control, key);
    }

    private void writeBaseState(State state) {
        writeState(state);
    }

    private void runDeferred(Runnable action) {
        runWhenReady(action);
    }
}
