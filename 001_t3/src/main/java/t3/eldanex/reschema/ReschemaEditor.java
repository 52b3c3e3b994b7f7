/*
 * Edits a reschema task: a list of units, each pairing a source with scan settings in a Project
 * model. Units appear as rows of an overview table and can also be opened in their own tabs. Units
 * arrive through the add-unit wizard, a drag-and-drop of collection or view nodes, a loaded task
 * or restored tab state, and removing units renumbers the rest. A task controller built from
 * callbacks checks the units for problems, saves them and runs the migration. A loading flag keeps
 * bulk changes from marking the tab as unsaved.
 */
package t3.eldanex.reschema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.eldanex.fieldedit.ScanWizard;
import app.task.SchemaObject;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.AppLicense;
import t3.utils.Contacts;
import t3.utils.FocusableControl;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import app.utils.gui.Closable;
import app.utils.gui.TableEditorActivation;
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
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.swt.dock.DockItem;
import t3.utils.swt.dock.DockItemRef;
import t3.utils.al.tabs.DockManager;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.SourceItem;

public class ReschemaEditor extends ComposablePanel implements Refreshable, FocusableControl, Closable {
    TabContainer tabFolder;
    ToolItem editUnitItem;
    ToolItem removeUnitItem;
    private TaskController task;
    /**
     * Holds OpenUnit entries in display order. It is also the table's input, so any change needs a
     * viewer refresh before it shows.
     */
    private List units;
    TreeViewer unitViewer;
    private DockItemRef tabItemRef;
    /**
     * True once a change has happened since the last save or load. It drives the trailing asterisk
     * on the tab title and the prompt on close.
     */
    private boolean unsavedChanges;
    /**
     * While true, markDirty leaves unsavedChanges and the title alone, so construction, restores
     * and bulk additions do not count as user edits.
     */
    private boolean loading;
    private TutorialTab tutorialPanel;
    CTabItem tutorialTabItem;
    private static final String tabStateKey = "ReschemaTabState";
    
    /**
     * Starts with an empty task name; initialize runs once the widgets exist.
     */
    public static ReschemaEditor create(final Composite composite, final DockItem dockItem) {
        final ReschemaEditor reschemaEditor = new ReschemaEditor(composite, dockItem, "");
        reschemaEditor.initialize();
        return reschemaEditor;
    }
    
    public static ReschemaEditor create(final Composite composite, final DockItem dockItem, final String s) {
        final ReschemaEditor reschemaEditor = new ReschemaEditor(composite, dockItem, s);
        reschemaEditor.initialize();
        return reschemaEditor;
    }
    
    /**
     * Rebuilds an editor from saved tab state, reading the taskName, units and unsavedChanges keys
     * that toState writes.
     */
    ReschemaEditor(final ReschemaTabState reschemaTabState, final StateParams stateParams) {
        this((Composite)stateParams.get("parent"), (DockItem)stateParams.get("tabItem"), (String)reschemaTabState.get("taskName"));
        // The delegated constructor ends with loading false, so it is raised again here. Each
        // refreshAll during the restore then leaves the dirty flag untouched, and the saved flag
        // is applied afterwards.
        this.loading = true;
        TabManager.getInstance().putTab(this, new SchemaObject(this.task.getTaskName(), this.unitConfigs()));
        this.restoreBaseState();
        this.restoreUnits(reschemaTabState);
        this.unsavedChanges = (boolean)reschemaTabState.get("unsavedChanges");
        this.loading = false;
    }
    
    /**
     * Callers go through create, which calls initialize, or through the state constructor, which
     * restores the base state instead.
     */
    private ReschemaEditor(final Composite composite, final DockItem dockItem, final String taskName) {
        super(composite, 0);
        this.units = new ArrayList();
        this.unsavedChanges = false;
        this.loading = true;
        this.tabItemRef = new DockItemRef(dockItem);
        this.buildUi(taskName);
        this.loading = false;
    }
    
