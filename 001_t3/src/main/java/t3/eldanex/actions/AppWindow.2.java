package t3.eldanex.actions;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.eldanex.aggregation.AggregationComposite;
import t3.eldanex.shell.IntelliShellComposite;
import t3.eldanex.mapreduce.MapReduceTab;
import t3.eldanex.actions2.SqlTabPanel;
import t3.eldanex.whatsnew.WhatsNewTab;
import eldanex.mongodb.app.AppController;
import t3.utils.AppMetadata;
import t3.utils.DocumentType;
import t3.utils.FileType;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.ReportModel;
import t3.utils.config.PathStrings;
import t3.utils.connman.model.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.operations.OpController;
import t3.utils.operations.OpStatus;
import t3.utils.operations.Operation;
import t3.utils.taskview.TaskTreeView;
import t3.utils.appprops.AppProperties;
import t3.utils.state.ArchiveImportPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.dock.ComposablePanel;
import t3.utils.widgets.dock.DockItem;
import t3.utils.widgets.dock.DockManager;
import t3.utils.widgets.dock.DockTabFolder;
import t3.utils.widgets.dock.EditorContext;

/**
 * Main application window: the operations pane, the What's New tab, opening and saving of scripts,
 * and the checks made before closing.
 */
public final class AppWindow implements ArchiveImportPage {

    final Shell shell;
    AppController controller;
    OpController mainToolbarHelper;
    private boolean exiting;
    DockTabFolder tabFolder;
    private OpenConnectionsTreeView navigatorTree = null;
    private Composite collapsedBar;
    TaskTreeView layoutHelper;
    Label operationsLabel = null;
    private SashPane connectionsSash;
    private Composite stackHost;
    private Composite expandedPane;
    private Composite hiddenPane;
    private SashPane treeSash;
    private int[] expandedWeights;
    private boolean collapsed;
    private Listener resizeListener;
    private Sash sash;
    private Listener sashListener;
    private static AppWindow instance;

    private boolean isOfflineWarningNeeded() {
        AppProperties properties = AppProperties.getInstance();
        if(properties.isInstallationIdGenerated()) {
            return false;
        }
        Connection2 installationId = AppMetadata.getInstance().getConnectionInfo();
        
        Connection2 highestVersionShown = properties.getWhatsNewHighestVersionShown();
        boolean newVersionAnnounced = highestVersionShown != null && highestVersionShown.isAtLeast(installationId);
        boolean showOnUpdate = properties.isShowWhatsNewPageOnUpdate();
        
        return !newVersionAnnounced && showOnUpdate;
    }

    private void maybeShowWhatsNew() {
        if(isOfflineWarningNeeded()) {
            current().showWhatsNew();
        }
    }

    void showWhatsNew() {
        EditorContext pdfEditor = instance.getWindowManager().getEditorContext();
        DockItem whatsNewItem = WhatsNewTab.getPageItem();
        WhatsNewTab whatsNewTab;
        
        if(whatsNewItem == null) {
            try {
                whatsNewTab = WhatsNewTab.getInstance(pdfEditor);
                whatsNewItem = pdfEditor.getDockManager().createItem(pdfEditor, false);
                whatsNewItem.setShowClose(true);
                whatsNewItem.setText("What's New");
            } catch(SWTError e) {
                Logger.error(e, "What's New Tab cannot be created");
                return;
            }
        } else {
            whatsNewTab = (WhatsNewTab) whatsNewItem.getPanel();
        }
        
        whatsNewItem.setControl(whatsNewTab);
        pdfEditor.setSelection(whatsNewItem);
        whatsNewTab.setFocus();
    }

    protected void setDockShown(boolean shown) {
        this.tabFolder.setShown(shown, false);
    }

    private static void setPlatformText(ToolItem toolItem, String text) {
        if(Platform.isWindows()) {
            toolItem.setText(new String(new char[]{}) + text + new String(new char[]{}));
        } else {
            toolItem.setText(text);
        }
    }

