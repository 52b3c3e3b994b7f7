/*
 * Builds an SWT editor for one import unit, made of an optional SQL query console, a schema tree,
 * a datasets tree, options for NULL values and errors, and a sample preview. Edits in the trees,
 * dialogs and option viewers change the shared DatasetSpec and then call refresh(). refresh()
 * notifies listeners, redraws both trees, re-evaluates which toolbar buttons are enabled, and
 * restarts a background preview whenever a source connection exists. Metadata comes from the
 * context's schema cache, through getSchemaSource and the MetadataLookupAdapter.
 * runWithFreshMetadata prefetches that metadata and drops its operation if refresh() ran in the
 * meantime.
 */
package t3.eldanex.sqlmigration;

import t3.utils.export.strategy.RowProcessor;

import t3.utils.export.strategy.BadFieldPolicy;

import t3.veltavio.jdbc.TableDescription;

import t3.veltavio.jdbc.SqlConnection;

import t3.veltavio.jdbc.ForeignKeyDefinition;

import t3.utils.validation.DigitOnlyVerifier;

import t3.utils.al.tabs.ComposablePanel;

import com.google.common.collect.Lists;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.license.notice.NoticeBar;
import t3.eldanex.license.notice.NoticeKind;
import app.veltavio.QualifiedName;
import t3.veltavio.schema.Column;
import t3.veltavio.settings.DefaultExportSettings;
import t3.utils.CollectionUtils;
import t3.utils.TextUtils;
import t3.utils.export.sink.RecordCollector;
import t3.utils.transfer.job.CallbackGate;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.dataset.ColumnResolver;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.DatasetDocumentBuilder;
import t3.utils.dataset.DatasetExportTask;
import t3.utils.dataset.DatasetNavigator;
import t3.utils.dataset.DatasetSpec;
import t3.utils.dataset.FieldDescriptor;
import t3.utils.dataset.FieldNames;
import t3.utils.dataset.FieldRef;
import t3.utils.dataset.FullTableDataset;
import t3.utils.dataset.ImportUnit;
import t3.utils.dataset.Node;
import t3.utils.dataset.TableMetadataCache;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.export.preview.PreviewPanel;
import app.utils.gui.Closable;
import app.utils.gui.ContentViewer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swtutil.SashFormPanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.telemetry.ConnectionLogger;

public final class MigrationFromSqlUnitTab extends ComposablePanel implements Closable {

    private static final String __TAB_NAME = "MigrationFromSqlUnitTab";

    /**
     * Owning tab that supplies the source connection, the schema cache and metadata prefetching;
     * all three are read on demand and never stored here.
     */
    final MigrationFromSqlTab context;
    final ImportUnit metadataHost;
    /**
     * Dataset spec taken from the import unit at construction; the trees, dialogs and rename
     * handlers all change this one object in place.
     */
    DatasetSpec config;

    /**
     * Export settings that the two option viewers write into; startPreview passes them to every
     * preview run.
     */
    private final DefaultExportSettings options;

    DatasetTree datasetsView;
    SchemaTreeView schemaView;
    ToolItem refreshItem;
    NoticeBar resultsPanel;
    private ToolItem cleanUpItem;

    /**
     * Gate of the most recent preview run; startPreview disables the previous gate before it
     * stores the new one.
     */
    private CallbackGate currentMigration;

    Button limitArraysCheckbox;
    Text arrayLimitText;
    final PreviewPanel previewPanel;
    /**
     * Time of the last refresh(); runWithFreshMetadata compares it with its own start time to
     * detect edits made while metadata was loading.
     */
    private volatile Instant lastChangeTime;

    /**
     * Pairs of (tool item, list of EditOperation); updateToolbarState enables an item when any of
     * its operations is a key in the schema view's field map.
     */
    private final Set actionBindings = new HashSet();
    /**
     * Runnables run at the start of every refresh(), before the disposal check, so they run even
     * after this widget is disposed.
     */
    private List refreshListeners = new ArrayList();
    /**
     * Extra datasets by name, which findMatchingEntry consults next to the config's own; a config
     * dataset with the same name replaces the extra one there.
     */
    final Map extraCollections = new HashMap();
    /**
     * Built with this tab rather than with a cache, so the adapter reads getSchemaSource() on each
     * lookup.
     */
    final ColumnResolver metadataAccess = new MetadataLookupAdapter(this);