    private void buildUi(final String s) {
        this.setLayout(LayoutBuilder.swtDefaults().extendedMargins(3, 3, 0, 0).spacing(0, 5).create());
        this.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        final Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).numColumns(3).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        // The controller reaches back into this editor through callbacks. collectProblems supplies
        // validation messages and the lookup builds a task object from the current unit models.
        // onSaved renames the tab, clears the dirty flag and re-registers with the tab manager,
        // and onExecute runs the migration.
        this.task = new TaskControllerBuilder().withTaskName(s).withErrors((Function<TaskScope, List>) this::collectProblems).withParentShell(this.getShell()).withTaskLookup((Function<String, SchemaObject>) name -> new SchemaObject(name, this.unitConfigs())).withOnSaved((Consumer<SchemaObject>) schemaObject -> {
            // The dock item may already be gone, so the rename is skipped when it is null or
            // disposed.
            final DockItem dockItem = this.tabItemRef.get();
            if (dockItem != null && !dockItem.isDisposed()) {
                dockItem.setText(schemaObject.getName());
            }
            this.unsavedChanges = false;
            TabManager.getInstance().putTab(this, schemaObject);
            this.fireStateChanged();
        }).withOnExecute(() -> {
            // Execution needs a confirmation that is given the unit count. Without a license the
            // limit dialog is shown first, and the migration then still runs over every unit's
            // model.
            if (JobConfirmations.confirmReschemaExecution(this.getShell(), this.units.size())) {
                if (!SchemaObject.isLicensed()) {
                    showLimitDialog(this.getShell());
                }
                ReschemaRunner.migrateAll(this.unitConfigs());
            }
        }).build();
        new TaskToolbar(composite, 0, this.task);
        final ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.RIGHT);
        // On macOS the toolbar text colour comes from the theme, falling back to system black.
        if (Platform.isMac()) {
            toolBar.setForeground(Theme.color("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).indent(0, 5).create());
        toolBar.setLayout(LayoutBuilder.swtDefaults().create());
        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
        final ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(IconRegistry.getIcon(IconKey.Add));
        toolItem.setText("Add unit");
        toolItem.addSelectionListener(new AddUnitAction(this));
        (this.editUnitItem = new ToolItem(toolBar, SWT.PUSH)).setText("Edit unit");
        this.editUnitItem.setImage(IconRegistry.getIcon(IconKey.Edit));
        this.editUnitItem.addSelectionListener(new EditActionListener(this));
        // Edit and remove start disabled; the table selection listener and openUnitTab enable them
        // later.
        this.editUnitItem.setEnabled(false);
        (this.removeUnitItem = new ToolItem(toolBar, SWT.PUSH)).setImage(IconRegistry.getIcon(IconKey.Delete));
        this.removeUnitItem.setText("Remove unit");
        this.removeUnitItem.addSelectionListener(new RemoveUnitListener(this));
        this.removeUnitItem.setEnabled(false);
        final ToolBar tutorialToolBar = new ToolBar(composite, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            tutorialToolBar.setForeground(Theme.color("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        tutorialToolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.END, SWT.FILL).indent(0, 5).create());
        tutorialToolBar.setLayout(LayoutBuilder.fillDefaults().create());
        final ToolItem tutorialItem = new ToolItem(tutorialToolBar, SWT.PUSH);
        tutorialItem.setImage(IconRegistry.getIcon(IconKey.GenerateDocumentation));
        tutorialItem.setText("Show tutorial");
        tutorialItem.setToolTipText("Show a quick tutorial on how to use Migration from SQL");
        tutorialItem.addSelectionListener(new ShowTutorialListener(this));
        (this.tabFolder = SwtHelper.createTabFolder(this)).setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).span(2, 1).create());
        this.tabFolder.addSelectionListener(new ButtonStateListener(this));
        // The tutorial is added before the overview so it takes index 0. This is why the overview
        // can sit at index 0 or 1.
        if (!AppProperties.getInstance().isReschemaInstructions()) {
            this.showTutorial();
        }
        this.tabFolder.addTab("Reschema overview", this.createOverviewTab(this.tabFolder), false);
        // Index 0 is the tutorial when it was shown, otherwise the overview.
        this.tabFolder.setSelection(0);
    }
    
    /**
     * An empty list means there are no problems. With no units, the single required-unit message
     * is returned. Otherwise there is one message per unit whose model has no schema keys; for
     * example, units 1 and 3 without targets give two messages naming #1 and #3.
     */
    private List collectProblems(final TaskScope taskScope) {
        final ArrayList<String> list = new ArrayList<String>();
        if (this.units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one reschema unit.");
        }
        for (final OpenUnit openUnit : (List<OpenUnit>)this.units) {
            if (openUnit.getModel().getSchemaKeys().isEmpty()) {
                list.add("Unit #" + openUnit.getNumber() + " does not have a target");
            }
        }
        return list;
    }
    
    /**
     * The asterisk is appended only on the first change after a save or load, so repeated edits do
     * not stack markers, and nothing is marked while loading. State listeners are notified on
     * every call either way.
     */
    final void markDirty() {
        if (!this.unsavedChanges && !this.loading) {
            this.unsavedChanges = true;
            final DockItem dockItem;
            if ((dockItem = this.tabItemRef.get()) != null && !dockItem.isDisposed()) {
                dockItem.setText(dockItem.getText() + "*");
            }
        }
        this.fireStateChanged();
    }
    
    // The tutorial tab, when present, is inserted at index 0 before the overview tab.
    final boolean isTutorialSelected() {
        return !SwtHelper.isWidgetNullOrDisposed(this.tutorialPanel) && this.tabFolder.indexOf(this.tabFolder.getSelection()) == 0;
    }
    
    /**
     * With the tutorial open the overview is the second tab, so index 1 is tested. Once the
     * tutorial is closed or failed to open, index 0 is tested.
     */
    final boolean isOverviewSelected() {
        if (SwtHelper.isWidgetNullOrDisposed(this.tutorialPanel)) {
            return this.tabFolder.indexOf(this.tabFolder.getSelection()) == 0;
        }
        return this.tabFolder.indexOf(this.tabFolder.getSelection()) == 1;
    }
    
    /**
     * Collects the live Project models in unit order. This list feeds the task lookup, the tab
     * manager registration and the migration.
     */
    private List unitConfigs() {
        final ArrayList<Project> list = new ArrayList<Project>();
        for (final OpenUnit openUnit : (List<OpenUnit>)this.units) {
            list.add(openUnit.getModel());
        }
        return list;
    }
    
    public void addUnit(final ScanSettings scanSettings, final SourceData sourceData) {
        this.addUnits(scanSettings, Collections.singletonList(sourceData));
    }
    
    /**
     * loading is raised for the whole loop, so the refreshAll inside each createUnit does not mark
     * the editor dirty. Callers such as AddUnitAction and the drop handler call markDirty
     * themselves after a confirmed wizard. Each source becomes its own unit and tab, with the scan
     * method applied because the flag passed is true.
     */
    public void addUnits(final ScanSettings scanSettings, final List list) {
        this.loading = true;
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            this.openUnitTab(this.createUnit((SourceData)iterator.next(), scanSettings), true);
        }
        this.loading = false;
    }
    
    public OpenUnit createUnit(final SourceData sourceData, final ScanSettings scanSettings) {
        // The new unit's number is its position after appending; for example, with two units
        // present it becomes #3.
        final OpenUnit openUnit = new OpenUnit(this.units.size() + 1, new Project(sourceData, scanSettings));
        this.units.add(openUnit);
        this.refreshAll();
        return openUnit;
    }
    
    /**
     * Units from the task are appended to any already present, numbered on from the current count.
     * The dirty flag is cleared afterwards because the loaded state matches what was saved.
     */
    public void loadTask(final SchemaObject schemaObject) {
        this.loading = true;
        final DockItem dockItem;
        if ((dockItem = this.tabItemRef.get()) != null && !dockItem.isDisposed()) {
            dockItem.setText(schemaObject.getName());
        }
        for (final Project project : (List<Project>)schemaObject.getUnits()) {
            final OpenUnit openUnit = new OpenUnit(this.units.size() + 1, project);
            this.units.add(openUnit);
        }
        this.refreshAll();
        this.task.setTaskName(schemaObject.getName());
        this.unsavedChanges = false;
        this.loading = false;
    }
    
    /**
     * Finds the tab by its title text. Listeners are notified by hand because a programmatic
     * setSelection raises no selection event, and the button state listener needs one.
     */
    public void selectOverviewTab() {
        if (SwtHelper.isWidgetNullOrDisposed(this.tabFolder)) {
            return;
        }
        for (final CTabItem cTabItem : this.tabFolder.getItems()) {
            if ("Reschema overview".equals(cTabItem.getText())) {
                this.tabFolder.setSelection(cTabItem);
                this.tabFolder.notifyListeners(SWT.Selection, null);
            }
        }
    }
    
    private void openUnitTab(final OpenUnit openUnit) {
        this.openUnitTab(openUnit, false);
    }
    
    /**
     * The flag is true only for newly created units, whose view is told which source and scan
     * configuration to use. An existing tab is only selected. A new tab gets a dispose listener
     * that clears the unit's tab reference, so a later open builds a fresh view. Either way edit
     * is disabled and remove enabled, matching a unit tab being selected.
     */
    private void openUnitTab(final OpenUnit openUnit, final boolean b) {
        if (openUnit.getTabItem() == null) {
            // The view reads the unit number through a supplier, so it sees renumbering after
            // removals. It calls back refreshAll on changes and closeUnitTab to close itself.
            final ReschemaView reschemaView = new ReschemaView(this.tabFolder, openUnit::getNumber, openUnit.getModel(), this::refreshAll, this::closeUnitTab);
            if (b) {
                reschemaView.changeScanMethod(openUnit.getModel().getSource(), openUnit.getModel().getScanConfig());
            }
            final CTabItem tabItem = this.tabFolder.addTab(this.unitTabTitle(openUnit.getNumber()), reschemaView, true);
            this.tabFolder.setSelection(tabItem);
            openUnit.setTabItem(tabItem);
            tabItem.addDisposeListener(disposeEvent -> {
                openUnit.setTabItem(null);
                if (!AppWindow.current().isLicensed()) {
                    this.fireStateChanged();
                }
            });
            this.fireStateChanged();
            this.tabFolder.setSelection(this.tabFolder.indexOf(openUnit.getTabItem()));
            this.editUnitItem.setEnabled(false);
            this.removeUnitItem.setEnabled(true);
        }
        else {
            this.tabFolder.setSelection(this.tabFolder.indexOf(openUnit.getTabItem()));
            this.editUnitItem.setEnabled(false);
            this.removeUnitItem.setEnabled(true);
        }
    }
    
    private String unitTabTitle(final int i) {
        return "Reschema unit #" + i;
    }
    
    /**
     * Does nothing while the tutorial panel is showing; otherwise creates it and inserts its tab
     * at index 0, ahead of the overview.
     */
    final void showTutorial() {
        if (SwtHelper.isWidgetNullOrDisposed(this.tutorialPanel)) {
            try {
                this.tutorialPanel = TutorialTab.getOrCreate(this.tabFolder);
            } catch (SWTError e) {
                // no browser on this machine: the editor opens without its tutorial
                Logger.error(e, "Reschema tutorial cannot be created");
                return;
            }
            this.tutorialTabItem = this.tabFolder.addTab("Reschema tutorial", this.tutorialPanel, true, 0);
        }
    }
    
    private Composite createOverviewTab(final CTabFolder cTabFolder) {
        final Composite composite;
        (composite = new Composite(cTabFolder, SWT.NONE)).setLayout(LayoutBuilder.fillDefaults().extendedMargins(8, 8, 8, 0).margins(0, 0).spacing(0, 8).create());
        composite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
        this.buildOverviewHeader(composite);
        return composite;
    }
    
    private void buildOverviewHeader(final Composite composite) {
        final Composite header;
        (header = new Composite(composite, SWT.NONE)).setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        final Label label = new Label(header, 1);
        label.setText("Reschema units");
        label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        new Label(header, 1).setText("Add reschema units from the toolbar or drag and drop");
        this.buildUnitTable(header);
    }
    
    /**
     * Builds the four-column unit table inside a drop area: number, source, target and insertion
     * mode. The weights 1:12:12:12 give the number column about one part in 37 of the width, with
     * a 70 pixel minimum, and the other three share the rest equally.
     */
    private void buildUnitTable(final Composite composite) {
        final DropArea dropArea;
        (dropArea = new DropArea(this, composite, 0)).setBackground(Theme.color("primary-background", composite.getBackground()));
        dropArea.setForeground(Theme.color("text", composite.getForeground()));
        dropArea.setLayout(LayoutBuilder.fillDefaults().margins(3, 3).create());
        dropArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
        final Composite tableArea = new Composite(dropArea, SWT.NONE);
        this.unitViewer = new TreeViewer((Tree)WidgetFactory.TREE.create(tableArea));
        // Cell editing starts through the activation strategy and can move between rows by tabbing
        // and by keyboard.
        TreeViewerEditor.create(this.unitViewer, new TableEditorActivation(this.unitViewer), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        final TreeViewerColumn treeViewerColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        treeViewerColumn.setLabelProvider(new UnitNumberLabelProvider(this));
        treeViewerColumn.getColumn().setText("Unit #");
        treeViewerColumn.getColumn().setWidth(100);
        ColumnViewerToolTipSupport.enableFor(treeViewerColumn.getViewer());
        final TreeViewerColumn sourceColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        sourceColumn.setLabelProvider(new UnitNameLabelProvider(this));
        sourceColumn.getColumn().setText("Source");
        sourceColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceColumn.getViewer());
        sourceColumn.setEditingSupport(new UnitDoubleClickListener(this, this.unitViewer));
        final TreeViewerColumn targetColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        targetColumn.setLabelProvider(new ConfigurationLabelProvider(this));
        targetColumn.getColumn().setText("Target");
        targetColumn.getColumn().setWidth(250);
        targetColumn.setEditingSupport(new TargetEditingSupport(this, this.unitViewer));
        final TreeViewerColumn insertionModeColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        insertionModeColumn.setLabelProvider(new InsertionModeLabelProvider(this));
        insertionModeColumn.setEditingSupport(new InsertionModeEditingSupport(this, this.unitViewer));
        insertionModeColumn.getColumn().setText("Insertion Mode");
        insertionModeColumn.getColumn().setWidth(250);
        final TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(treeViewerColumn.getColumn(), new ColumnWeightData(1, 70));
        layout.setColumnData(sourceColumn.getColumn(), new ColumnWeightData(12, 300));
        layout.setColumnData(targetColumn.getColumn(), new ColumnWeightData(12, 300));
        layout.setColumnData(insertionModeColumn.getColumn(), new ColumnWeightData(12, 200));
        tableArea.setLayout(layout);
        tableArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
        // Edit and remove follow the table selection: both are enabled when at least one row is
        // selected.
        this.unitViewer.addSelectionChangedListener(selectionChangedEvent -> {
            final IStructuredSelection structuredSelection = selectionChangedEvent.getStructuredSelection();
            this.editUnitItem.setEnabled(!structuredSelection.isEmpty());
            this.removeUnitItem.setEnabled(!structuredSelection.isEmpty());
        });
        this.unitViewer.setContentProvider(new UnitContentProvider(this));
        this.unitViewer.getTree().addKeyListener(new DeleteKeyListener(this));
        final Menu menu;
        this.unitViewer.getTree().setMenu(menu = new Menu(this.unitViewer.getTree()));
        menu.addMenuListener(new UnitMenuListener(this, menu));
        // The viewer's input is the live units list, so later changes appear after a refresh.
        this.unitViewer.setInput(this.units);
        this.unitViewer.refresh();
        final DropTarget dropTarget;
        (dropTarget = new DropTarget(dropArea, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT)).setTransfer(new Transfer[] { TextTransfer.getInstance() });
        dropTarget.addDropListener(new DropHighlightListener(this, dropArea, list -> {
            if (!list.isEmpty()) {
                // Whether the drop is used is judged by the first item having a connection. Only
                // collection and view nodes become sources, each identified by server id, database
                // name and item name, and each is cast to SourceData when added.
                if (((SourceItem)list.get(0)).getConnection() != null) {
                    final ArrayList<CollectionSource> sources = new ArrayList<CollectionSource>();
                    for (final SourceItem sourceItem : (List<SourceItem>)list) {
                        if (!(sourceItem instanceof CollectionNode) && !(sourceItem instanceof ViewNode)) {
                            continue;
                        }
                        sources.add(new CollectionSource(sourceItem.getConnection().getServerId(), ((CollectionItemNode)sourceItem).getDatabaseName(), sourceItem.getName()));
                    }
                    if (!sources.isEmpty()) {
                        final ScanWizard scanWizard;
                        // A return value of Window.OK means the wizard was finished. A cancel adds nothing
                        // and does not mark the editor dirty.
                        if (new ExportWizardDialog(this.getShell(), scanWizard = new ScanWizard("Add new reschema unit")).open() == Window.OK) {
                            this.addUnits(scanWizard.getScanSettings(), sources);
                            this.markDirty();
                        }
                    }
                }
            }
        }, dropArea));
    }
    
    /**
     * Copies the table selection into a list of OpenUnit rows in selection order.
     */
    private List selectedUnits() {
        final IStructuredSelection structuredSelection = this.unitViewer.getStructuredSelection();
        final ArrayList list = new ArrayList();
        final Iterator iterator = structuredSelection.iterator();
        while (iterator.hasNext()) {
            final OpenUnit openUnit = (OpenUnit)iterator.next();
            list.add(openUnit);
        }
        return list;
    }
    
    final void openSelectedUnits() {
        final Iterator<OpenUnit> iterator = this.selectedUnits().iterator();
        while (iterator.hasNext()) {
            this.openUnitTab(iterator.next());
        }
    }
    
    /**
     * After removing units and disposing their tabs, the remaining units are renumbered from 1 in
     * list order and open tabs are retitled. For example, removing #2 of three turns #3 into #2
     * and renames its tab to "Reschema unit #2".
     */
    private void removeUnits(final List list) {
        for (final OpenUnit openUnit : (List<OpenUnit>)list) {
            this.units.remove(openUnit);
            if (openUnit.getTabItem() == null) {
                continue;
            }
            openUnit.getTabItem().dispose();
        }
        for (int i = 0; i < this.units.size(); ++i) {
            final OpenUnit unit;
            (unit = (OpenUnit)this.units.get(i)).setNumber(i + 1);
            if (unit.getTabItem() != null) {
                unit.getTabItem().setText(this.unitTabTitle(unit.getNumber()));
            }
        }
        this.refreshAll();
        this.markDirty();
    }
    
    private void confirmRemove(final List list) {
        if (!MessageDialogs.confirm(this.getShell(), "Delete reschema units", "This action will permanently delete the selected reschema units.\n\nAre you sure you want to proceed?")) {
            return;
        }
        this.removeUnits(list);
    }
    
    /**
     * The current unit is the one whose tab is the selected tab. When the overview or the tutorial
     * is selected, nothing is removed and no prompt appears.
     */
    final void removeCurrentUnit() {
        OpenUnit current = null;
        for (final OpenUnit openUnit : (List<OpenUnit>)this.units) {
            final CTabItem tabItem;
            if ((tabItem = openUnit.getTabItem()) != null && tabItem.equals(this.tabFolder.getSelection())) {
                current = openUnit;
                break;
            }
        }
        if (current != null) {
            this.confirmRemove(Collections.singletonList(current));
        }
    }
    
    final void removeSelectedUnits() {
        this.confirmRemove(this.selectedUnits());
    }
    
    /**
     * Every structural change passes through here, so it also counts as an edit unless loading is
     * set.
     */
    private void refreshAll() {
        this.unitViewer.refresh();
        this.markDirty();
    }
    
    /**
     * A refresh request only marks the editor dirty and notifies state listeners; the table is not
     * redrawn here.
     */
    @Override
    public void refresh() {
        this.markDirty();
    }
    
    /**
     * Brings this editor's tab to the front before prompting. Closing is allowed when the dialog
     * returns OK, or when the dirty flag was cleared meanwhile, as the onSaved callback does after
     * a save.
     */
    @Override
    public boolean canClose() {
        if (this.unsavedChanges) {
            SwtHelper.selectTabOf(this);
            return new UnsavedChangesDialog(this.getShell(), this.task).open() == Window.OK || !this.unsavedChanges;
        }
        return true;
    }
    
    /**
     * A true argument forces the close without any prompt. A successful close disposes the dock
     * item.
     */
    @Override
    public boolean tryClose(final boolean b) {
        if (b || this.canClose()) {
            this.tabItemRef.dispose();
            return true;
        }
        return false;
    }
    
    /**
     * Selects this editor's content in the dock area, then disposes the tab holding the given
     * view. The dispose listener then clears the unit's tab reference.
     */
    private void closeUnitTab(final ReschemaView reschemaView) {
        if (!reschemaView.isDisposed()) {
            DockManager.getAreaFor(this.getShell()).selectContent(this);
            for (final CTabItem item : this.tabFolder.getItems()) { if (item.getControl() == reschemaView) item.dispose(); }
        }
    }
    
    /**
     * The wording depends on the license: a trial that is also proof-of-concept is named as such,
     * and any other is called a free trial. The sales contact is inserted into the text as a mail
     * link.
     */
    public static void showLimitDialog(final Shell shell) {
        final License license = AppLicense.getDefaultLicense();
        final String str = license.isTrial() && license.isProofOfConcept() ? "proof-of-concept license" : "free trial";
        MessageDialogs.showFunctionOptionDialogWithDefault(shell, "Reschema is limited to 1,000 documents per collection/view", (Function<Composite, Link>) composite -> {
            final Link link;
            (link = new Link(composite, 64)).setText("Your " + str + " grants you access to all Acme Workbench features, including our Pro feature Reschema with a 1,000-document limit per collection.\n\nTo work with MongoDB collections of unlimited size or to learn more about our Pro license, get in touch with our Sales team at <a href=\"mailto:" + Contacts.SALES.getEmail() + "\">" + Contacts.SALES.getEmail() + "</a>.");
            SwtHelper.addLinkListener(link);
            link.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 1).grab(true, false).create());
            return link;
        }, 5, "reschema_1000_documents_limit", new String[] { IDialogConstants.OK_LABEL }, 0, 1);
    }
    
    /**
     * Each unit is stored as a map holding its model, its number, whether its tab is open and
     * whether that tab is the selected one. restoreUnits reads back the same fields.
     */
    private void saveUnits(final ReschemaTabState reschemaTabState) {
        final ArrayList list = new ArrayList();
        for (final OpenUnit openUnit : (List<OpenUnit>)this.units) {
            final Project model = openUnit.getModel();
            list.add(new UnitTabState(model.toMap(), openUnit.getNumber(), (openUnit.getTabItem() != null), this.tabFolder.getSelection().equals(openUnit.getTabItem())).toMap());
        }
        reschemaTabState.put("units", list);
    }
    
    /**
     * Writes the base panel state first, then the task name, the units and the dirty flag under
     * the keys the state constructor reads back.
     */
    public ReschemaTabState toState() {
        final ReschemaTabState reschemaTabState = new ReschemaTabState();
        this.writeState(reschemaTabState);
        reschemaTabState.put("taskName", this.task.getTaskName());
        this.saveUnits(reschemaTabState);
        reschemaTabState.put("unsavedChanges", this.unsavedChanges);
        return reschemaTabState;
    }
    
    /**
     * Saved unit numbers are reused as stored rather than recounted. Tabs are reopened with the
     * scan-method flag false, so views keep their stored configuration. The saved selected tab is
     * selected again if it reopened; otherwise index 0 is selected.
     */
    private void restoreUnits(final ReschemaTabState reschemaTabState) {
        final List list = (List)reschemaTabState.get("units");
        OpenUnit selected = null;
        for (final Map map : (List<Map>)list) {
            final UnitTabState unitTabState;
            final Project fromMap = Project.fromMap((unitTabState = UnitTabState.fromMap(map)).unitMap);
            final OpenUnit openUnit = new OpenUnit(unitTabState.unitNumber, fromMap);
            this.units.add(openUnit);
            if (unitTabState.unitOpen) {
                this.openUnitTab(openUnit);
            }
            if (unitTabState.tabSelected) {
                selected = openUnit;
            }
            this.refreshAll();
        }
        if (selected != null && selected.getTabItem() != null) {
            this.tabFolder.setSelection(selected.getTabItem());
        }
        else {
            this.tabFolder.setSelection(0);
        }
    }
    
    @Override
    public State getState() {
        // Builds a fresh snapshot on each call.
        return this.toState();
    }
}
