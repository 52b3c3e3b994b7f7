/*
 * Builds the main settings panel of the MongoDB to SQL migration page and keeps it in step with
 * the page's export job. Top to bottom it creates a source connection selector, a Server/Directory
 * target switch whose two panels share a stack layout, a SQL format combo, a toolbar, and a
 * five-column checkbox table of export units. Several widgets are stored on the shared
 * MigrationToSqlTab (contentComposite, connectionSelector, connectionPanel, unitViewer), so other
 * classes reach them through the page and rely on this constructor having run. User actions write
 * to the job and then call requestUpdate. Changes to the job come back through onExportEvent,
 * which refreshes the target view, format and drop modes. On dispose the job listener is removed
 * and the session is closed on a separate thread.
 */
package t3.eldanex.editors;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.veltavio.SqlFormat;
import app.utils.connman.MongoConnection;
import t3.utils.export.target.TargetConnectionPanel;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import app.utils.gui.FileChooser;
import app.utils.gui.TableEditorActivation;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.appprops.AppProperties;
import t3.utils.sqlexport.ExportSettingEvent;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.ComposablePanel;

/**
 * Main settings tab of the MongoDB to SQL migration: source connection, SQL target
 * (server or directory), SQL format and the list of export units.
 */
public final class ExportMainTab extends ComposablePanel {

    /**
     * Item 0 is "Server" and item 1 is "Directory". refreshSourceView selects the item from the
     * job's isExportToServer flag.
     */
    final Combo sourceTypeCombo;
    /** The export target may be a collection of SQL files in a directory.
     *  The stack layout allows to toggle between different target settings. */
    private final StackLayout stackLayout;
    // panels
    private final Composite stackHost;
    /**
     * Only one of the two panels is the stack layout's topControl at a time; refreshSourceView
     * switches them.
     */
    private final Composite serverPanel;
    private final Composite directoryPanel;
    // children
    private final FileChooser directoryChooser;
    final Combo formatCombo; // only enabled when exporting to a directory
    /**
     * Same order as the items of formatCombo, so an index in this list is also a combo index;
     * refreshFormat relies on this.
     */
    final List<SqlFormat> formats;
    /** Editing support of the target column depends on the export target. */
    private final TableViewerColumn targetColumn;
    /**
     * Kept so that updateDropModes can refresh the viewer after resetting drop modes.
     */
    private final TableViewerColumn dropModeColumn;
    List<ExportUnit> selectedUnits;

    private static final String TAB_NAME = "MainTab";
    final MigrationToSqlTab exportPage;
    