    MigrationFromSqlUnitTab(Composite parent, ImportUnit metadataHost, MigrationFromSqlTab context) {
        super(parent, SWT.NONE);
        this.context = context;
        this.metadataHost = metadataHost;
        this.config = metadataHost.getImportConfiguration();
        this.options = metadataHost.getRowToDocumentOptions();

        this.setLayout(LayoutBuilder.create().margins(3, 3, 5, 0).spacing(0, 5).build());

        final SashForm splitter = new SashFormPanel(this, SWT.HORIZONTAL);
        splitter.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        splitter.setLayout(LayoutBuilder.create().build());
        splitter.setSashWidth(7);
        SashFormPanel middleSplitter = new SashFormPanel(splitter, SWT.VERTICAL);
        middleSplitter.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        middleSplitter.setLayout(LayoutBuilder.create().build());

        // A custom-query root gets three stacked panes weighted 33/34/33 with the query on top;
        // any other root gets schema and datasets weighted 70/30. SWT rejects a weights array
        // whose length differs from the number of children, so each branch's array matches the
        // panels it builds.
        if (config.getRootDataset() instanceof CustomQueryDataset) {
            buildQueryPanel(middleSplitter);
            buildSchemaPanel(middleSplitter);
            buildDatasetsPanel(middleSplitter);
            middleSplitter.setWeights(new int[]{33, 34, 33});
        } else {
            buildSchemaPanel(middleSplitter);
            buildDatasetsPanel(middleSplitter);
            middleSplitter.setWeights(new int[]{70, 30});
        }

        // Right Panel
        Composite rightPanel = new Composite(splitter, SWT.NONE);
        rightPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        rightPanel.setLayout(LayoutBuilder.create().build());

        final Composite optionsPanel = new Composite(rightPanel, SWT.NONE);
        optionsPanel.setLayout(LayoutBuilder.create().spacing(0, 0).columns(3).build());
        optionsPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        Label label1 = new Label(optionsPanel, SWT.NONE);
        label1.setText("SQL NULL values: ");

        // Changing the NULL strategy stores it in the shared options and calls refresh(), which
        // reruns the preview with the new setting.
        ContentViewer<RowProcessor> viewer = ContentViewer.create(optionsPanel, RowProcessor.class,
                options.getRowProcessor(), RowProcessor::getUserFriendlyDescription);
        viewer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        viewer.addValueListener(rowProcessor -> {
            options.setNullSqlFieldStrategy(rowProcessor);
            refresh();
        });

        SwtHelper.createToolBar(optionsPanel, "How to handle SQL NULL values");

        Label label2 = new Label(optionsPanel, SWT.NONE);
        label2.setText("On error: ");
        // Same pattern for the bad-field policy: store it in options, then refresh.
        ContentViewer<BadFieldPolicy> errorViewer = ContentViewer.create(optionsPanel, BadFieldPolicy.class,
                options.getBadFieldHandler(), BadFieldPolicy::getUserFriendlyDescription);
        errorViewer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        errorViewer.addValueListener(value -> {
            options.setBadFieldStrategy(value);
            refresh();
        });

        SwtHelper.createToolBar(optionsPanel, "How to handle errors on data import");

        //previewPanel
        SwtHelper.addFillLabel(rightPanel);
        // The callback builds the array-limit controls. limitArraysCheckbox and arrayLimitText are
        // only assigned inside it, and startPreview reads both, so the preview must exist before
        // any migration starts.
        previewPanel = new PreviewPanel(rightPanel, SWT.NONE, true, preview -> {
            final Composite bottomPanel = new Composite(preview, SWT.NONE);
            bottomPanel.setLayoutData(LayoutDataBuilder.create().build());
            bottomPanel.setLayout(LayoutBuilder.create().columns(2).build());

            String tooltipText = "If enabled, all arrays in the preview will be limited to this length. " +
                    "Use this if your intended result has very large array which would otherwise slow down the preview";

            limitArraysCheckbox = new Button(bottomPanel, SWT.CHECK);
            limitArraysCheckbox.setLayoutData(LayoutDataBuilder.simple().build());
            limitArraysCheckbox.setText("Limit length of arrays in preview");
            limitArraysCheckbox.setToolTipText(tooltipText);
            limitArraysCheckbox.setSelection(true);

            limitArraysCheckbox.addSelectionListener(new CheckboxEnableListener(this));

            arrayLimitText = new Text(bottomPanel, SWT.SINGLE | SWT.CENTER | SWT.BORDER);
            // DigitOnlyVerifier keeps this text numeric, but it can still be emptied. An empty
            // value makes Integer.parseInt in startPreview throw while the checkbox is selected.
            arrayLimitText.setText("5");
            arrayLimitText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                    .sizeHint(30, SWT.DEFAULT).build());
            arrayLimitText.setToolTipText(tooltipText);

            arrayLimitText.addKeyListener(new EnterKeyListener(this));

            arrayLimitText.addVerifyListener(new DigitOnlyVerifier());
        });
        previewPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // Initialised only after the trees, the toolbar items and the preview exist. startPreview
        // dereferences the connection, so the first preview starts only when one is present.
        schemaView.initialize();
        updateToolbarState();
        if (getSourceConnection() != null) {
            startPreview();
        }
    }

    /**
     * The refresh button starts disabled and is enabled only by showResultsOutOfDate, after the
     * query text changes. Both buttons' behaviour lives in their listener classes, which receive
     * the console.
     */
    private void buildQueryPanel(SashFormPanel middleSplitter) {
        final Composite queryPanel = new Composite(middleSplitter, SWT.NONE);
        queryPanel.setLayoutData(LayoutDataBuilder.create().build());
        queryPanel.setLayout(LayoutBuilder.create().margins(0, 0, 0, 5).spacing(SWT.DEFAULT, 0).build());

        final Composite queryToolbarPanel = new Composite(queryPanel, SWT.NONE);
        queryToolbarPanel.setLayoutData(LayoutDataBuilder.create().build());
        queryToolbarPanel.setLayout(LayoutBuilder.create().columns(3).build());

        Label label = new Label(queryToolbarPanel, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        label.setText("SQL Query");

        ToolBar toolbar = new ToolBar(queryToolbarPanel, SWT.LEFT);
        toolbar.setLayoutData(LayoutDataBuilder.create().build());

        refreshItem = new ToolItem(toolbar, SWT.PUSH);
        refreshItem.setImage(IconRegistry.getIcon(IconKey.Refresh));
        refreshItem.setToolTipText("Apply query and refresh preview");
        refreshItem.setEnabled(false);

        final ToolItem createSchemaItem = new ToolItem(toolbar, SWT.PUSH);
        createSchemaItem.setToolTipText("Create default mapping for query");
        createSchemaItem.setImage(IconRegistry.getIcon(IconKey.Document));
        createSchemaItem.setEnabled(true);

        resultsPanel = new NoticeBar(queryPanel, SWT.BORDER, true);
        resultsPanel.setVisible(false);

        final ConsoleModel consoleModel = new ConsoleModel(queryPanel, SWT.BORDER, ScriptLanguage.SQL, 2);
        consoleModel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // buildQueryPanel is called only when the root dataset is a CustomQueryDataset, so this
        // cast holds.
        consoleModel.setText(((CustomQueryDataset) config.getRootDataset()).getQuery());

        consoleModel.addEditorModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Text that is whitespace only disables both buttons and removes the out-of-date
                // notice. Any other text marks the preview as stale until the user applies the
                // query or creates a mapping.
                if (consoleModel.getText().trim().isEmpty()) {
                    resultsPanel.removeByKind(NoticeKind.RESULTS_OUT_OF_DATE);
                    resultsPanel.setVisible(false);
                    refreshItem.setEnabled(false);
                    createSchemaItem.setEnabled(false);
                } else {
                    createSchemaItem.setEnabled(true);
                    showResultsOutOfDate();
                }
            }
        });

        refreshItem.addSelectionListener(new ApplyQueryListener(this, consoleModel));

        // 'create default mapping' listener
        createSchemaItem.addSelectionListener(new CreateDefaultMappingListener(this, consoleModel));
    }

    /**
     * Enables refresh and shows a dismissible RESULTS_OUT_OF_DATE warning. The empty-text branch
     * removes that same kind of notice again.
     */
    private void showResultsOutOfDate() {
        refreshItem.setEnabled(true);
        resultsPanel.showDismissibleWarning(NoticeKind.RESULTS_OUT_OF_DATE, "Click refresh to execute the new query and update the preview, or create new default mapping if the schema was affected. Destructive statements may lead to data loss.");
        resultsPanel.setVisible(true);
    }

    private void buildSchemaPanel(SashFormPanel middleSplitter) {
        final Composite schemaPanel = new Composite(middleSplitter, SWT.NONE);
        schemaPanel.setLayoutData(LayoutDataBuilder.create().build());
        schemaPanel.setLayout(LayoutBuilder.create().build());
        buildSchemaToolbarPanel(schemaPanel);
        buildSchemaView(schemaPanel);
    }

    private void buildDatasetsPanel(SashFormPanel middleSplitter) {
        final Composite fieldsPanel = new Composite(middleSplitter, SWT.NONE);
        fieldsPanel.setLayoutData(LayoutDataBuilder.create().build());
        fieldsPanel.setLayout(LayoutBuilder.create().build());

        Label labelFields = new Label(fieldsPanel, SWT.NONE);
        labelFields.setLayoutData(LayoutDataBuilder.create().offset(0, 5).align(SWT.BEGINNING, SWT.CENTER).build());
        labelFields.setText("Datasets view");
        buildDatasetsView(fieldsPanel);
    }

    /**
     * The datasets tree shares config with the schema view. Its edit, clean-up and rename
     * callbacks all change config and end in refresh().
     */
    private void buildDatasetsView(final Composite fieldsPanel) {
        datasetsView = new DatasetTree(fieldsPanel, SWT.NONE);
        datasetsView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        datasetsView.setMapping(config);
        datasetsView.setOnEdit((key, node) -> {
            Dataset dataset = node.getDataset();
            // Only whole-table datasets can be edited. Other kinds only log an error and leave
            // config unchanged.
            if (dataset instanceof FullTableDataset) {

                // Edit dataset view
                runWithFreshMetadata(() -> {
                    // Runs after the metadata prefetch. If refresh() ran while the prefetch was
                    // loading, this dialog never opens.
                    List collections = listDatasets(key);

                    // Collectors.toMap throws IllegalStateException if two listed datasets share a
                    // name, so the listed names must be unique.
                    Map datasetsByName = (Map) collections.stream()
                            .collect(Collectors.toMap(Dataset::getName, ds -> ds));

                    DatasetDialog dialog = new DatasetDialog(getShell(),
                            new MappingConfig(
                                    collections,
                                    collectTableRefs(collections),
                                    collectForeignKeys(collections),
                                    metadataAccess,
                                    this::askNewDataset,
                                    (Dataset) datasetsByName.get(node.getDatasetName()),
                                    ((FullTableDataset) dataset).getTableRef(),
                                    node.getValues(),
                                    new ArrayList()
                            )
                    );
                    dialog.setTitle("Edit dataset properties");
                    if (dialog.open() == Window.OK) {
                        Dataset existingDataset = node.getDataset();
                        QualifiedName refName = dialog.getQuery();
                        // The replacement dataset keeps the existing dataset's name; only the
                        // catalog, schema and table change to the dialog's choice.
                        node.replaceDataset(
                                new FullTableDataset(existingDataset.getName(), refName.getCatalog(), refName.getSchema(), refName.getTable())
                        );
                        node.setDatasetName(dialog.getConfig().getName());
                        node.setValues(dialog.getValues());
                        refresh();
                    }
                });
            } else {
                Logger.error("This action is not implemented for this dataset type");
            }
        });
        datasetsView.setOnCleanUp(() -> removeUnusedDatasets());
        datasetsView.setOnSelect((oldName, newName) -> {
            // The new name is trimmed first, so " orders " against an old name of "orders" counts
            // as unchanged and does nothing.
            newName = newName.trim();
            if (newName.equals(oldName)) {
                //No changes
                return;
            }
            if (StringUtils.isBlank(newName)) {
                MessageDialogs.showWarning(getShell(), "Empty name", "Please choose a non-blank name");
                return;
            }

            // Duplicates are checked against every dataset in config, case-sensitively, since
            // Set.contains uses String.equals.
            Set existing = (Set) config.getAllDatasets().stream().map(Dataset::getName).collect(Collectors.toSet());
            if (existing.contains(newName)) {
                MessageDialogs.showWarning(getShell(), "Duplicate dataset name",
                        String.format("This configuration already contains a dataset named '%s'", newName));
                return;
            }
            config.renameDataset(oldName, newName);
            refresh();
        });
    }

    /**
     * Each button is bound to one or more EditOperation values; the actual edits run in
     * ShortcutListener, and updateToolbarState decides which buttons are enabled.
     */
    private void buildSchemaToolbarPanel(final Composite schemaPanel) {
        final Composite schemaToolbarPanel = new Composite(schemaPanel, SWT.NONE);
        schemaToolbarPanel.setLayoutData(LayoutDataBuilder.create().build());
        schemaToolbarPanel.setLayout(LayoutBuilder.create().columns(2).build());

        Label labelSchema = new Label(schemaToolbarPanel, SWT.NONE);
        labelSchema.setLayoutData(LayoutDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        labelSchema.setText("Schema view");

        ToolBar toolbar = new ToolBar(schemaToolbarPanel, SWT.LEFT);
        toolbar.setLayoutData(LayoutDataBuilder.create().build());

        ToolItem addOneToOneItem = new ToolItem(toolbar, SWT.PUSH);
        addOneToOneItem.setImage(IconRegistry.getIcon(IconKey.OneToOneAdd));
        addOneToOneItem.setToolTipText("Add dataset based on a one-to-one relationship. Optionally add all of its columns as fields too.");
        bindAction(addOneToOneItem, EditOperation.ADD_ONE_TO_ONE);

        //separator
        SwtHelper.createSpacerItem(toolbar, 16);

        ToolItem addFieldItem = new ToolItem(toolbar, SWT.PUSH);
        addFieldItem.setImage(IconRegistry.getIcon(IconKey.ColumnAdd));
        addFieldItem.setToolTipText("Add field");

        // One button covers two operations, for example adding a field to an object or setting a
        // value as array content; it is enabled when either one is available.
        bindActions(addFieldItem, Lists.newArrayList(EditOperation.ADD_FINAL_FIELD, EditOperation.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY));

        ToolItem addArrayItem = new ToolItem(toolbar, SWT.PUSH);
        addArrayItem.setImage(IconRegistry.getIcon(IconKey.ArrayAdd));
        addArrayItem.setToolTipText("Add array");

        bindActions(addArrayItem, Lists.newArrayList(EditOperation.ADD_ARRAY_FIELD, EditOperation.SET_ARRAY_AS_CONTENT_OF_ARRAY));

        ToolItem addObjectItem = new ToolItem(toolbar, SWT.PUSH);
        addObjectItem.setImage(IconRegistry.getIcon(IconKey.ObjectAdd));
        addObjectItem.setToolTipText("Add object");

        bindActions(addObjectItem, Lists.newArrayList(EditOperation.ADD_OBJECT_FIELD, EditOperation.SET_OBJECT_AS_CONTENT_OF_ARRAY));

        //separator
        SwtHelper.createSpacerItem(toolbar, 16);

        final ToolItem editItem = new ToolItem(toolbar, SWT.PUSH);
        editItem.setImage(IconRegistry.getIcon(IconKey.Edit));
        editItem.setToolTipText("Edit / rename");

        bindActions(editItem, Lists.newArrayList(EditOperation.EDIT, EditOperation.RENAME));

        final ToolItem clearArrayItem = new ToolItem(toolbar, SWT.PUSH);
        clearArrayItem.setImage(IconRegistry.getIcon(IconKey.ArrayRemove));
        clearArrayItem.setToolTipText("Clear array content");

        bindAction(clearArrayItem, EditOperation.CLEAR_ARRAY);

        final ToolItem removeFieldItem = new ToolItem(toolbar, SWT.PUSH);
        removeFieldItem.setImage(IconRegistry.getIcon(IconKey.Delete));
        removeFieldItem.setToolTipText("Remove selected");

        bindActions(removeFieldItem, Lists.newArrayList(EditOperation.REMOVE_MULTIPLE_FIELDS, EditOperation.REMOVE_ONE_FIELD));

        //separator
        SwtHelper.createSpacerItem(toolbar, 16);

        ToolItem moveFieldUpItem = new ToolItem(toolbar, SWT.PUSH);
        moveFieldUpItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
        moveFieldUpItem.setToolTipText("Move selected field up");

        bindAction(moveFieldUpItem, EditOperation.MOVE_FIELD_UP);

        ToolItem moveFieldDownItem = new ToolItem(toolbar, SWT.PUSH);
        moveFieldDownItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
        moveFieldDownItem.setToolTipText("Move selected field down");

        bindAction(moveFieldDownItem, EditOperation.MOVE_FIELD_DOWN);

        SwtHelper.createSpacerItem(toolbar, 16);

        cleanUpItem = new ToolItem(toolbar, SWT.PUSH);
        cleanUpItem.setImage(IconRegistry.getIcon(IconKey.Broom));
        cleanUpItem.setToolTipText("Clean up unused datasets");
        // The clean-up button is not part of actionBindings; updateToolbarState enables it from
        // config.hasUnusedDatasets() instead.
        cleanUpItem.addSelectionListener(new CleanUpDatasetsListener(this));
    }

    private void buildSchemaView(final Composite schemaPanel) {
        schemaView = new SchemaTreeView(schemaPanel, SWT.NONE);
        schemaView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        schemaView.setConfig(config);
        // setOnRefresh keeps a single callback (see below); change listeners and refresh listeners
        // are added alongside it.
        schemaView.addChangeListener(new SchemaChangeListener(this));
        // setOnRefresh keeps a single callback, run on each selection change
        schemaView.setOnRefresh(() -> {
            updateToolbarState();
            // Keeps the datasets tree's selection on the node selected in the schema tree.
            datasetsView.setSelectedNode(schemaView.getSelectedNode());
        });

        // Field renames are checked in order: an unchanged name, then an invalid name, then a name
        // already taken. The first check that matches stops the rename, and only a name passing
        // all three is applied, together with the references to the old name.
        schemaView.addRefreshListener((field, oldName, newName) -> {
            if (newName.equals(oldName)) {
                return;
            }
            if (!FieldNames.isValidName(newName)) {
                showInvalidFieldNameError(newName);
                return;
            }
            if (field.isNameTaken(newName)) {
                showDuplicateFieldError(newName);
                return;
            }
            field.rename(oldName, newName, field.referencesTo(oldName));
            refresh();
        });
    }

    final void showDuplicateFieldError(String newName) {
        MessageDialogs.showError(getShell(), "Duplicate field name",
                String.format("This object already contains a field named '%s'", newName));
    }

    final void showUnknownReferenceError(List datasets) {
        MessageDialogs.showError(getShell(), "Unknown Reference",
                String.format("The dataset" + (datasets.size() > 1 ? "s" : "") + " '%s' cannot be referenced in the target context",
                        String.join(",", datasets)));
    }

    final void showInvalidFieldNameError(String newName) {
        MessageDialogs.showError(getShell(), "Invalid field name",
                String.format("'%s' is not a valid key for MongoDB", newName));
    }

    final void showUnreadableColumnsError() {
        MessageDialogs.showError(getShell(), "Cannot read list of columns",
                "DataDesk cannot determine which columns are available in this context");
    }

    public ImportUnit getMetadataHost() {
        return metadataHost;
    }

    public DatasetSpec getConfig() {
        return config;
    }

    public DefaultExportSettings getOptions() {
        return options;
    }

    /**
     * Can be null when no source is connected; refresh and the constructor test for null before
     * previewing.
     */
    private SqlConnection getSourceConnection() {
        return context.getSqlConnection();
    }

    final TableMetadataCache getSchemaSource() {
        return context.getSchemaCache();
    }

    /**
     * Builds a new builder on every call around the current schema cache, which may itself be
     * null.
     */
    final DatasetDocumentBuilder getDataAccess() {
        return new DatasetDocumentBuilder(getSchemaSource());
    }

    /**
     * Removes the datasets that config reports as unused, then refreshes so the trees and the
     * clean-up button update.
     */
    final void removeUnusedDatasets() {
        this.config.removeUnusedDatasets();
        refresh();
    }

    private void bindAction(ToolItem item, final EditOperation action) {
        bindActions(item, Collections.singletonList(action));
    }

    /**
     * Records the binding for enablement checks and attaches the listener that carries out the
     * first applicable operation.
     */
    private void bindActions(ToolItem item, final List actions) {
        actionBindings.add(new Pair(item, actions));
        item.addSelectionListener(new ShortcutListener(this, actions));
    }

    /**
     * The field map's keys are compared with EditOperation values: an item bound to
     * [ADD_FINAL_FIELD, SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY] is enabled if either is a key. An
     * empty map disables every bound item.
     */
    private void updateToolbarState() {
        Set fields = schemaView.getFieldMap().keySet();
        for (Iterator itr = actionBindings.iterator(); itr.hasNext(); ) {
            Pair action = (Pair) itr.next();
            ToolItem item = (ToolItem) action.getFirst();
            boolean enabled = ((List) action.getSecond()).stream().anyMatch((f) -> fields.contains(f));
            item.setEnabled(enabled);
        }

        // cleanUpItem is assigned while the schema toolbar is built; this check skips it once it
        // has been disposed.
        if (!SwtHelper.isWidgetNullOrDisposed(cleanUpItem)) {
            cleanUpItem.setEnabled(config.hasUnusedDatasets());
        }
    }

    /**
     * Unlike collectColumnRefs, this uses resolveQuery, whose results findMatchingEntry treats as
     * Column objects; it returns an empty list when there is no cache.
     */
    private List findSubItems(Dataset node) {
        if (getSchemaSource() == null) {
            return Collections.emptyList();
        }
        return getSchemaSource().resolveQuery(node);
    }

    /**
     * Maps a tree node to its dataset definition, then to that definition's datasets, and turns
     * each of their columns into a FieldRef. A dataset "orders" with columns id and total gives
     * FieldRef("orders","id") and FieldRef("orders","total").
     */
    final List findItemsFor(Node node) {
        DatasetDefinition key = new DatasetNavigator(config).definitionOf(node);
        return collectItems(key);
    }

    private List collectItems(DatasetDefinition definition) {
        List datasets = listDatasets(definition);
        List refs = new ArrayList();
        for (Iterator itr = datasets.iterator(); itr.hasNext(); ) {
            Dataset dataset = (Dataset) itr.next();
            refs.addAll(collectColumnRefs(dataset));
        }
        return refs;
    }

    private List listDatasets(DatasetDefinition key) {
        return new DatasetNavigator(config).datasetsOf(key);
    }

    /**
     * Returns the datasets themselves, not column references, for the definition that owns the
     * given field.
     */
    final List findItemsForSchema(FieldDescriptor field) {
        DatasetNavigator util = new DatasetNavigator(config);
        return util.datasetsOf(util.definitionOf(field));
    }

    /**
     * The resolver returns column names as Strings; each becomes a FieldRef qualified by the
     * dataset's name.
     */
    private List collectColumnRefs(Dataset dataset) {
        return (List) metadataAccess.resolveByQuery(dataset).stream()
                .map((item) -> new FieldRef(dataset.getName(), (String) item))
                .collect(Collectors.toList());
    }

    /**
     * Finds the dataset named by the ref among the extra and configured datasets, then looks for a
     * column whose name equals the ref's exactly. Returns null if the dataset is unknown, the
     * cache is null, or no column matches.
     */
    final Column findMatchingEntry(FieldRef ref) {
        Map datasets = new HashMap();
        datasets.putAll(extraCollections);
        config.getAllDatasets().forEach((ds) -> {
            datasets.put(ds.getName(), ds);
        });
        Dataset node = (Dataset) datasets.get(ref.getDatasetName());
        if (node == null) {
            return null;
        }
        List entries = findSubItems(node);
        for (Iterator itr = entries.iterator(); itr.hasNext(); ) {
            Column entry = (Column) itr.next();
            if (entry.getName().equals(ref.getColumn())) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean canClose(boolean allowDialogs) {
        // Closing is never blocked, whatever allowDialogs says.
        return true;
    }

    /**
     * The table name becomes the dataset name, made unique against every dataset name already in
     * config, so adding a second dataset for the same table does not repeat an existing name.
     */
    final FullTableDataset createDatasetFrom(QualifiedName key) {
        Set common = new HashSet();
        for (Iterator itr = config.getAllDatasets().iterator(); itr.hasNext(); ) {
            Dataset ds = (Dataset) itr.next();
            common.add(ds.getName());
        }
        String name = key.getTable();
        name = TextUtils.makeUnique(name, common);
        return new FullTableDataset(name, key.getCatalog(), key.getSchema(), key.getTable());
    }

    /**
     * Only whole-table datasets contribute foreign keys. The result is de-duplicated, and with no
     * schema cache it is empty.
     */
    final List collectForeignKeys(List datasets) {
        if (getSchemaSource() == null) {
            return Collections.emptyList();
        }
        List foreignKeys = new ArrayList();
        for (Iterator itr = datasets.iterator(); itr.hasNext(); ) {
            Dataset ds = (Dataset) itr.next();
            if ((ds instanceof FullTableDataset)) {
                FullTableDataset flat = (FullTableDataset) ds;
                foreignKeys.addAll(getSchemaSource().getForeignKeys(flat.getTableRef()));

            }
        }
        return CollectionUtils.distinctElements(foreignKeys);
    }

    /**
     * For each table, adds both ends of each of its foreign keys in normalized form and then
     * removes duplicates. For example, orders with a key to customers contributes orders and
     * customers.
     */
    private List collectReferencedNames(List datasetQualifiedNames) {
        List names = new ArrayList();
        if (getSchemaSource() == null) {
            return names;
        }
        for (Iterator itr = datasetQualifiedNames.iterator(); itr.hasNext(); ) {
            QualifiedName oldName = (QualifiedName) itr.next();
            List nodes = getSchemaSource().getForeignKeys(oldName);
            for (Iterator refItr = nodes.iterator(); refItr.hasNext(); ) {
                ForeignKeyDefinition ref = (ForeignKeyDefinition) refItr.next();
                names.add(ref.getForeignTable().normalize());
                names.add(ref.getPrimaryTable().normalize());
            }
        }
        return CollectionUtils.distinctElements(names);
    }

    void refresh() {
        // Stamped before anything else, so any runWithFreshMetadata whose prefetch started earlier
        // drops its operation.
        lastChangeTime = Instant.now();
        for (final Iterator itr = refreshListeners.iterator(); itr.hasNext(); ) {
            Runnable listener = (Runnable) itr.next();
            listener.run();
        }
        // Listeners have already run at this point. Only the widget updates and the preview depend
        // on the tab not being disposed.
        if (SwtHelper.isWidgetNullOrDisposed(this)) {
            return;
        }
        datasetsView.refreshTree();
        schemaView.refreshTree();
        updateToolbarState();
        // A preview needs a source connection; without one, any earlier preview output is cleared.
        if (getSourceConnection() != null) {
            startPreview();
        } else {
            previewPanel.clear();
        }

    }

    /**
     * Combines the whole-table references already in config with the tables linked through foreign
     * keys to the new datasets. A new dataset's own table is included only if it is an end of one
     * of those keys. Duplicates are then removed.
     */
    final List collectTableRefs(List newDatasets) {
        List flatNames = new ArrayList();

        // Add table references of datasets from the active spec
        for (Iterator itr = config.getAllDatasets().iterator(); itr.hasNext(); ) {
            Dataset ds = (Dataset) itr.next();
            if (ds instanceof FullTableDataset) {
                flatNames.add(((FullTableDataset) ds).getTableRef());
            }
        }

        List newDatasetNames = new ArrayList();
        for (Iterator itr = newDatasets.iterator(); itr.hasNext(); ) {
            Dataset ds = (Dataset) itr.next();
            if (ds instanceof FullTableDataset) {
                newDatasetNames.add(((FullTableDataset) ds).getTableRef());
            }
        }

        flatNames.addAll(collectReferencedNames(newDatasetNames));
        return CollectionUtils.distinctElements(flatNames);
    }

    /**
     * Builds a preview of 10 sample records with the shared config and options, collects them, and
     * hands them to MappingLoadCallback through a new gate. The transfer runs on a new thread,
     * while the UI shows the preview as busy.
     */
    private void startPreview() {

        int SAMPLE_SIZE = 10;

        // Get user-requested array limit for SQL - if the checkbox is not selected, use -1
        int arrayLimit = limitArraysCheckbox.getSelection() ? Integer.parseInt(arrayLimitText.getText()) : -1;

        DatasetExportTask importer = new DatasetExportTask(
                getSourceConnection(), config, options, SAMPLE_SIZE, arrayLimit);
        final RecordCollector sampleCollector = new RecordCollector();
        TransferRunner importTask = new TransferRunner(importer, sampleCollector);

        final CallbackGate handler = new CallbackGate(new MappingLoadCallback(this, sampleCollector));
        importTask.setCallbacks(handler);
        // The previous run's gate is disabled before the new gate becomes current.
        if (currentMigration != null) {
            currentMigration.disable();
        }
        currentMigration = handler;

        previewPanel.setBusy(true);

        // getSourceConnection() must not be null here. Both callers check it before calling
        // startPreview.
        ConnectionLogger.INSTANCE.logExecutedMigrationFromSql(getSourceConnection().getConfig().getFormat());

        new Thread(importTask).start();
    }

    /**
     * Opens the table picker with an empty title.
     */
    final QualifiedName askNewDataset() {
        return askForDataset("");
    }

    /**
     * Returns null when no connection exists, when the dialog is cancelled, or when no table is
     * selected. Otherwise it returns the chosen table as a normalized catalog/schema/table name.
     */
    private QualifiedName askForDataset(String title) {
        if (getSourceConnection() == null) {
            return null;
        }
        ObjectPickerDialog dialog = new ObjectPickerDialog(getShell(), getSourceConnection());
        dialog.setTitle(title);
        if (dialog.open() != Window.OK) {
            return null;
        }
        TableDescription table = dialog.getSelectedTable();
        if (table == null) {
            return null;
        }
        return new QualifiedName(table.getCatalog(), table.getSchema(), table.getName()).normalize();
    }

    /**
     * Prefetches metadata for config and runs op in the completion callback. If prefetch starts at
     * t0 and refresh() stamps t1 after t0, op is skipped with a warning. It is also skipped once
     * the tab is disposed.
     */
    final void runWithFreshMetadata(Runnable op) {
        Instant startTime = Instant.now();
        context.prefetchMetadata(config, () -> {

            // Check and cancel if the user changed config while tables were being loaded
            if (lastChangeTime != null && lastChangeTime.isAfter(startTime)) {
                Logger.warn("Configuration changed while fetching metadata; aborting.");
                return;
            }
            if (SwtHelper.isWidgetNullOrDisposed(this)) {
                return;
            }
            op.run();
        });
    }

    /**
     * Listeners are kept in order and run at the start of every refresh(); there is no way to
     * remove one.
     */
    public void addRefreshListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    /**
     * Builds a new state object from this tab on each call.
     */
    @Override
    public final State getState() {
        return new SqlUnitTabType(this);
    }
}
