/*
 * Provides an SWT tab that sets up a CSV import into a database collection. The user picks the
 * clipboard or a file as the source, sets parsing options, and edits the name, type and null flag
 * of each column before a task runs the import. All settings live in one CsvOptions object. Widget
 * listeners write into it, the preview pipeline fills its per-column arrays, and buildExportConfig
 * packages it with the target panel values and insertion mode into a CsvImportUnit. Option changes
 * lead to refreshPreview, which reparses the source and rebuilds, in order, the raw preview table,
 * the column bookkeeping, the inferred types, the field mapping table and the formatted document
 * preview. The loading flag must stay true while construction or state restore fills widgets, so
 * those changes neither mark the tab dirty nor build a preview from half-set options.
 */
package t3.utils.export.collectionimport;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.task.CsvImportTask;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.FocusableControl;
import t3.utils.Platform;
import app.utils.connman.MongoConnection;
import t3.utils.export.ClipboardSource;
import t3.utils.export.CollationConverter;
import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.csv.CsvExporter;
import t3.utils.export.csv.TypeInference;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.preview.DocumentPreview;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportTarget;
import app.utils.gui.Closable;
import app.utils.gui.FileChooser;
import app.utils.gui.Layouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.bson2.DocumentFactory;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.compare2.ContentPanel;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TextFactory;
import t3.utils.swt.dock.DockItem;
import t3.utils.al.tabs.BaseTab;
import t3.utils.table.ColumnItem;
import t3.utils.table.GridTable;
import t3.utils.table.ScalableControl;

public final class CsvImportTab extends BaseTab implements Refreshable, ArchiveImportPage, FocusableControl, Closable {
    final Color widgetBackground = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    /**
     * Unsaved changes
     */
    private boolean unsavedChanges;
    /**
     * Tab item where this CSV editor opened
     */
    private DockItem tabItem;
    /**
     * Toolbar controller that holds the task name; its callbacks validate through collectErrors,
     * save the task and launch the import.
     */
    private TaskController taskSelector;
    /**
     * Written into the ImportTarget by buildExportConfig; it must be set before buildUi, which
     * preselects it in the insertion mode combo.
     */
    InsertionMode insertionMode;
    /**
     * Shared parse and mapping settings: listeners write into it, refreshPreview fills its
     * headers, column types, null flags and ignored columns, and buildExportConfig hands this same
     * object to the import unit. It must be non-null before buildUi, because control setup reads
     * its fields.
     */
    CsvOptions csvOptions;
    /**
     * Rows read for the raw preview, type inference, type match counting and the document preview;
     * with 100, inference sees at most the first 100 data rows.
     */
    int previewRowCount = 100;
    /**
     * CSV parsing and analysis
     */
    private CsvExporter csvReader;
    /**
     * Source the import runs against; null while no source could be opened, which collectErrors
     * reports as an error.
     */
    private DataSource importSource;
    private Button fileRadio;
    private Button clipboardRadio;
    private FileChooser filePathField;
    Combo delimiterCombo;
    Text otherDelimiterText;
    private Text textQualifierText;
    private Spinner skipLinesSpinner;
    private Button headerButton;
    private Composite previewComposite;
    private Label previewLabel;
    private TableViewer previewViewer;
    Combo insertionModeCombo;
    Combo emptyFieldsCombo;
    Combo trimCombo;
    Button escapeButton;
    Button inferStructureButton;
    Button detectArraysButton;
    ConnectionSelector targetPanel;
    private Label importOptionsLabel;
    /**
     * Copy of the parsed headers in original column order, unnamed ones included; its size is the
     * column count that the per-column arrays in csvOptions are checked against.
     */
    List columnNames;
    /**
     * Named columns only, each paired with its original column index; row i of the field mapping
     * table is entry i, and the index maps edits back into the full-width arrays of csvOptions.
     */
    private ArrayList<Pair<String, Integer>> selectedColumns;
    private Composite importOptionsComposite;
    private GridTable fieldMappingTable;
    private DocumentPreview previewTable;
    /**
     * True while constructing or restoring: markChanged then leaves the dirty flag alone and
     * refreshPreview returns at once. It starts true so the widget setup in buildUi cannot trigger
     * a preview.
     */
    private boolean loading = true;
    private static final String tabKey = "CSVImportTab";

    private CsvImportTab(Composite parent, DockItem tabItem) {
        super(parent, SWT.NONE, null);
        this.tabItem = tabItem;
        // The dock item can be swapped after creation; this keeps tabItem pointing at the current
        // one so the title updates in markChanged and onSaved reach the visible item.
        this.tabItem.addItemChangeListener((ditm, tab) -> setTabItem(tab));
    }

    /**
     * Initialize from connection
     */
    public static CsvImportTab create(Composite parent, DockItem item, String importTaskName, MongoConnection connection, String initDb, String initColl) {
        // initialize runs through postCreate only after the constructor has built the UI and shown
        // the first preview.
        CsvImportTab instance = new CsvImportTab(parent, item, importTaskName, connection, initDb, initColl);
        item.setText("CSV Import");
        instance.postCreate();
        return instance;
    }

    private CsvImportTab(Composite parent, DockItem tabItem, String importTaskName, MongoConnection connection, String initDb, String initColl) {
        this(parent, tabItem);
        // Defaults are set before buildUi because buildUi preselects combos and checkboxes from
        // insertionMode and csvOptions.
        insertionMode = InsertionMode.OVERWRITE_EXISTING;
        csvOptions = new CsvOptions();
        buildUi(importTaskName);
        // Only a given connection is selected in the target panel and bound to the base tab; with
        // null the panel keeps its own initial choice.
        if (connection != null) {
            targetPanel.setConnection(connection);
            bindConnection(targetPanel.getConnection());
        }
        if (initDb != null && !initDb.isEmpty()) {
            targetPanel.setDatabaseName(initDb);
        }
        if (initColl != null && !initColl.isEmpty()) {
            targetPanel.setCollectionName(initColl);
        }
        unsavedChanges = false;
        // Listeners are installed only after the initial values are set, so filling the target
        // panel cannot reach markChanged; loading is then cleared and the first preview built.
        addListeners();
        loading = false;
        refreshPreview();
    }

    /**
     * Initialize from CsvImportUnit
     */
    public static CsvImportTab create(Composite parent, DockItem item, String importTaskName, CsvImportUnit unit) {
        CsvImportTab instance = new CsvImportTab(parent, item, importTaskName, unit);
        instance.postCreate();
        return instance;
    }

    private CsvImportTab(Composite parent, DockItem tabItem, String importTaskName, CsvImportUnit sourceUnit) {
        this(parent, tabItem);
        // The unit's source, mode and options replace the defaults before buildUi, so
        // restoreSelections inside buildUi reselects the source radio, delimiter, qualifier, skip
        // count and header box from them.
        importSource = sourceUnit.getSource();
        insertionMode = sourceUnit.getTarget().getInsertionMode();
        csvOptions = sourceUnit.getCsvOptions();
        buildUi(importTaskName);
        // The saved connection is looked up by its UUID and bound before the database and
        // collection names are filled in.
        targetPanel.selectConnection(sourceUnit.getTarget().getConnectionUuid());
        bindConnection(targetPanel.getConnection());
        targetPanel.setDatabaseName(sourceUnit.getTarget().getTargetDatabase());
        targetPanel.setCollectionName(sourceUnit.getTarget().getTargetCollection());
        unsavedChanges = false;
        addListeners();
        loading = false;
        refreshPreview();
    }