    /**
     * Create the composite.
     */
    public ExportMainTab(MigrationToSqlTab exportPage, Composite parent, int style) {
        super(parent, style);
        this.exportPage = exportPage;
        setLayout(LayoutBuilder.fillDefaults().create());

        final Composite mainArea = new Composite(this, SWT.NONE);
        mainArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        mainArea.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 5, 0).create());

        // This assignment fills the page's shared field. The two-column grid places the target
        // label beside the target area.
        exportPage.contentComposite = new Composite(mainArea, SWT.NONE);
        exportPage.contentComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        exportPage.contentComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(2).verticalSpacing(0).create());

        Composite connectionArea = new Composite(exportPage.contentComposite, SWT.NONE);
        connectionArea.setLayout(LayoutBuilder.fillDefaults().spacing(0, 3).extendedMargins(0, 0, 3, 3).numColumns(2).create());
        connectionArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).span(2, 1).align(SWT.FILL, SWT.FILL).create());
        exportPage.connectionSelector = ConnectionTreeWidget.create(connectionArea, "MongoDB source connection: ", true);
        // The job's source id is updated before the page switches connection, so the update
        // request sees both. A cleared selection stores a null id.
        exportPage.connectionSelector.addConnectionListener((Consumer<MongoConnection>) connection -> {
            if(connection == null) 
                exportPage.job.setSourceConnectionId((UUID) null);
            else 
                exportPage.job.setSourceConnectionId(connection.getServerId());
            exportPage.setConnection(connection);
            exportPage.requestUpdate();
        });
        // A saved source connection is reselected only when the page has a folder and the job has
        // a stored id.
        if(exportPage.getFolder() != null && exportPage.job.getSourceConnectionId() != null) {
            exportPage.connectionSelector.selectConnection(exportPage.job.getSourceConnectionId());
        }

        Composite targetLabelArea = new Composite(exportPage.contentComposite, SWT.NONE);
        targetLabelArea.setLayout(LayoutBuilder.swtDefaults().extendedMargins(0, 3, 0, 0).margins(0, 0).create());
        targetLabelArea.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(false, false).create());
        Label targetLabel = new Label(targetLabelArea, SWT.NONE);
        targetLabel.setText("SQL target connection/directory: ");
        targetLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, true).align(SWT.LEFT, SWT.CENTER).create());

        Composite targetArea = new Composite(exportPage.contentComposite, SWT.NONE);
        targetArea.setLayout(LayoutBuilder.swtDefaults().numColumns(3).margins(0, 0).create());
        targetArea.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        sourceTypeCombo = new Combo(targetArea, SWT.READ_ONLY);
        sourceTypeCombo.setItems("Server", "Directory");
        stackHost = new Composite(targetArea, SWT.NONE);
        stackLayout = new StackLayout();
        stackHost.setLayout(stackLayout);
        // A width hint of 64 with -1 (SWT default) height sizes the stack host; grab lets it widen
        // with the row.
        stackHost.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER)
                .hint(new Point(64, -1)).grab(true, true).create());

        serverPanel = new Composite(stackHost, SWT.NONE);
        serverPanel.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).create());
        // The panel reports source and target changes to ExportSourceListener. createContents must
        // follow construction before the panel is usable.
        exportPage.connectionPanel = new TargetConnectionPanel(serverPanel, new ExportSourceListener(this, exportPage), false);
        exportPage.connectionPanel.createContents();

        Shell shell = getShell();
        // Opens the directory dialog at the job's current path, with null treated as empty.
        // DirectoryDialog.open returns null when cancelled.
        Supplier<String> directorySupplier = () -> {
            DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SAVE);
            dialog.setText("Select Target Directory for Exported SQL Files");
            dialog.setFilterPath(StringUtils.trimToEmpty(exportPage.job.getTargetDirectoryPath()));
            return dialog.open();
        };

        directoryPanel = new Composite(stackHost, SWT.NONE);
        directoryPanel.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).create());
        // The directory's existence decides the target column's editing support, so it is
        // recomputed after every path change.
        directoryChooser = new FileChooser(directoryPanel, (Consumer<String>) (path) -> {
            exportPage.job.setTargetDirectoryPath(path);
            updateTargetEditing();
            exportPage.requestUpdate();
        }, directorySupplier);
        directoryChooser.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        sourceTypeCombo.addSelectionListener(new ConnectionTypeSelectionListener(this, exportPage));

        Composite typeArea = new Composite(targetArea, SWT.NONE);
        typeArea.setLayout(LayoutBuilder.swtDefaults().numColumns(2).margins(0, 0).spacing(5, 0).create());
        typeArea.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).create());

        Label typeLabel = new Label(typeArea, SWT.NONE);
        typeLabel.setText("Type: ");

        // The display names are set as combo items in this list's order.
        formats = SqlFormat.availableMigrationExportFormats();
        formatCombo = new Combo(typeArea, SWT.READ_ONLY | SWT.DROP_DOWN);
        formatCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        formatCombo.setItems(formats.stream().map(SqlFormat::getDisplayName).toArray(String[]::new));
        formatCombo.addSelectionListener(new SqlFormatSelectionListener(this, exportPage));

        Composite toolbarArea = new Composite(this, SWT.NONE);
        toolbarArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        toolbarArea.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());
        ToolBar toolBar = new ToolBar(toolbarArea, SWT.RIGHT);
        if(t3.utils.Platform.isMac()) 
            toolBar.setForeground(getForeground());
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        ToolItem addSourceItem = new ToolItem(toolBar, SWT.PUSH);
        addSourceItem.setImage(IconRegistry.getIcon(IconKey.Add));
        addSourceItem.setText("Add export units");
        addSourceItem.setToolTipText("Add export units");
        addSourceItem.addSelectionListener(new AddUnitSelectionListener(this, exportPage));
        // Enabled only for a connected connection. The selector listener below keeps it in step.
        MongoConnection current = exportPage.getConnection();
        addSourceItem.setEnabled(current != null && current.isConnected());
        exportPage.connectionSelector.addConnectionListener((Consumer<MongoConnection>) conn -> {
            // This listener is not removed when the tab is disposed, so it must skip a disposed
            // item.
            if(addSourceItem.isDisposed()) 
                return;
            addSourceItem.setEnabled(conn != null && conn.isConnected());
        });

        ToolItem editSourceItem = new ToolItem(toolBar, SWT.PUSH);
        editSourceItem.setImage(IconRegistry.getIcon(IconKey.Edit));
        editSourceItem.setText("Mappings");
        editSourceItem.setToolTipText("Edit relationship mappings");
        editSourceItem.addSelectionListener(new EditUnitSelectionListener(this, exportPage));
        // Both Mappings and Remove start disabled. The selection listener further down enables
        // them once a unit is selected.
        editSourceItem.setEnabled(false);

        ToolItem deleteSourceItem = new ToolItem(toolBar, SWT.PUSH);
        deleteSourceItem.setImage(IconRegistry.getIcon(IconKey.Delete));
        deleteSourceItem.setText("Remove");
        deleteSourceItem.setToolTipText("Remove export unit(s)");
        deleteSourceItem.addSelectionListener(new RemoveUnitSelectionListener(this, exportPage));
        deleteSourceItem.setEnabled(false);

        Composite targetTableArea = new Composite(this, SWT.NONE);
        targetTableArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        Table table = (Table) WidgetFactory.listTable.create(targetTableArea);

        // The viewer is shared through the page. Toggling a check writes the include flag to the
        // unit, then refreshes the rows and requests a page update.
        exportPage.unitViewer = new CheckboxTableViewer(table);
        exportPage.unitViewer.setCheckStateProvider(new UnitCheckStateProvider(this, exportPage));
        exportPage.unitViewer.addCheckStateListener(event -> {
            ExportUnit unit = (ExportUnit)event.getElement();
            unit.setIncludedInJob(event.getChecked());
            exportPage.unitViewer.refresh();
            exportPage.requestUpdate();
        });

        TableColumn sourceTableColumn = new TableColumn(table, SWT.NONE);
        sourceTableColumn.setText("Source database");
        TableViewerColumn sourceDbColumn = new TableViewerColumn(exportPage.unitViewer, sourceTableColumn);
        sourceDbColumn.setLabelProvider(new UnitNameLabelProvider(this, exportPage));
        TableColumn sourceTableColumn2 = new TableColumn(table, SWT.NONE);
        sourceTableColumn2.setText("Source collection/view");
        TableViewerColumn sourceTableColumnEditor = new TableViewerColumn(exportPage.unitViewer, sourceTableColumn2);
        sourceTableColumnEditor.setLabelProvider(new UnitDescriptionLabelProvider(this, exportPage));

        TableColumn targetTableColumn = new TableColumn(table, SWT.NONE);
        targetTableColumn.setText("Target file/database");
        // This column gets no fixed editing support. updateTargetEditing picks one from the job's
        // current target and must run after the column exists.
        targetColumn = new TableViewerColumn(exportPage.unitViewer, targetTableColumn);        
        targetColumn.setLabelProvider(new TargetColumnLabelProvider(this, exportPage));
        updateTargetEditing();
         
        TableColumn tableColumn2 = new TableColumn(table, SWT.NONE);
        tableColumn2.setText("Mapping");
        TableViewerColumn mappingColumn = new TableViewerColumn(exportPage.unitViewer, tableColumn2);
        mappingColumn.setLabelProvider(new MappingColumnLabelProvider(this, exportPage));

        TableColumn dropModeColumn2 = new TableColumn(table, SWT.NONE);
        dropModeColumn2.setText("Drop Table Mode");
        dropModeColumn = new TableViewerColumn(exportPage.unitViewer, dropModeColumn2);
        dropModeColumn.setLabelProvider(new DropModeColumnLabelProvider(this, exportPage));

        // Five equal weights of 1, so each column takes one fifth of the table width.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(sourceTableColumn, new ColumnWeightData(1));
        layout.setColumnData(sourceTableColumn2, new ColumnWeightData(1));
        layout.setColumnData(targetTableColumn, new ColumnWeightData(1));
        layout.setColumnData(tableColumn2, new ColumnWeightData(1));
        layout.setColumnData(dropModeColumn2, new ColumnWeightData(1));
        targetTableArea.setLayout(layout);

        // Editing support for the other four columns is fixed here; the target column's is managed
        // by updateTargetEditing.
        sourceDbColumn.setEditingSupport(new DatabaseEditingSupport(this, exportPage.unitViewer, exportPage));
        sourceTableColumnEditor.setEditingSupport(new CollectionEditingSupport(this, exportPage.unitViewer, exportPage));
        mappingColumn.setEditingSupport(new EditMappingsEditingSupport(this, exportPage.unitViewer, exportPage));
        this.dropModeColumn.setEditingSupport(new DropModeEditingSupport(this, exportPage.unitViewer, exportPage));
        // Tab moves between rows vertically, and cells can be opened from the keyboard;
        // TableEditorActivation decides which events start an edit.
        TableViewerEditor.create(exportPage.unitViewer, new TableEditorActivation(exportPage.unitViewer), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        exportPage.unitViewer.getTable().setHeaderVisible(true);
        exportPage.unitViewer.getTable().setLinesVisible(false);

        // The input is the job's own unit list, so changes to it appear after a viewer refresh.
        exportPage.unitViewer.setContentProvider((IStructuredContentProvider) inputElement -> {
            List<ExportUnit> units = (List<ExportUnit>) inputElement;
            return units.toArray();
        });
        exportPage.unitViewer.setInput(exportPage.job.getExportUnits());

        Menu menu = new Menu(table);
        table.setMenu(menu);

        // The listener receives the context menu's show and hide events.
        menu.addMenuListener(new ExportUnitsMenuListener(this, exportPage, menu));

        // Mappings and Remove are enabled only while the page reports at least one selected unit.
        exportPage.unitViewer.addSelectionChangedListener(event -> {
            editSourceItem.setEnabled(!exportPage.getSelectedUnits().isEmpty());
            deleteSourceItem.setEnabled(!exportPage.getSelectedUnits().isEmpty());
        });

        exportPage.unitViewer.getTable().addKeyListener(new UnitsTableKeyListener(this, exportPage, table));

        setupDragDrop();
        // Syncs the combo, visible panel, chooser path and format from the job once all widgets
        // exist.
        refreshSourceView();

        if(!AppProperties.getInstance().isMigrationToSqlInstructions()) {
            exportPage.showTutorial();
        }

        // The method reference is stored once because each evaluation creates a new object;
        // removeListener needs this same instance.
        Consumer<ExportSettingEvent> sourceListener = (Consumer<ExportSettingEvent>) this::onExportEvent;
        
        exportPage.job.addListener(sourceListener);

        addDisposeListener(event -> {
            exportPage.job.removeListener(sourceListener);
            // closeSession runs on a new thread, off the UI thread that fires dispose.
            new Thread(() -> { exportPage.closeSession(false); }).start();
        });
    }

    /**
     * ExportToServer switches the target view, and TargetSqlFormat refreshes the format combo and
     * checks drop modes. Every event, including others, requests a page update.
     */
    private void onExportEvent(ExportSettingEvent event) {
        if(ExportSettingEvent.ExportToServer.equals(event))
            refreshSourceView();
        else if(ExportSettingEvent.TargetSqlFormat.equals(event)) {
            refreshFormat();
            updateDropModes();
        }
        exportPage.requestUpdate();
    }

    /**
     * Picks the target column editor from three cases. A server export with an open sqlSession
     * gets refresh editing. A directory export whose path is an existing directory gets toggle
     * editing. Anything else gets name editing; for example, a blank path becomes File("") and
     * isDirectory is false.
     */
    public void updateTargetEditing() {
        String target = exportPage.job.getTargetDirectoryPath();
        File targetDirectory = new File(StringUtils.trimToEmpty(target));
        if(exportPage.job.isExportToServer() && exportPage.sqlSession != null) {
            targetColumn.setEditingSupport(new UnitRefreshEditingSupport(this, exportPage.unitViewer));
        }
        else if(!exportPage.job.isExportToServer() && targetDirectory.isDirectory()) {
            targetColumn.setEditingSupport(new UnitToggleEditingSupport(this, exportPage.unitViewer));
        }
        else {
            targetColumn.setEditingSupport(new UnitNameEditingSupport(this, exportPage.unitViewer));
        }
    }

    /**
     * Called from the constructor and on ExportToServer events.
     */
    private void refreshSourceView() {
        String targetDirectory = StringUtils.trimToEmpty(exportPage.job.getTargetDirectoryPath());
        directoryChooser.setPath(targetDirectory);

        if(exportPage.job.isExportToServer()) {
            sourceTypeCombo.select(0);
            stackLayout.topControl = serverPanel;
        }
        else {
            sourceTypeCombo.select(1);
            stackLayout.topControl = directoryPanel;
        }

        // A StackLayout shows a new topControl only after a layout pass; both flags relayout all
        // descendants.
        stackHost.layout(true, true);
        // Labels are updated because the target column shows a database or a file name depending
        // on the mode.
        exportPage.unitViewer.refresh(true, false);
        refreshFormat();
    }

    private void refreshFormat() {
        // The format can be chosen only for directory export.
        formatCombo.setEnabled(!exportPage.job.isExportToServer());
        int index = formats.indexOf(exportPage.job.getTargetSqlFormat());
        // A format missing from the list gives -1, and SWT Combo.select ignores out-of-range
        // indexes, leaving the previous selection.
        formatCombo.select(index);
    }

    /**
     * After a format change, any unit whose drop mode the format does not support is reset to
     * NO_DROP. NO_DROP is always allowed, DROP_CASCADE is allowed if cascade is supported
     * explicitly or implicitly, and DROP only when cascade is not implicit. Example: a format with
     * implicit cascade allows NO_DROP and DROP_CASCADE, so a unit set to DROP falls back to
     * NO_DROP. Each unit is expected to have a schema mapping.
     */
    private void updateDropModes() {
        for (ExportUnit unit: exportPage.job.getExportUnits()) {
            DropMode currentDrop = unit.getSchemaMapping().getDropMode();
            SqlFormat format = exportPage.job.getTargetSqlFormat();
            Set<DropMode> supportedDrops = new HashSet<>();
            supportedDrops.add(DropMode.NO_DROP);
            boolean onlySinglePk = !format.isCascadeDropTableImplicitlySupported();
            boolean hasCascadeDrop = format.isCascadeDropTableExplicitlySupported() || format.isCascadeDropTableImplicitlySupported();
            if(hasCascadeDrop) {
                supportedDrops.add(DropMode.DROP_CASCADE);
            }
            if(onlySinglePk) {
                supportedDrops.add(DropMode.DROP);
            }
            if(!supportedDrops.contains(currentDrop)) {
                unit.getSchemaMapping().setDropMode(DropMode.NO_DROP);
            }
        }
        dropModeColumn.getViewer().refresh();
    }

    private void setupDragDrop() {
        // Text transfer with a move operation serves both drag and drop within the same viewer.
        Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };

        exportPage.unitViewer.addDragSupport(DND.DROP_MOVE, transfers, new UnitDragSourceListener(this));
        exportPage.unitViewer.addDropSupport(DND.DROP_MOVE, transfers, new UnitDropListener(this, exportPage.unitViewer));
    }

    @Override
    public State getState() {
        // A new descriptor wraps this tab each time the state is requested.
        return new MainTabDescriptor(this);
    }
}