    private void updateTitle() {
        License license = AppMetadata.getEffectiveLicense();
        String title = AppMetadata.getName() + " for ";
        if(PathStrings.getString("OrganizationName") != null) {
            title = title + PathStrings.getString("OrganizationName");
        } else {
            title = title + "MongoDB";
        }

        if(license.isTrial()) {
            title = title + " - TRIAL LICENSE";
        } else if(license.isNonCommercial()) {
            title = title + " - Non-Commercial License";
        }

        if(AppMetadata.isDebugVersion()) {
            title = title + " [development";
            File buildNumberFile = new File("");
            if(buildNumberFile.canRead()) {
                String buildNumber = "<unknown>";

                try {
                    buildNumber = FileUtils.readFileToString(buildNumberFile, "UTF-8").trim();
                } catch(IOException ignored) {
                }

                title = title + ", " + buildNumber;
            }

            title = title + "]";
        }

        this.shell.setText(title);
    }

    private void createOperationsPanel(final SashPane sash) {
        Composite opsBackground = new Composite(sash, 0);
        opsBackground.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(5, 0).spacing(0, 0).extendedMargins(5, 0, 1, 2).create());
        Composite tabComposite = new Composite(opsBackground, 2048);
        tabComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
        tabComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(1).margins(5, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
        Composite toolBarComp = new Composite(tabComposite, 0);
        toolBarComp.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).grab(true, false).create());
        toolBarComp.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(3, 1).extendedMargins(0, 0, 3, 4).create());
        toolBarComp.addPaintListener(e -> SwtHelper.drawBorders(e.gc, toolBarComp, Display.getDefault().getSystemColor(15), false, true, false, false));
        Label label = new Label(toolBarComp, 0);
        label.setText("Operations");
        label.setBackground(toolBarComp.getBackground());
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).grab(true, false).create());
        label.addMouseListener(new IoDoubleClickListener(this));
        ToolBar toolBar = new ToolBar(toolBarComp, 8388608);
        toolBar.setBackground(toolBarComp.getBackground());
        ToolItem clearOps = new ToolItem(toolBar, 8);
        clearOps.setToolTipText("Clears all finished operations");
        clearOps.setImage(IconRegistry.getImage(IconKey.Clear));
        clearOps.addSelectionListener(new ClearSelectionListener(this));
        ToolItem hideExpl = new ToolItem(toolBar, 8);
        hideExpl.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_HIDE_BUTTON");
        hideExpl.setToolTipText("Minimizes the operations pane");
        hideExpl.setImage(IconRegistry.getImage(IconKey.ExpandDown));
        hideExpl.addSelectionListener(new IoSelectionListener(this));
        this.mainToolbarHelper = new OpController((Consumer<Operation>) op -> this.controller.onOperationDone(op.getTarget()));
        this.mainToolbarHelper.addListener(new OperationsCountListener(this));
        this.layoutHelper = new TaskTreeView(tabComposite, this.mainToolbarHelper);
        this.layoutHelper.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
        this.mainToolbarHelper.setView(this.layoutHelper);
        this.layoutHelper.getDisplay().asyncExec(() -> {
            SwtHelper.applyTheme(opsBackground, ThemeManager.getCurrentTheme());
            SwtHelper.applyTheme(tabComposite, ThemeManager.getCurrentTheme());
            SwtHelper.applyTheme(toolBarComp, ThemeManager.getCurrentTheme());
            SwtHelper.applyTheme(label, ThemeManager.getCurrentTheme());
            SwtHelper.applyTheme(toolBar, ThemeManager.getCurrentTheme());
            SwtHelper.applyTheme(this.layoutHelper, ThemeManager.getCurrentTheme());
        });
    }

    final void showExpandedPane() {
        ((StackLayout) this.stackHost.getLayout()).topControl = this.expandedPane;
        this.stackHost.layout(true, true);
        this.connectionsSash.setWeights(this.expandedWeights);
        this.collapsed = false;
        this.shell.removeListener(11, this.resizeListener);
        if(null != this.sash) {
            this.sash.addListener(13, this.sashListener);
        }

        this.onLayoutChanged();
    }

    final void showCollapsedPane() {
        ((StackLayout) this.stackHost.getLayout()).topControl = this.hiddenPane;
        this.stackHost.layout(true, true);
        this.expandedWeights = this.connectionsSash.getWeights();
        this.connectionsSash.setWeights(this.computeSplitWeights());
        this.collapsed = true;
        this.shell.addListener(11, this.resizeListener);
        if(null != this.sash) {
            this.sash.removeListener(13, this.sashListener);
        }

        this.onLayoutChanged();
    }

    public void toggleOperationsPane() {
        if(this.collapsed) {
            this.showExpandedPane();
        } else {
            this.showCollapsedPane();
        }

    }

    // Narrows the first pane to a fixed scaled width and gives the rest to the second one.
    private int[] computeSplitWeights() {
        int width = this.shell.getClientArea().width;
        int[] fuzzy = this.connectionsSash.getWeights();
        fuzzy[0] = 1000000 * SwtHelper.scaleX(25) / width;
        fuzzy[1] = 1000000 - fuzzy[0];
        return fuzzy;
    }

    public void maximizeOperations() {
        this.treeSash.setMaximizedControl(this.navigatorTree.getControl());
        ((GridLayout) this.expandedPane.getLayout()).verticalSpacing = this.treeSash.getSashWidth();
        ((GridData) this.collapsedBar.getLayoutData()).heightHint = -1;
        this.collapsedBar.setVisible(true);
        this.expandedPane.layout(true, true);
        this.onLayoutChanged();
    }

    public void restoreOperations() {
        this.treeSash.setMaximizedControl((Control) null);
        ((GridLayout) this.expandedPane.getLayout()).verticalSpacing = 0;
        ((GridData) this.collapsedBar.getLayoutData()).heightHint = 0;
        this.collapsedBar.setVisible(false);
        this.expandedPane.layout(true, true);
        this.onLayoutChanged();
    }

    private void createCollapsedBar(Composite underlay, SashPane stack) {
        this.collapsedBar = new Composite(underlay, 0);
        this.collapsedBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).hint(-1, 0).grab(true, false).create());
        this.collapsedBar.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(5, 0).spacing(0, 0).extendedMargins(5, 0, 1, 2).create());
        Composite toolBarComp = new Composite(this.collapsedBar, 2048);
        toolBarComp.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, false).create());
        toolBarComp.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(3, 1).extendedMargins(0, 0, 3, 4).create());
        this.operationsLabel = new Label(toolBarComp, 0);
        this.operationsLabel.setText("Operations");
        this.operationsLabel.setBackground(this.collapsedBar.getBackground());
        this.operationsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).grab(true, false).create());
        this.operationsLabel.addMouseListener(new IpDoubleClickListener(this));
        ToolBar toolBar = new ToolBar(toolBarComp, 8388608);
        toolBar.setBackground(this.collapsedBar.getBackground());
        ToolItem showOps = new ToolItem(toolBar, 8);
        showOps.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_SHOW_BUTTON");
        showOps.setToolTipText("Show all operations");
        showOps.setImage(IconRegistry.getImage(IconKey.CollapseUp));
        showOps.addSelectionListener(new IpSelectionListener(this));
        this.collapsedBar.setVisible(false);
    }

    public void closeTab(DockManager folder) {
        if(folder == null || folder.isDisposed()) {
            return;
        }
        Shell shell = folder.getShell();
        if(SwtHelper.hasModalChild(shell)) {
            return;
        }
        AggregationComposite atComposite = getAggregationComposite(folder);
        MapReduceTab mapReduceTab = getMapReduceTab(folder);
        IntelliShellComposite isComposite = getIntelliShell(folder);
        if(getViewTab(folder) != null) {
            enableViewActions(shell);
        } else if(getCollectionTab(folder) != null) {
            enableCollectionActions(shell);
        } else if(getEditorTab(folder) != null) {
            enableEditorActions(shell);
        } else if(getUserTab(folder) != null) {
            enableUserActions(shell);
        } else if(getServerStatusTab(folder) != null) {
            enableServerStatusActions(shell);
        } else if(atComposite != null) {
            atComposite.updateActions();
        } else if(getExportTab(folder) != null) {
            enableExportActions(shell);
        } else if(getIntelliShell(folder) != null) {
            isComposite.updateActions();
        } else if(getRoleTab(folder) != null) {
            enableRoleActions(shell);
        } else if(getIndexEditorTab(folder) != null) {
            enableIndexActions(shell);
        } else if(getSyncTab(folder) != null) {
            enableSyncActions(shell);
        } else if(getSyncPreviewTab(folder) != null) {
            enableSyncActions(shell);
        } else if(getStoredFunctionManager(folder) != null) {
            enableStoredFunctionActions(shell);
        } else if(getFeatureTab(folder) != null) {
            enableFeatureActions(shell);
        } else if(getBaseTab(folder) != null) {
            enableBaseTabActions(shell);
        } else if(mapReduceTab != null) {
            mapReduceTab.updateActions();
        } else if(getImportTab(folder) != null) {
            enableImportActions(shell);
        } else if(getBulkWriteTab(folder) != null) {
            enableBulkWriteActions(shell);
        } else if(getSqlTab(folder) != null) {
            enableSqlActions(shell);
        } else if(getTasksTab(folder) != null) {
            enableTasksActions(shell);
        } else if(getMigrationTab(folder) != null) {
            enableMigrationActions(shell);
        } else if(getServer3TTab(folder) != null) {
            enableServer3TActions(shell);
        } else if(getAdminTab(folder) != null) {
            enableAdminActions(shell);
        } else {
            updateMenus(getMenuBuilder(shell), (new InfoBarOptions()).withDefaults());
            if(needsRefresh(shell)) {
                refreshToolbar();
            }

            setTabActionsEnabled(shell, false);
        }

    }

    public boolean confirmCloseWithOperations() {
        boolean confirmAbort = true;
        int count = (int) this.mainToolbarHelper.getOperations().stream().filter(op -> op.getStatus() == OpStatus.RUNNING && op.isVisible() && op.isAbortable()).count();
        if(count > 0) {
            this.restoreOperations();
            confirmAbort = this.confirmAbortOperations(count);
        }

        return confirmAbort;
    }

    private boolean confirmAbortOperations(int count) {
        String beforeAbort = count == 1 ? "There is still 1 operation running in the background." : String.format("There are still %d operations running in the background.", count);
        beforeAbort = beforeAbort + "\n\nClosing Studio 3T will abort the operations. Do you want to exit anyway?";
        return MessageDialogs.confirm(this.shell, "Running operations", beforeAbort, "Exit");
    }

    public void markExiting() {
        this.exiting = true;
        this.controller.resetDocumentView();
    }

    public void closeThen(Runnable callback) {
        this.shell.addShellListener(new ShellCloseListener(this, callback));
        this.shell.close();
    }

    public void openExportFromConfig(EditorContext pdfEditor) {
        DockManager tabFolder = pdfEditor.getDockManager();
        if(tabFolder == null) {
            return;
        }
        DockItem selection = tabFolder.getSelection();
        if(selection != null) {
            ComposablePanel control = selection.getPanel();
            if(control instanceof ReportModel) {
                this.openScript((ReportModel) control);
            }
        }

    }

    public void openScript(ReportModel reportModel) {
        if(this.canCloseScript(reportModel)) {
            List scriptFiles = this.chooseOpenFiles(reportModel);
            if(!scriptFiles.isEmpty()) {
                (new NamedThread(() -> {
                    ReportModel openedModel = reportModel;
                    Map filesAndErrors = new HashMap();
                    Iterator iterator = scriptFiles.iterator();

                    while(iterator.hasNext()) {
                        File file = (File) iterator.next();
                        if(openedModel == null) {
                            openedModel = this.createScriptView(reportModel);
                        }

                        if(openedModel != null) {
                            try {
                                openedModel.loadScript(file.getPath());
                                openedModel = null;
                            } catch(Exception e) {
                                filesAndErrors.put(file, e);
                            }
                        }
                    }

                    if(openedModel != null && openedModel != reportModel) {
                        ReportModel firstOpened = openedModel;
                        this.shell.getDisplay().syncExec(() -> selectControl(firstOpened));
                    }

                    if(!filesAndErrors.isEmpty()) {
                        DocumentType documentType = reportModel.getDocumentType();
                        this.shell.getDisplay().asyncExec(() -> MessageDialogs.showError(this.getShell(), documentType.getName() + " Errors", this.formatErrors(filesAndErrors)));
                    }

                }, "3T::openScript")).start();
            }
        }
    }

    // Creates the view on the UI thread and waits up to 30 seconds for it.
    private ReportModel createScriptView(ReportModel reportModel) {
        Object lock = new Object();
        synchronized(lock) {
            AtomicReference<ReportModel> result = new AtomicReference();
            this.shell.getDisplay().asyncExec(() -> this.createScriptControl(reportModel, (Consumer<ReportModel>) target -> {
                    result.set(target);
                    synchronized(lock) {
                        lock.notify();
                    }
                },
                (Consumer<Exception>) e -> {
                    MessageDialogs.showException(this.getShell(), "Error Opening View", e);
                    synchronized(lock) {
                        lock.notify();
                    }
                }));
            
            try {
                lock.wait(30000);
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            return result.get();
        }
    }

    private void createScriptControl(ReportModel model, Consumer<ReportModel> onSuccess, Consumer<Exception> onError) {
        if(model instanceof IntelliShellComposite) {
            if(((IntelliShellComposite) model).getExecutor().isRunning()) {
                this.runTabQuery(((IntelliShellComposite) model).getEditorContext().getDockManager(), (Consumer<DockItem>) item -> onSuccess.accept((IntelliShellComposite) item.getPanel()), onError);
            } else {
                onSuccess.accept(model);
            }
        } else if(model instanceof AggregationComposite) {
            onSuccess.accept(this.createAggregationView((AggregationComposite) model));
        } else if(model instanceof MapReduceTab) {
            onSuccess.accept(this.createMapReduceView((MapReduceTab) model));
        } else if(model instanceof SqlTabPanel) {
            onSuccess.accept(this.createSqlView((SqlTabPanel) model));
        } else {
            onError.accept(new Exception("Unknown type of scriptable control: " + model));
        }

    }

    private static void selectControl(ReportModel control) {
        if(control instanceof Control) {
            ComposablePanel controlHost = (ComposablePanel) control;
            Composite parent = controlHost.getParent();
            if(parent instanceof EditorContext) {
                EditorContext pdfEditor = (EditorContext) parent;
                DockItem[] tabs = pdfEditor.getItems();

                for(DockItem tab : tabs) {
                    if(tab.getPanel() == controlHost) {
                        tab.setActive(true);
                    }
                }
            }
        }

    }

    private String[] toExtensionStrings(FileType[] types) {
        String[] extensionStrings = new String[types.length];

        for(int i = 0; i < types.length; ++i) {
            extensionStrings[i] = String.join(";", types[i].getExtensions());
        }

        return extensionStrings;
    }

    private String[] toFilterLabels(FileType[] types) {
        String[] names = new String[types.length];

        for(int i = 0; i < types.length; ++i) {
            FileType fileType = types[i];
            String extensionsString = String.join(", ", fileType.getExtensions());
            names[i] = fileType.getName() + " (" + extensionsString + ")";
        }

        return names;
    }

    private String formatErrors(Map<File, Exception> errorPerFile) {
        return (String) errorPerFile.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey)).map((e) -> ((File) e.getKey()).getName() + ": " + ((Exception) e.getValue()).getMessage()).collect(Collectors.joining("\n"));
    }

    private List<File> chooseOpenFiles(ReportModel reportModel) {
        DocumentType documentType = reportModel.getDocumentType();
        FileType[] types = documentType.getFileTypes();
        List<File> files = SwtHelper.showOpenDialog(this.getShell(), "Open " + documentType.getName(), this.toExtensionStrings(types), this.toFilterLabels(types), Optional.empty());
        files.stream().map(File::getPath).forEach(reportModel::addRecentFile);
        return files;
    }

    private File chooseSaveFile(ReportModel model) {
        DocumentType documentType = model.getDocumentType();
        FileType[] types = documentType.getFileTypes();
        String file = SwtHelper.showSaveDialog(this.getShell(), "Save " + documentType.getName(), true, this.toExtensionStrings(types), Optional.of(this.toFilterLabels(types)), Optional.of("untitled"), Optional.ofNullable(model.getFilePath()));
        return file == null ? null : new File(file);
    }

    public void openServerStatusCharts(DockManager folder) {
        if(folder == null) {
            return;
        }
        DockItem selection = folder.getSelection();
        if(selection == null) {
            return;
        }
        ComposablePanel control = selection.getPanel();
        if(control instanceof ReportModel) {
            this.saveScriptAsync((ReportModel) control);
        }
    }

    public void openServerStatus(DockManager folder) {
        if(folder == null) {
            return;
        }
        DockItem selection = folder.getSelection();
        if(selection == null) {
            return;
        }
        ComposablePanel control = selection.getPanel();
        if(control instanceof ReportModel) {
            this.saveScriptAs((ReportModel) control);
        }
    }

    public boolean canCloseScript(ReportModel reportModel) {
        if(!reportModel.isDirty()) {
            return true;
        } else {
            Boolean save = this.askSaveChanges(reportModel);
            if(save == null) {
                return false;
            } else if(!save.booleanValue()) {
                return true;
            } else {
                return this.saveScript(reportModel, false, false);
            }
        }
    }

    public void saveScriptAsync(ReportModel reportModel) {
        this.saveScript(reportModel, false, true);
    }

    public boolean saveScript(ReportModel reportModel, boolean forceChooseFile, boolean async) {
        String existingFile = reportModel.getFilePath();
        if(!reportModel.canSave()) {
            return false;
        } else {
            String file;
            if(existingFile != null && reportModel.isSavedToFile() && !forceChooseFile) {
                file = existingFile;
            } else {
                File selectedFile = this.chooseSaveFile(reportModel);
                if(selectedFile == null) {
                    return false;
                }

                file = selectedFile.getPath();
            }

            String text;
            try {
                text = reportModel.serialize();
            } catch(Exception e) {
                reportModel.showError("Failed to serialize script", e);
                return false;
            }

            Callable saveTask = () -> {
                if(text == null) {
                    return false;
                } else if(reportModel.writeFile(file, text)) {
                    reportModel.setSavedToFile(true);
                    reportModel.setDirty(false);
                    reportModel.setFilePath(file);
                    return true;
                } else {
                    return false;
                }
            };
            if(async) {
                (new NamedThread(() -> {
                    try {
                        saveTask.call();
                    } catch(Exception e) {
                        reportModel.showError("Failed to save script", e);
                    }

                }, "3T::saveScript")).start();
                return true;
            } else {
                try {
                    return ((Boolean) saveTask.call()).booleanValue();
                } catch(Exception e) {
                    reportModel.showError("Failed to save script", e);
                    return false;
                }
            }
        }
    }

    public void saveScriptAs(ReportModel reportModel) {
        this.saveScript(reportModel, true, true);
    }
}