    /**
     * Restore from state
     */
    CsvImportTab(ImportTabState state, StateParams params) {
        // Delegates to the connection constructor with no connection, which builds the UI from
        // default options and clears loading; the saved values then override those defaults.
        this((Composite) params.get("parent"), (DockItem) params.get("tabItem"),
                (String) state.get("taskName"), null,
                (String) state.get("targetDatabase"), (String) state.get("targetCollection"));
        // loading is raised again so the setText calls in restoreFields fire their listeners
        // without marking the tab dirty or rebuilding the preview.
        loading = true;
        // Registers with TabManager a task built from the current fields under the restored task
        // name.
        TabManager.getInstance().putTab(this, createTask(taskSelector.getTaskName()));
        beginRestore();
        // restoreSource runs first so importSource, insertionMode and csvOptions are the saved
        // objects by the time restoreFields sets widget text and the modify listeners write into
        // csvOptions.
        restoreSource(state);
        restoreFields(state);
        // The saved dirty flag is applied after the field restore, so the tab ends with the flag
        // it had when saved.
        restoreUnsavedFlag(state);
        loading = false;
        // The callback raises loading around setting the connection so the panel change does not
        // mark the restored tab dirty.
        restoreConnection(state, conn -> {
            loading = true;
            targetPanel.setConnection(conn);
            loading = false;
        });
        // Every refresh during restore returned early, so the preview is built once here, after
        // the base tab reports that it is ready.
        runAfterRestore(this::refreshPreview);
    }

    private void addListeners() {
        // Any change in the target panel rebinds the tab to the panel's current connection and
        // marks the tab dirty.
        targetPanel.setChangeListener(() -> {
            bindConnection(targetPanel.getConnection());
            markChanged();
        });
        // On dispose the panel's listener is swapped for an empty one, so later panel events no
        // longer reach this tab.
        addDisposeListener(e -> {
            targetPanel.setChangeListener(() -> {
            });
        });
    }

    @Override
    public void refresh() {
        // A refresh request counts as a change: the tab is marked dirty and state listeners are
        // notified.
        markChanged();
    }

    /**
     * The "*" is appended only on the change from clean to dirty, so repeated edits add a single
     * asterisk; during loading both flag and title stay untouched. The state-change notification
     * fires on every call, loading or not.
     */
    final void markChanged() {
        if (!this.unsavedChanges && !this.loading) {
            this.unsavedChanges = true;
            String text = this.tabItem.getText();
            this.tabItem.setText(text + "*");
        }
        notifyStateChanged();
    }

    private void setTabItem(DockItem tabItem) {
        this.tabItem = tabItem;
    }

    private void buildUi(String initName) {
        this.setLayout(LayoutBuilder.compact().spacing(5, SWT.DEFAULT).build());
        this.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        // Validation goes through collectErrors, and a task lookup by name builds a fresh task
        // from the current fields under that name.
        this.taskSelector = new TaskControllerBuilder().withTaskName(initName)
                .withErrors(scope -> collectErrors((TaskScope) scope)).withParentShell(getShell())
                .withTaskLookup(name -> createTask((String) name)).withOnSaved(savedTask -> { CsvImportTask saved = (CsvImportTask) savedTask;
                    // After a save the title becomes the saved task name, which also drops any
                    // asterisk, unless the dock item is already disposed; the dirty flag is then
                    // cleared and the tab registered under the saved task.
                    if (!tabItem.isDisposed()) {
                        tabItem.setText(saved.getName());
                    }
                    unsavedChanges = false;
                    TabManager.getInstance().putTab(this, saved);
                    notifyStateChanged();
                }).withOnExecute(() -> {
                    // Execution asks for confirmation of one import first and returns if declined;
                    // the import uses a unit built from the fields at that moment.
                    if (!JobConfirmations.confirmImportExecution(getShell(), 1)) {
                        return;
                    }
                    AppWindow.current().runCsvImport(buildExportConfig());
                }).build();
        new TaskToolbar(this, SWT.NONE, taskSelector);
        TabContainer folder = new TabContainer(this, true);
        folder.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        folder.addTab("Source options", createSourceOptions(folder));
        CTabItem targetItem = folder.addTab("Target options", createTargetOptions(folder));
        // The listener receives the target options tab item so it can react when that page is
        // activated.
        folder.addSelectionListener(new TabActivateAdapter(this, folder, targetItem));
        // Runs after both option pages exist, because it sets the source and CSV widgets from
        // importSource and csvOptions.
        restoreSelections();
    }

    private CsvImportTask createTask(String name) {
        CsvImportUnit config = buildExportConfig();
        return new CsvImportTask(name, config);
    }

    private CsvImportUnit buildExportConfig() {
        // The server id is null when no connection is selected; database and collection names are
        // read straight from the target panel.
        ImportTarget collectionProperties = new ImportTarget(
                this.targetPanel.getConnection() == null ? null : this.targetPanel.getConnection().getServerId()
                , this.targetPanel.getDatabaseName()
                , this.targetPanel.getCollectionName()
                , this.insertionMode);
        // csvOptions is passed as is, so the unit carries the headers, types, null flags and
        // ignored columns built by the preview pipeline.
        CsvImportUnit conf = new CsvImportUnit(collectionProperties, this.importSource, this.csvOptions);
        return conf;
    }

    /**
     * Source page: source and parsing controls on the left, the raw preview on the right spanning
     * six grid columns.
     */
    private Composite createSourceOptions(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        int hSpacing = SwtHelper.scaleX(3);
        int vSpacing = hSpacing;
        container.setLayout(LayoutBuilder.compact().spacing(hSpacing, vSpacing).build());
        container.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());

        Composite left = new Composite(container, SWT.NONE);
        left.setLayout(LayoutBuilder.compact().build());
        left.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());

        Composite right = new Composite(container, SWT.NONE);
        right.setLayout(LayoutBuilder.compact().build());
        right.setLayoutData(LayoutDataBuilder.fill().span(6, 1).grab(true, true).build());

        Composite leftTop = new Composite(left, SWT.NONE);
        leftTop.setLayout(LayoutBuilder.compact().columns(2).equalWidth(true).build());
        leftTop.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        createSourceControls(leftTop);

        createPreview(right);
        return container;
    }

    /**
     * Clears target field names so prepareColumns reseeds them from the clipboard headers. If a
     * reader opens on the clipboard content, the preview is rebuilt, all option areas enabled and
     * the clipboard becomes importSource; otherwise every option area is disabled and importSource
     * set to null.
     */
    final void selectClipboardSource() {
        this.fileRadio.setSelection(false);
        this.clipboardRadio.setSelection(true);
        SwtHelper.setEnabledRecursive(filePathField, false);
        this.csvOptions.targetFieldNames = null;
        ClipboardSource clipboardSource = ClipboardSource.fromDisplay(getDisplay());
        if (openSource(clipboardSource)) {
            refreshPreview();
            enableCsvOptions();
            SwtHelper.setEnabledRecursive(previewComposite, true);
            enableTargetOptions();
            SwtHelper.setEnabledRecursive(importOptionsComposite, true);
            SwtHelper.setEnabledRecursive(previewTable, true);
            importSource = clipboardSource;
        } else {
            disableCsvOptions();
            SwtHelper.setEnabledRecursive(previewComposite, false);
            disableTargetOptions();
            SwtHelper.setEnabledRecursive(importOptionsComposite, false);
            SwtHelper.setEnabledRecursive(previewTable, false);
            importSource = null;
        }
    }

    /**
     * Same flow as the clipboard path for the file in the path field. clearCollectionFlds decides
     * whether renamed target fields are dropped; restore passes false so saved renames survive
     * reopening the same file.
     */
    final void selectFileSource(boolean clearCollectionFlds) {
        this.fileRadio.setSelection(true);
        this.clipboardRadio.setSelection(false);
        SwtHelper.setEnabledRecursive(filePathField, true);
        if(clearCollectionFlds){
            this.csvOptions.targetFieldNames = null;
        }
        String path = filePathField.getPath();
        if (openFilePath(path)) {
            refreshPreview();
            enableCsvOptions();
            SwtHelper.setEnabledRecursive(previewComposite, true);
            enableTargetOptions();
            SwtHelper.setEnabledRecursive(importOptionsComposite, true);
            SwtHelper.setEnabledRecursive(previewTable, true);
            importSource = ExportFileLocation.fromPath(Paths.get(path));
        } else {
            disableCsvOptions();
            SwtHelper.setEnabledRecursive(previewComposite, false);
            disableTargetOptions();
            SwtHelper.setEnabledRecursive(importOptionsComposite, false);
            SwtHelper.setEnabledRecursive(previewTable, false);
            importSource = null;
        }
    }

    /**
     * Builds the source box (clipboard and file radios, path chooser) and the parsing box
     * (delimiter, qualifier, skipped lines, header flag), which stays disabled until a source
     * opens.
     */
    private void createSourceControls(Composite container) {
        Composite locationBox = new Composite(container, SWT.NONE);

        // LAYOUT
        locationBox.setLayout(LayoutBuilder.defaults().spacing(0, 0).margins(5, 0, 5, 5).columns(4).equalWidth(false).build());
        locationBox.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        // FIRST ROW : clipboard import
        clipboardRadio = new Button(locationBox, SWT.RADIO);
        clipboardRadio.setLayoutData(LayoutDataBuilder.fill().build());
        Label clipboardLabel = new Label(locationBox, SWT.NONE);
        clipboardLabel.setText("Import from Clipboard");
        clipboardLabel.setLayoutData(LayoutDataBuilder.fill().span(2, 1).build());

        Label separator = new Label(locationBox, SWT.SEPARATOR | SWT.VERTICAL);
        // The vertical separator spans 12 rows down the right edge of the source box.
        separator.setLayoutData(LayoutDataBuilder.create().align(SWT.RIGHT, SWT.FILL).span(1, 12).build());

        // SECOND ROW : file import
        fileRadio = new Button(locationBox, SWT.RADIO);
        fileRadio.setLayoutData(LayoutDataBuilder.fill().build());
        Label fileLabel = new Label(locationBox, SWT.NONE);
        fileLabel.setText("Import from CSV File");
        fileLabel.setLayoutData(LayoutDataBuilder.fill().span(2, 1).build());
        // Runs for each path change, typed or picked. Outside loading it drops target field names
        // because a new file may have other columns. A blank or unopenable path disables the
        // options and clears importSource; in every case the tab is marked dirty.
        filePathField = new FileChooser(locationBox, text -> {
            if(!loading) {
                this.csvOptions.targetFieldNames = null; //flush the field names
            }
            String filePath = text.trim();
            if (StringUtils.isNotBlank(filePath) && openFilePath(filePath)) {
                refreshPreview();
                enableCsvOptions();
                SwtHelper.setEnabledRecursive(previewComposite, true);
                enableTargetOptions();
                SwtHelper.setEnabledRecursive(importOptionsComposite, true);
                SwtHelper.setEnabledRecursive(previewTable, true);
                this.importSource = ExportFileLocation.fromPath(Paths.get(filePath));
            } else {
                disableCsvOptions();
                SwtHelper.setEnabledRecursive(previewComposite, false);
                disableTargetOptions();
                SwtHelper.setEnabledRecursive(importOptionsComposite, false);
                SwtHelper.setEnabledRecursive(previewTable, false);
                this.importSource = null;
            }
            markChanged();
        }, this::chooseCsvFile);

        filePathField.setLayoutData(LayoutDataBuilder.fill().span(2, 1).grab(true, false).build());
        // The path field stays disabled until the file radio is selected.
        SwtHelper.setEnabledRecursive(filePathField, false);

        // EVENT LISTENER
        clipboardLabel.addMouseListener(new OwnerMouseDownAdapter(this));
        // Choosing the clipboard radio rereads the clipboard and marks the tab dirty.
        clipboardRadio.addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> { selectClipboardSource(); markChanged(); }));
        fileLabel.addMouseListener(new MouseDownListener(this));
        fileRadio.addSelectionListener(new SelectFileSourceListener(this));

        // MIDDLE
        Composite middleComp = new Composite(container, SWT.NONE);
        middleComp.setLayout(LayoutBuilder.defaults().columns(4).equalWidth(false).build());
        middleComp.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // FIRST ROW: delimiter controls
        new Label(middleComp, SWT.NONE).setText("Delimiter:");

        Composite delimiterBox = new Composite(middleComp, SWT.NONE);
        delimiterBox.setLayout(Layouts.createGridLayout(3));
        delimiterBox.setLayoutData(LayoutDataBuilder.fill().span(3, 1).build());

        delimiterCombo = (Combo) TextFactory.COMBO.create(delimiterBox);
        // Six delimiters are listed by description, then "Other"; restoreSelections,
        // enableCsvOptions and collectErrors find entries by indexOf on these same strings.
        for (Delimiter d : new Delimiter[]{Delimiter.COMMA, Delimiter.SEMICOLON, Delimiter.TAB, Delimiter.SPACE,
                Delimiter.DOT, Delimiter.AMPERSAND}) {
            delimiterCombo.add(d.getDescription());
        }
        delimiterCombo.add("Other");

        delimiterCombo.addSelectionListener(new DelimiterSelectionListener(this));
        registerWidget(delimiterCombo, "delimitersCombo");

        new Label(delimiterBox, SWT.NONE).setText("Other:");
        otherDelimiterText = (Text) TextFactory.TEXT.create(delimiterBox);
        // One character at most; the first character becomes the delimiter and the preview is
        // rebuilt. Clearing the text keeps the previous delimiter but still marks the tab dirty.
        otherDelimiterText.setTextLimit(1);
        otherDelimiterText.addModifyListener(e -> {
            Text t = (Text) e.widget;
            if (!t.getText().isEmpty()) {
                this.csvOptions.delimiter = t.getText().charAt(0);
                refreshPreview();
            }
            markChanged();
        });

        // text qualifier stuff
        new Label(middleComp, SWT.NONE).setText("Text qualifier:");

        textQualifierText = (Text) TextFactory.TEXT.create(middleComp);
        textQualifierText.setLayoutData(
                LayoutDataBuilder.fill().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        // An empty qualifier falls back to a double quote without a preview refresh, though
        // collectErrors still reports it. A different first character updates the option and
        // refreshes; the same character only marks the tab dirty.
        textQualifierText.addModifyListener(e -> {
            if (textQualifierText.getText().length() == 0)
                this.csvOptions.textQualifier = '"';
            else {
                char tq = textQualifierText.getText().charAt(0);
                if (tq != this.csvOptions.textQualifier) {
                    this.csvOptions.textQualifier = tq;
                    refreshPreview();
                }
            }
            markChanged();
        });

        SwtHelper.createToolBarWithWidth(middleComp,
                "All symbols between the text qualifiers will be parsed as one field.", 200).setEnabled(true);

        // lines to skip on beginning, if needed
        new Label(middleComp, SWT.NONE).setText("Skip first <n> lines :");

        skipLinesSpinner = new Spinner(middleComp, SWT.BORDER);
        skipLinesSpinner.setMinimum(0);
        skipLinesSpinner.setMaximum(1000);
        skipLinesSpinner.setIncrement(1);
        skipLinesSpinner.setPageIncrement(10);
        // Reads the text rather than the selection so typed values are checked: non-numbers become
        // 0, out-of-range values are clamped to 0..1000 and written back, e.g. typed 1500 becomes
        // 1000. The result goes to skipLines and the preview is rebuilt.
        skipLinesSpinner.addModifyListener(e -> {
            int skipped = 0;
            try {
                skipped = Integer.parseInt(skipLinesSpinner.getText());
            } catch (NumberFormatException nfe) {
                skipped = 0;
                skipLinesSpinner.setSelection(skipped);
            }
            if (skipped > skipLinesSpinner.getMaximum()) {
                skipped = skipLinesSpinner.getMaximum();
                skipLinesSpinner.setSelection(skipped);
            } else if (skipped < skipLinesSpinner.getMinimum()) {
                skipped = skipLinesSpinner.getMinimum();
                skipLinesSpinner.setSelection(skipped);
            }
            this.csvOptions.skipLines = skipped;
            markChanged();
            refreshPreview();
        });

        // add an empty label in order to align ToolBar
        new Label(middleComp, SWT.NONE);

        SwtHelper.createToolBarWithWidth(middleComp,
                "Skips the first <n> lines from the beginning of the file.\n" + "Usually this is set if the file contains a preamble or leading comments.",
                200).setEnabled(true);

        Composite headerNotice = new Composite(middleComp, SWT.NONE);
        headerNotice.setLayoutData(LayoutDataBuilder.fill().align(SWT.LEFT, SWT.FILL).grab(true, false).span(2, 1).build());
        headerNotice.setLayout(LayoutBuilder.defaults().columns(2).build());

        headerButton = new Button(headerNotice, SWT.CHECK);
        headerButton.setText("File contains header with field names ");
        headerButton.setLayoutData(
                LayoutDataBuilder.fill().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        headerButton.addSelectionListener(new SelectionRefreshListener(this));
        registerWidget(headerButton, "withHeader");

        new Label(middleComp, SWT.NONE);
        SwtHelper.createToolBarWithWidth(middleComp,
                "If the file does not have a header, " + "field names will be generated as field_0, field_1, field_2, etc.",
                200).setEnabled(true);
        // Parsing controls start disabled; they are enabled once a source opens.
        disableCsvOptions();
    }

    /**
     * A checked box means the first row holds names, so noHeader is its negation; the preview is
     * rebuilt so column names and types follow.
     */
    final void syncHeaderOption() {
        this.csvOptions.noHeader = !headerButton.getSelection();
        markChanged();
        refreshPreview();
    }

    /**
     * Pushes importSource and csvOptions back into the widgets. A clipboard source rereads the
     * clipboard; a file source is test-opened and an error shown if that fails, yet the radio and
     * path are still set so the user sees the stale path.
     */
    private void restoreSelections() {
        // restore file path
        if (this.importSource != null) {
            if (this.importSource instanceof ClipboardSource) {
                selectClipboardSource();
            } else if (this.importSource instanceof ExportFileLocation) {
                boolean isFileExists = openFilePath(((ExportFileLocation)this.importSource).getPath().toString());
                if (!isFileExists) {
                    MessageDialogs.showError(getShell(), "File Not Found", "The selected CSV file no longer exists.\nPlease select a different CSV file.");
                }
                clipboardRadio.setSelection(false);
                fileRadio.setSelection(true);
                filePathField.setPath(((ExportFileLocation)this.importSource).getPath().toString());
                SwtHelper.setEnabledRecursive(filePathField, true);
            }
        }
        // Takes the first Delimiter whose character equals csvOptions.delimiter; if none matches,
        // "Other" is selected and the character shown in its text field, e.g. '|' becomes Other
        // with "|".
        String delimiterName = "";
        for (Delimiter delim : Delimiter.values()) {
            if (delim.getDelimiter() == this.csvOptions.delimiter) {
                delimiterName = delim.getDescription();
                break;
            }
        }
        if (delimiterName.isEmpty()) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherDelimiterText.setText("" + this.csvOptions.delimiter);
        } else {
            delimiterCombo.select(delimiterCombo.indexOf(delimiterName));
        }

        // Setting these widgets fires their listeners, which write the same values back into
        // csvOptions.
        textQualifierText.setText("" + this.csvOptions.textQualifier);
        skipLinesSpinner.setSelection(this.csvOptions.skipLines);
        headerButton.setSelection(!this.csvOptions.noHeader);
    }

    /**
     * The "Other" text field is enabled only while "Other" is the selected delimiter.
     */
    private void enableCsvOptions() {
        delimiterCombo.setEnabled(true);
        if (delimiterCombo.getSelectionIndex() == delimiterCombo.indexOf("Other")) {
            otherDelimiterText.setEnabled(true);
        }
        textQualifierText.setEnabled(true);
        skipLinesSpinner.setEnabled(true);
        headerButton.setEnabled(true);
    }

    private void disableCsvOptions() {
        delimiterCombo.setEnabled(false);
        otherDelimiterText.setEnabled(false);
        textQualifierText.setEnabled(false);
        skipLinesSpinner.setEnabled(false);
        headerButton.setEnabled(false);
    }

    /**
     * Raw preview area: a row-count label and a composite whose layout populatePreviewTable
     * replaces with a TableColumnLayout each time.
     */
    private void createPreview(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        container.setLayout(Layouts.createGridLayout(1));
        previewLabel = new Label(container, SWT.NONE);
        previewLabel.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        previewLabel.setText("Preview of the first <n> rows:   ");
        previewComposite = new Composite(container, SWT.NONE);
        previewComposite.setLayout(LayoutBuilder.compact().build());
        previewComposite.setLayoutData(
                LayoutDataBuilder.fill().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        Table table = (Table) TextFactory.TABLE.create(previewComposite);
        previewViewer = new TableViewer(table);
        previewViewer.getControl().setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
    }

    /**
     * (Re)build preview table from CSV file
     */
    public void refreshPreview() {
        // Returning while loading keeps construction and restore from parsing half-set options.
        if (loading) {
            return;
        }
        try {
            // Order matters: populatePreviewTable sets csvOptions.headers, prepareColumns sizes
            // the per-column arrays from them and picks selectedColumns, inferColumnTypes needs
            // columnNames, and the last two steps read all of these. An IOException skips the
            // remaining steps and shows an error dialog.
            updatePreviewLabel(this.previewRowCount);
            populatePreviewTable(this.previewRowCount);
            prepareColumns();
            inferColumnTypes();
            rebuildFieldTable();
            updateDocumentPreview(previewRowCount);
        } catch (IOException e) {
            Logger.error(e);
            MessageDialogs.showException(getShell(), "Error", e);
        }
    }

    private void updatePreviewLabel(int rows) {
        previewLabel.setText("Preview of the first " + rows + " rows:   ");
    }

    private void populatePreviewTable(int rows) {
        if (csvReader == null) {
            return;
        }
        Table table = previewViewer.getTable();
        try {
            // Headers are cleared first, so when parsing throws an IOException they stay null and
            // prepareColumns skips column setup.
            this.csvOptions.headers = null;
            this.csvReader.parse();

            List<List<String>> content;
            // If reading rows throws a runtime exception, the reader is rewound, the error
            // recorded on it and the rows read again; the warning below tells the user that each
            // row then becomes one column.
            try {
                content = this.csvReader.readRows(rows);
            }catch (RuntimeException e){
                csvReader.rewind();
                csvReader.setParseError(e);
                content = this.csvReader.readRows(rows);
            }
            if (this.csvReader.hasParseError()) {
                Logger.debug(this.csvReader.getParseErrorMessage());
                MessageDialogs.showWarning(getShell(), "Parse Error", "Every row will be parsed as one column.\n\n" +
                        this.csvReader.getParseErrorMessage());
            }
            // The label shows the rows actually read, e.g. 12 for a 12-row file rather than 100.
            updatePreviewLabel(content.size());
            table.setRedraw(false);
            // Columns are disposed from the front until none remain.
            while (table.getColumnCount() > 0) {
                table.getColumns()[0].dispose();
            }
            List<String> headers = this.csvReader.getHeaders();
            TableColumnLayout layout = new TableColumnLayout();
            table.removeAll();
            for (String h : headers) {
                TableColumn tc = new TableColumn(table, SWT.NONE);
                tc.setText(h);
                layout.setColumnData(tc, new ColumnWeightData(1));
            }
            for (List<String> row : content) {
                TableItem ti = new TableItem(table, SWT.NONE);
                for (int i = 0; i < row.size(); i++) {
                    // A row wider than the header list gets an extra column, named Field_i without
                    // a header (e.g. Field_5) and empty with one. The name is appended to headers
                    // so later bookkeeping counts it, and partitionColumns later ignores the empty
                    // ones.
                    if (i >= table.getColumnCount()) {
                        TableColumn tc = new TableColumn(table, SWT.NONE);
                        String tag = this.csvOptions.noHeader ? "Field_" + i : "";
                        tc.setText(tag);
                        headers.add(tag);
                        layout.setColumnData(tc, new ColumnWeightData(1));
                    }
                    // Carriage returns and line feeds are stripped only for single-line display.
                    ti.setText(i, row.get(i).replaceAll("\r", "").replaceAll("\n", ""));
                }
            }
            for (int i = 0; i < headers.size(); i++) {
                table.getColumn(i).pack();
            }
            table.setHeaderVisible(true);
            if (Platform.isWindows() && !ThemeManager.instance.isCustomTheme()) {
                table.setLinesVisible(true);
            }
            previewComposite.setLayout(layout);
            // Headers are stored only after the table is built successfully.
            this.csvOptions.headers = headers;
        } catch (IOException ie) {
            Logger.error(ie);
        } finally {
            // Runs on success or failure: redraw is restored, the relayout is deferred to the
            // event loop and the reader closed.
            table.setRedraw(true);
            table.pack();
            table.getParent().redraw();
            table.getDisplay().asyncExec(() -> table.getParent().layout(true, true));
            this.csvReader.close();
        }
    }

    /**
     * Target page: connection selector and import flags on top, the field mapping table and
     * document preview below.
     */
    private Composite createTargetOptions(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        int hSpacing = SwtHelper.scaleX(3);
        int vSpacing = hSpacing;
        container.setLayout(LayoutBuilder.compact().equalWidth(true).spacing(hSpacing, vSpacing).build());
        container.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());

        Composite top = new Composite(container, SWT.NONE);
        top.setLayout(LayoutBuilder.defaults().spacing(0, 0).marginSize(0, 5).columns(2).equalWidth(true).build());
        top.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        createTargetControls(top);
        ContentPanel bottom = new ContentPanel(container, SWT.NONE);
        bottom.setLayout(LayoutBuilder.defaults().columns(2).equalWidth(true).build());
        bottom.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        createImportOptions(bottom);
        createPreviewTable(bottom);
        return container;
    }

    private void createTargetControls(Composite targetBox) {
        Composite target = new Composite(targetBox, SWT.NONE);
        target.setLayout(LayoutBuilder.defaults().spacing(0, 0).build());
        target.setLayoutData(LayoutDataBuilder.fill().grab(true, false).span(2, 1).build());

        // The selector is created in the target role; its errors and connection feed collectErrors
        // and buildExportConfig.
        this.targetPanel = ConnectionSelector.create(target, SelectorOptions.forRole(SelectorRole.TARGET), SWT.NONE);

        Composite flagsComp = new Composite(targetBox, SWT.NONE);
        flagsComp.setLayout(LayoutBuilder.defaults().columns(3).build());
        flagsComp.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());

        new Label(flagsComp, SWT.NONE).setText("Insertion mode:");
        insertionModeCombo = (Combo) TextFactory.COMBO.create(flagsComp);
        Stream.of(InsertionMode.values()).map(InsertionMode::toLongDescription)
                .forEach(insertionModeCombo::add);
        insertionModeCombo.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        // Preselects the current insertion mode by its long description.
        insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toLongDescription()));
        insertionModeCombo.addSelectionListener(new DuplicateStrategySelectionListener(this));
        registerWidget(insertionModeCombo, "comboMode");

        new Label(flagsComp, SWT.SEPARATOR | SWT.VERTICAL)
                .setLayoutData(LayoutDataBuilder.create().align(SWT.RIGHT, SWT.FILL).span(1, 4).build());

        new Label(flagsComp, SWT.NONE).setText("Empty fields:");
        emptyFieldsCombo = (Combo) TextFactory.COMBO.create(flagsComp);
        emptyFieldsCombo.setItems(new String[]{"Import as Null", "Import as empty string", "Exclude",});
        emptyFieldsCombo.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        // Preselects the stored empty-field strategy; any other value leaves no entry selected.
        switch (this.csvOptions.emptyFieldStrategy) {
            case MAKE_NULL:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as Null"));
                break;
            case MAKE_EMPTY_STRING:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as empty string"));
                break;
            case EXCLUDE:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Exclude"));
                break;
            default:
                break;
        }
        emptyFieldsCombo.addSelectionListener(new EmptyFieldSelectionListener(this));
        registerWidget(emptyFieldsCombo, "emptyFieldsCombo");

        new Label(flagsComp, SWT.NONE).setText("Trim spaces:");
        trimCombo = (Combo) TextFactory.COMBO.create(flagsComp);
        trimCombo.setItems(new String[]{"None", "Leading", "Trailing", "All",});
        trimCombo.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());

        // Both trim flags off selects "None", only trailing on selects "Trailing", only leading on
        // selects "Leading", both on select "All".
        if (!this.csvOptions.trimLeading && !this.csvOptions.trimTrailing) {
            trimCombo.select(trimCombo.indexOf("None"));
        } else if (!this.csvOptions.trimLeading) {
            trimCombo.select(trimCombo.indexOf("Trailing"));
        } else if (!this.csvOptions.trimTrailing) {
            trimCombo.select(trimCombo.indexOf("Leading"));
        } else {
            trimCombo.select(trimCombo.indexOf("All"));
        }
        trimCombo.addSelectionListener(new PaddingSelectionAdapter(this));
        registerWidget(trimCombo, "trimCombo");

        Composite bottomOpts = new Composite(targetBox, SWT.NONE);
        bottomOpts.setLayout(LayoutBuilder.defaults().columns(2).build());
        bottomOpts.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());

        this.escapeButton = new Button(bottomOpts, SWT.CHECK);
        this.escapeButton.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        this.escapeButton.setText("Unescape control characters in strings (with \\)");
        this.escapeButton.setSelection(this.csvOptions.unescapeControlCharacters);
        this.escapeButton.addSelectionListener(new FlagToggleAdapter(this));
        registerWidget(this.escapeButton, "optionEscapeControlCharacters");

        // The tooltip embeds the delimiter as it is when the page is built; later delimiter
        // changes do not update it.
        SwtHelper.createToolBarWithWidth(bottomOpts,
                "Control characters \\r, \\n, delimiter (" + this.csvOptions.delimiter + ") escape (\\) will be prepended with \\",
                200).setLayoutData(LayoutDataBuilder.create().grab(false, true).build());

        inferStructureButton = new Button(bottomOpts, SWT.CHECK);
        inferStructureButton.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        inferStructureButton.setText("Don't infer document structure");
        // Checked means flatten is true, i.e. dots in header names do not create embedded
        // documents.
        inferStructureButton.setSelection(this.csvOptions.flatten);
        inferStructureButton.addSelectionListener(new JoinToggleAdapter(this));
        SwtHelper.createToolBarWithWidth(bottomOpts,
                "By default dots (.) in header names are interpreted as embedded documents. "
                        + "Choose this option to replace all dots with underscore (_) and make all documents flat.",
                200).setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
        registerWidget(inferStructureButton, "optionDoNotInferStructure");

        detectArraysButton = new Button(bottomOpts, SWT.CHECK);
        detectArraysButton.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        detectArraysButton.setText("Don't detect arrays");
        // Checked means array detection is disabled.
        detectArraysButton.setSelection(this.csvOptions.disableArrayDetection);
        detectArraysButton.addSelectionListener(new IndexToggleAdapter(this));
        SwtHelper.createToolBarWithWidth(bottomOpts,
                "Header names such as arr.0 , arr.1, arr.2 etc. "
                        + "are detected as part of an array arr: [ ... ]. " + "Choose this option to disable array detection.",
                400).setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
        registerWidget(detectArraysButton, "optionDoNotDetectArrays");
        // Target options start disabled; they are enabled once a source opens.
        disableTargetOptions();
    }

    private void enableTargetOptions() {
        insertionModeCombo.setEnabled(true);
        emptyFieldsCombo.setEnabled(true);
        trimCombo.setEnabled(true);
        this.escapeButton.setEnabled(true);
        this.inferStructureButton.setEnabled(true);
        this.detectArraysButton.setEnabled(true);
    }

    private void disableTargetOptions() {
        insertionModeCombo.setEnabled(false);
        emptyFieldsCombo.setEnabled(false);
        trimCombo.setEnabled(false);
        this.escapeButton.setEnabled(false);
        this.inferStructureButton.setEnabled(false);
        this.detectArraysButton.setEnabled(false);
    }

    /**
     * Returns the picked absolute path, or null if the dialog is cancelled, and prefills empty
     * target names from the file name. With "/data/shop.orders.csv" the base is "shop.orders", so
     * database "shop" and collection "orders"; with "/data/sales/report.csv" the database is the
     * folder "sales" and the collection "report".
     */
    private String chooseCsvFile() {
        File selectedFile = SwtHelper.chooseFileDialog(getShell(), "Select CSV file to import",
                Optional.of(new String[]{"*.csv", "*"}),
                Optional.of(new String[]{"CSV File (*.csv)", "All Files (*.*)",}), Optional.empty());
        if (null == selectedFile) {
            return null;
        }
        String filePath = selectedFile.getAbsolutePath();
        Path path = Paths.get(filePath);
        String csvFileName = path.getName(path.getNameCount() - 1).toString();
        // The suffix check ignores case, and exactly four characters are cut, so "A.CSV" gives
        // "A".
        if (csvFileName.toLowerCase().endsWith(".csv")) {
            csvFileName = csvFileName.substring(0, csvFileName.length() - 4);
        }
        int dotIndex = csvFileName.indexOf('.');
        // Only an empty database name is filled; dotIndex > 0 skips names that start with a dot,
        // which fall back to the parent folder.
        boolean isCollectionNamesEmpty = targetPanel.getDatabaseName().isEmpty();
        if (isCollectionNamesEmpty) {
            // filename could be of format "DBAlias.CollectionName.csv"
            if (dotIndex > 0) {
                String db = csvFileName.substring(0, dotIndex);
                targetPanel.setDatabaseName(db);
            } else if (path.getNameCount() > 1) {
                // we try the name of the parent directory naming the db
                String dir = path.getName(path.getNameCount() - 2).toString();
                targetPanel.setDatabaseName(dir);
            }
        }
        boolean isTargetCollectionEmpty = targetPanel.getCollectionName().isEmpty();
        if (isTargetCollectionEmpty) {
            // A trailing dot leaves nothing after it, so the whole base name is used, e.g. "a."
            // gives collection "a.".
            if (dotIndex > 0 && dotIndex + 1 < csvFileName.length()) {
                targetPanel.setCollectionName(csvFileName.substring(dotIndex + 1));
            } else {
                targetPanel.setCollectionName(csvFileName);
            }
        }
        this.markChanged();
        return filePath;
    }

    /**
     * csvReader is assigned only if the constructor succeeds, so on an IOException the previous
     * reader stays and false is returned.
     */
    private boolean openSource(DataSource source) {
        try {
            this.csvReader = new CsvExporter(source, csvOptions);
            return true;
        } catch (IOException e) {
            Logger.debug("failed to read csv source", e);
            return false;
        }
    }

    /**
     * A path string that Paths.get rejects counts as an unopenable source rather than an error.
     */
    private boolean openFilePath(String filePath) {
        try {
            return openSource(ExportFileLocation.fromPath(Paths.get(filePath)));
        } catch (InvalidPathException e) {
            Logger.debug("failed to read csv source with invalid path", e);
            return false;
        }
    }

    private void prepareColumns() throws IOException {
        if (csvReader == null) {
            return;
        }
        // Restarted first so the next readRows starts at the first data row; without headers
        // (failed parse) nothing else is set up.
        csvReader.restart();
        if (this.csvOptions.headers == null) {
            return;
        }
        this.columnNames = new ArrayList<>(csvOptions.headers);
        // initialize target field names as copy of original field names, unless names for the
        // same column count already exist
        if (this.csvOptions.targetFieldNames == null
                || this.csvOptions.targetFieldNames.size() != this.columnNames.size()) {
            // Existing names are kept when the column count still matches, so renames survive a
            // refresh: 4 saved names and 4 columns are kept, 5 columns replace them with the
            // header list.
            this.csvOptions.targetFieldNames = this.columnNames;
        }

        // The per-column arrays are recreated only when their length no longer matches the column
        // count. This keeps saved flags when the same file is reopened, and resets them when the
        // column count changes. The types are left to inferColumnTypes, which infers them then.
        if (this.csvOptions.nullFlags == null || this.csvOptions.nullFlags.length != this.columnNames.size()) {
            // initialize [nullFlags] if needed
            this.csvOptions.nullFlags = new Boolean[this.columnNames.size()];
            Arrays.fill(this.csvOptions.nullFlags, false);
        }

        // Ignored flags are reset only on a size change; the partition below then overwrites them
        // anyway.
        if (this.csvOptions.ignoredColumns == null || this.csvOptions.ignoredColumns.length != this.csvOptions.headers.size()) {
            // initialize [ignoredColumns] if needed
            this.csvOptions.ignoredColumns = new Boolean[this.columnNames.size()];
            Arrays.fill(this.csvOptions.ignoredColumns, false);
        }

        // prepare columns -- exclude the unnamed/ignored ones from the field table
        // the type and null columns still keep the values
        Pair<ArrayList<Pair<String, Integer>>, Boolean[]> columnIgnoreTuple = partitionColumns(
                this.csvReader.getHeaders());
        // The partition is null only when the reader has no headers; otherwise every empty-named
        // column becomes ignored.
        if (columnIgnoreTuple != null) {
            this.selectedColumns = columnIgnoreTuple.getFirst();
            this.csvOptions.ignoredColumns = columnIgnoreTuple.getSecond();
        }

        // The label changes when some columns were dropped; it is not set back here when all
        // columns are named again.
        if (selectedColumns.size() != this.csvOptions.headers.size()) {
            this.importOptionsLabel.setText("Import fields. Columns without name ignored.");
        }
    }

    /**
     * Separate columns into two distinct arrays based off a given list
     */
    private Pair<ArrayList<Pair<String, Integer>>, java.lang.Boolean[]> partitionColumns(List columnNames) {
        if (columnNames == null) {
            return null;
        }
        // Example: headers ["id", "", "name"] give first [("id",0), ("name",2)] and second [false,
        // true, false].
        ArrayList<Pair<String, Integer>> first = new ArrayList<>();
        Boolean[] second = new Boolean[columnNames.size()];
        // a column without a name is ignored
        Arrays.fill(second, false);
        for (int i = 0; i < columnNames.size(); i++) {
            String name = (String) columnNames.get(i);
            if (name.isEmpty()) {
                second[i] = true;
            } else {
                first.add(new Pair(name, i));
            }
        }
        return new Pair(first, second);
    }

    /**
     * Import options area: a label that prepareColumns may reword, and the composite holding the
     * field mapping table.
     */
    private void createImportOptions(Composite parent) {
        Composite importOptComp = new Composite(parent, SWT.NONE);
        importOptComp.setLayoutData(
                LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        importOptComp.setLayout(LayoutBuilder.defaults().build());
        Composite importOptLabelComp = new Composite(importOptComp, SWT.NONE);
        importOptLabelComp.setLayoutData(
                LayoutDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        importOptLabelComp.setLayout(Layouts.createGridLayout(1));
        importOptionsLabel = new Label(importOptLabelComp, SWT.LEFT);
        importOptionsLabel.setText("Import options");
        importOptionsLabel.setLayoutData(
                LayoutDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        importOptionsComposite = new Composite(importOptComp, SWT.NONE);
        importOptionsComposite.setLayout(LayoutBuilder.defaults().build());
        importOptionsComposite.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        // Empty inputs create a table with no rows until the first preview builds the real one.
        fieldMappingTable = createFieldTable(importOptionsComposite,
                new ArrayList(),
                new ArrayList(),
                new CollationConverter[0],
                new Boolean[0]);
    }

    /**
     * Returns until prepareColumns has chosen the columns; the old table is disposed and a new one
     * built in display order. With selectedColumns [("id",0), ("name",2)], row 1 takes
     * nullFlags[2], columnTypes[2] and targetFieldNames.get(2).
     */
    private void rebuildFieldTable() {
        if (this.selectedColumns == null) return;
        if (this.fieldMappingTable != null) {
            this.fieldMappingTable.dispose();
        }
        Boolean[] isNullArr = new Boolean[this.selectedColumns.size()];
        CollationConverter[] typeConverters = new CollationConverter[this.selectedColumns.size()];
        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<String> colNames = new ArrayList<>();
        for (int ii = 0; ii < this.selectedColumns.size(); ii += 1) {
            Pair<String, Integer> fieldIdx = this.selectedColumns.get(ii);
            int i = fieldIdx.getSecond();
            isNullArr[ii] = this.csvOptions.nullFlags[i];
            typeConverters[ii] = this.csvOptions.columnTypes[i];
            fieldNames.add(fieldIdx.getFirst());
            colNames.add(this.csvOptions.targetFieldNames.get(i));
        }
        this.fieldMappingTable = createFieldTable(importOptionsComposite, fieldNames, colNames, typeConverters, isNullArr);
    }

    /**
     * Counts how many preview values in original column col fit its inferred type; returns
     * (matches, mismatches), or null when columnTypes is missing or its length differs from
     * columnNames. A value matches when its converted type equals the inferred one or it is empty:
     * 97 convertible, 2 not and 1 empty gives (98, 2). Rows shorter than col are skipped.
     */
    final Pair countTypeMatches(int col) throws IOException {
        this.csvReader.restart();
        List<List<String>> content = this.csvReader.readRows(previewRowCount);

        if (this.csvOptions.columnTypes == null || this.columnNames == null
                || this.csvOptions.columnTypes.length != this.columnNames.size()) {
            // we have no correct column:type info => no matching
            return null;
        }

        int matches = 0;
        int mismatches = 0;
        for (List<String> row : content) {
            if (col < this.columnNames.size() && col < row.size()) {
                String val = row.get(col);
                assert (col < csvOptions.columnTypes.length);
                CollationConverter inferredType = this.csvOptions.columnTypes[col];
                Pair cast = TypeInference.convert(inferredType, val);
                if (inferredType.type.equals(cast.getFirst()) || val.isEmpty()) {
                    // values are of inferred type or empty
                    matches++;
                } else {
                    // values not of inferred type
                    mismatches++;
                }
            }
        }

        return new Pair(matches, mismatches);
    }

    /**
     * Types are inferred only when missing or when the column count changed, so user-chosen types
     * survive refreshes of the same file. Each column is first set to STRING, then inferred from
     * the preview values collected per column; short rows add nothing to their missing columns.
     */
    private void inferColumnTypes() throws IOException {
        if (this.csvReader == null || columnNames == null) {
            return;
        }

        this.csvReader.restart();
        List<List<String>> content = this.csvReader.readRows(previewRowCount);

        boolean shouldInferTypes = this.csvOptions.columnTypes == null
                || (this.csvOptions.columnTypes.length != this.columnNames.size());
        if (shouldInferTypes) {
            this.csvOptions.columnTypes = new CollationConverter[this.columnNames.size()];
            Arrays.fill(this.csvOptions.columnTypes, CollationConverter.STRING);
        }
        ArrayList<ArrayList<String>> contentColumns = new ArrayList<>(this.columnNames.size());
        for (int col = 0; col < this.columnNames.size(); col++) {
            contentColumns.add(new ArrayList<>(content.size()));
        }
        for (List<String> row : content) {
            for (int col = 0; col < this.columnNames.size() && col < row.size(); col++) {
                contentColumns.get(col).add(row.get(col));
            }
        }
        if (shouldInferTypes) {
            for (int col = 0; col < this.columnNames.size(); col++) {
                this.csvOptions.columnTypes[col] = TypeInference.inferType(contentColumns.get(col)
                        .toArray(new String[contentColumns.get(col).size()]));
            }
        }
    }

    /**
     * Document preview panel, filled by updateDocumentPreview with one indented JSON text per
     * document.
     */
    private void createPreviewTable(Composite parent) {
        Composite previewContainer = new Composite(parent, SWT.NONE);
        previewContainer.setLayoutData(
                LayoutDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        previewContainer.setLayout(LayoutBuilder.defaults().equalWidth(false).spacing(0, 0)
                .margins(0, 0, 0, 0).marginSize(0, 0).build());
        previewTable = new DocumentPreview(previewContainer, SWT.NONE);
        previewTable.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
    }

    /**
     * Rebuild documents preview from CSV file
     */
    final void updateDocumentPreview(int rows) {
        // Nothing to show until prepareColumns has chosen the columns.
        if (this.selectedColumns == null) {
            return;
        }
        List<String> fieldNames = (List) this.selectedColumns.stream().map(Pair::getFirst)
                .collect(Collectors.toList());
        try {
            // When nesting is on but the field names are not valid, the reader's options are
            // switched to flat (flatten is set on the reader's options object) and the source
            // reparsed before documents are read.
            if (!this.csvReader.getOptions().flatten && !TypeInference.isValidFieldNames(fieldNames)) {  //check field names for validity
                MessageDialogs.showWarning(getShell(), "Warning", "Field names do not correspond to a valid JSON, therefore we make all documents flat and replace dots with underscore");
                this.csvReader.getOptions().flatten = true;
                this.csvReader.parse(); //reparse with the new option
            }
            this.csvReader.restart();
        } catch (IOException e) {
            Logger.error(e);
        }
        // Reads up to rows documents, formats each indented, then closes the reader.
        List docs = csvReader.readDocuments(rows);
        this.previewTable.setDocuments((List) docs.stream()
                .map(d -> new DocumentFactory().indented().format(d).text)
                .collect(Collectors.toList()));
        csvReader.close();
    }

    /**
     * colIdx is an index into targetFieldNames in original column order; the index is checked
     * against the header count before writing.
     */
    final void setColumnName(int colIdx, String newName) {
        if (colIdx <= this.csvOptions.headers.size()) {
            this.csvOptions.targetFieldNames.set(colIdx, newName);
        }
    }

    /**
     * Takes flags in display order and writes each to its original column, e.g. display flag 1
     * with selectedColumns [("id",0), ("name",2)] lands in nullFlags[2]. Arrays whose length
     * differs from the selected count are ignored.
     */
    void setNullFlags(Boolean[] nullFlags) {
        if (nullFlags.length == selectedColumns.size()) {
            if (this.csvOptions != null && this.csvOptions.nullFlags != null
                    && this.csvOptions.nullFlags.length >= nullFlags.length) {
                for (int i = 0; i < nullFlags.length; i++) {
                    Boolean isNull = nullFlags[i];
                    int idx = this.selectedColumns.get(i).getSecond();
                    if (idx < this.csvOptions.nullFlags.length) {
                        this.csvOptions.nullFlags[idx] = isNull;
                    }
                }
            }
        }
    }

    /**
     * Same mapping as setNullFlags, for column types: display index i is written to columnTypes at
     * the original index of selectedColumns entry i.
     */
    void setColumnTypes(CollationConverter[] types) {
        if (types.length == selectedColumns.size()) {
            if (this.csvOptions != null && this.csvOptions.columnTypes != null
                    && this.csvOptions.columnTypes.length >= types.length) {
                for (int i = 0; i < types.length; i++) {
                    CollationConverter type = types[i];
                    int idx = this.selectedColumns.get(i).getSecond();
                    if (idx < this.csvOptions.columnTypes.length) {
                        this.csvOptions.columnTypes[idx] = type;
                    }
                }
            }
        }
    }

    /**
     * Returns null, building nothing, when the name, type and null arrays differ in length;
     * otherwise builds one row per field with three columns.
     */
    private GridTable createFieldTable(Composite parent, ArrayList fieldNames,
                                       ArrayList colNames,
                                       CollationConverter[] types,
                                       Boolean[] isNullArr) {
        if (!(fieldNames.size() == types.length && types.length == isNullArr.length)) {
            return null;
        }
        parent.setLayout(LayoutBuilder.compact().build());
        MappingTable table = new MappingTable(fieldNames, colNames, types, isNullArr);
        List alignedRows = new ArrayList<>(fieldNames.size());
        for (int i = 0; i < fieldNames.size(); i++) {
            alignedRows.add(table.rowAt(i));
        }
        ScalableControl fieldsTable = ScalableControl.create(parent, SWT.NONE, false, true);
        fieldsTable.setLayoutData(
                LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        GridTable fTable = fieldsTable;
        if (Platform.isWindows() && !ThemeManager.instance.isCustomTheme()) {
            fTable.setLinesVisible(true);
        }
        fTable.setHeaderVisible(true);
        // The table listener receives this tab and the table to pass edits back to it.
        fTable.addTableListener(new FieldTableListener(this, fTable));
        ColumnItem sourceColumn = new ColumnItem();
        sourceColumn.setText("Field Name");
        sourceColumn.setWidth(200);
        sourceColumn.setLabelProvider(new SourceLabelProvider(this));
        ColumnItem targetColumn = new ColumnItem();
        targetColumn.setText("Type");
        targetColumn.setWidth(250);
        targetColumn.setLabelProvider(new TargetLabelProvider(this));
        // Only the Type and Overwrite Name columns have cell editors; Field Name is display only.
        targetColumn.setEditingSupport(new TypeCellEditorProvider(this, fTable));
        ColumnItem overwriteColumn = new ColumnItem();
        overwriteColumn.setText("Overwrite Name");
        overwriteColumn.setWidth(200);
        overwriteColumn.setLabelProvider(new FieldLabelProvider(this));
        overwriteColumn.setEditingSupport(new NameCellEditorProvider(this, fTable));
        fTable.setContent(alignedRows, Arrays.asList(new ColumnItem[]{sourceColumn, targetColumn, overwriteColumn}));
        parent.redraw();
        // The layout is deferred and skipped if the parent is disposed by then.
        SwtHelper.asyncExecIfAlive(parent, () -> parent.layout(true, true));
        return fTable;
    }

    /**
     * Collects messages for the task controller: no source, target panel errors, "Other" chosen
     * with no character, or an empty text qualifier.
     */
    private List collectErrors(TaskScope scope) {
        List<String> errors = new ArrayList<>();
        if (this.importSource == null) {
            errors.add("No import source selected");
        }
        errors.addAll(this.targetPanel.getErrors());
        if (delimiterCombo.getSelectionIndex() == delimiterCombo.indexOf("Other")
                && otherDelimiterText.getText().isEmpty()) {
            errors.add("Unspecified CSV delimiter");
        }
        if (textQualifierText.getText().isEmpty()) {
            errors.add("Unspecified text qualifier");
        }
        return errors;
    }

    /**
     * Brings this tab to the front before asking so the user sees which import is affected.
     */
    public boolean confirmClose() {
        if (this.unsavedChanges) {
            SwtHelper.selectTabOf(this);
            UnsavedChangesDialog unsavedChangesDialog = new UnsavedChangesDialog(this.getShell(),
                    this.taskSelector);
            int res = unsavedChangesDialog.open();
            if (res == Window.OK) {
                return true;
            }
            // Any dialog result other than Window.OK closes the tab only if unsavedChanges has been
            // cleared by then; the onSaved callback clears it when the task is saved from the
            // dialog.
            return !unsavedChanges;
        }
        return true;
    }

    @Override
    public boolean canClose(boolean value) {
        return confirmClose();
    }

    /**
     * Gathers base tab state, dirty flag, widget values, target panel, source, options and
     * connection info; the restore constructor reads back the keys written here.
     */
    public final ImportTabState createState() {
        ImportTabState state = new ImportTabState();
        saveTabState(state);
        saveUnsavedFlag(state);
        saveFields(state);
        saveTarget(state);
        saveSource(state);
        saveViewState(state);
        state.putTargetPanel(targetPanel);
        // The task name is written only when set; the restore constructor reads it back as
        // "taskName".
        if (this.taskSelector.getTaskName() != null) {
            state.put("taskName", this.taskSelector.getTaskName());
        }
        return state;
    }

    private void saveUnsavedFlag(ImportTabState state) {
        state.put("unsavedChanges", this.unsavedChanges);
    }

    private void saveFields(ImportTabState state) {
        state.put("otherDelimiter", this.otherDelimiterText.getText());
        state.put("textQualifier", this.textQualifierText.getText());
        state.put("skipFirstNLines", this.skipLinesSpinner.getSelection());
        state.put("csvFilePath", this.filePathField.getPath());
        // Both radio states are saved; restoreFields prefers the clipboard when both are true.
        state.put("isUseClipboard", this.clipboardRadio.getSelection());
        state.put("isUseFile", this.fileRadio.getSelection());
    }

    private void saveTarget(ImportTabState state) {
        state.putTargetPanel(this.targetPanel);
    }

    private void saveSource(ImportTabState state) {
        if (this.importSource != null) {
            // The source is stored as a map that DataSource.fromMap turns back into a source.
            state.put("source", this.importSource.toMap());
        }
        if (this.insertionMode != null) {
            // Stored by enum name so InsertionMode.valueOf can restore it.
            state.put("insertionMode", this.insertionMode.name());
        }
        if (this.csvOptions != null) {
            state.put("csvOptions", this.csvOptions.toMap());
        }
    }

    private void restoreUnsavedFlag(ImportTabState state) {
        // Unboxes the saved Boolean written by saveUnsavedFlag.
        this.unsavedChanges = (Boolean) state.get("unsavedChanges");
    }

    private void restoreFields(ImportTabState state) {
        this.otherDelimiterText.setText((String) state.get("otherDelimiter"));
        this.textQualifierText.setText((String) state.get("textQualifier"));
        // Unboxes the saved Integer; the spinner clamps it to its range.
        this.skipLinesSpinner.setSelection((Integer) state.get("skipFirstNLines"));
        // Copies the header checkbox state into csvOptions.noHeader.
        syncHeaderOption();
        String filePath = (String) state.get("csvFilePath");
        if (filePath != null) {
            this.filePathField.setPath(filePath);
        }
        // The clipboard wins when its flag is set; otherwise the file is reopened without dropping
        // saved target names, and with neither flag no source is selected.
        boolean isUseClipboard = (Boolean) state.get("isUseClipboard");
        if (isUseClipboard) {
            selectClipboardSource();
        } else {
            boolean isUseFile = (Boolean) state.get("isUseFile");
            if (isUseFile) {
                selectFileSource(false);
            }
        }
    }

    private void restoreSource(ImportTabState state) {
        Map sourceMap = (Map) state.get("source");
        if (sourceMap != null) {
            // The restored source becomes importSource before any widget is touched, so later
            // selections see it.
            importSource = DataSource.fromMap(sourceMap);
        }
        String imMode = (String) state.get("insertionMode");
        if (imMode != null) {
            insertionMode = InsertionMode.valueOf(imMode);
        }
        Map csvOpts = (Map) state.get("csvOptions");
        if (csvOpts != null) {
            // The options object is replaced entirely, so the listeners fired afterwards write
            // into the restored one.
            csvOptions = CsvOptions.fromMap(csvOpts);
        }
    }

    @Override
    public State getState() {
        return createState();
    }

    private void postCreate() {
        // Runs the base tab's initialization after construction.
        initialize();
    }

    private void bindConnection(MongoConnection connection) {
        // Binds the base tab to the given connection.
        setConnection(connection);
    }

    private void beginRestore() {
        // Restores the base tab's own state before the CSV fields.
        restoreBaseState();
    }

    private void runAfterRestore(Runnable action) {
        // The action runs once the base tab reports it is ready.
        runWhenReady(action);
    }

    private void notifyStateChanged() {
        // Notifies state listeners through the base tab.
        fireStateChanged();
    }

    private void registerWidget(org.eclipse.swt.widgets.Control control, String key) {
        // Ties a widget to a state key in the base tab.
        bindStateKey(control, key);
    }

    private void saveTabState(State state) {
        // Writes the base tab's own state into the given state.
        writeState(state);
    }

    private void saveViewState(State state) {
        // Adds the connection info held by the base tab to the state.
        addConnectionInfo(state);
    }
}
