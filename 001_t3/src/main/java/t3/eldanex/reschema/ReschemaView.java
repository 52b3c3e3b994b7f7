/*
 * Builds an SWT editor that shows a scanned MongoDB source schema beside editable target
 * collection schemas, with log and per-target sample tabs underneath. A scan through SchemaScanner
 * replaces sourceDocument and the per-path type breakdown. A SampleManager session then loads
 * samples and replays each target's transformations, so every TargetPage shows transformed
 * samples. Edits on the target tree change targetsByCollection, then refreshTarget resets and
 * replays that target, pushes a copied snapshot into UndoHistory and calls onChanged. Undo and
 * redo restore a snapshot through targetsListener, which rebuilds pages and replays all
 * transformations, while toolbar state follows the selection through updateSourceButtons and
 * updateTargetButtons.
 */
package t3.eldanex.reschema;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.BasicBSONObject;
import org.bson.BsonArray;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.fieldedit.AddFieldDialog;
import t3.eldanex.fieldedit.ChangeFieldTypeDialog;
import t3.eldanex.fieldedit.ChangeSourceFieldDialog;
import t3.eldanex.fieldedit.ScanWizard;
import t3.eldanex.app.reschema.dialogs.SelectCollectionDialog;
import t3.eldanex.app.reschema.dialogs.extract.ExtractCollectionWizard;
import t3.eldanex.foreignkey.wizard.AddTargetWizard;
import t3.eldanex.merge.wizard.ChangeMergeWizard;
import t3.eldanex.merge.wizard.LookupSpec;
import t3.eldanex.merge.wizard.MergeMode;
import t3.eldanex.merge.wizard.MergeWizard;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.ExtractedNode;
import t3.eldanex.reschema.model.FieldNode;
import t3.eldanex.reschema.model.ForeignKeyNode;
import t3.eldanex.reschema.model.SourceField;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.utils.AppLicense;
import t3.utils.Platform;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import app.utils.docsview.KeyBindingMap;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.nodes.SchemaScanner;
import t3.utils.export.ui.wizard.ExportWizardDialog;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.SpinnerBuilder;
import app.utils.gui.SpinnerType;
import app.utils.gui.TableEditorActivation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.notification.MessageReporter;
import t3.utils.gui.notification.Notification;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.LogTabContainer;
import t3.utils.swt.SplitPane;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.WidgetFactory;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.SourceItem;

/**
 * Composite that owns both trees, the toolbars, the scan panels and the log tabs; the listener
 * classes receive this view and call its package-private final methods.
 */
@SuppressWarnings({ "unchecked", "rawtypes"})
public class ReschemaView extends Composite {

    private SplitPane splitPane;
    private Composite sourcePanel;
    // Holds the Log tab, the DEBUG tab in debug builds, and one TargetPage per target collection.
    TabContainer logTabs;
    private Supplier<Integer> unitIdSupplier;

    // Created in connectAndLoad and replaced after every successful scan; target registration,
    // transformation replay and sample export all go through it, and it is stopped when the view
    // is disposed.
    SampleManager scanSession;
    // Project holding source, scan settings, source schema, type breakdown, target schemas and
    // transformations; the view keeps it in step with its own fields.
    Project model;


    private MongoConnection connection;
    Runnable onChanged;
    private Consumer<ReschemaView> onScanFinished;
    // Filled by merge operations: maps each lookup's as-field to a "fromCollection ->
    // foreignField" description.
    Map<String, String> sourceChanges = new HashMap<>();
    private ToolItem addTargetItem;
    TreeViewer sourceTree;
    TreeViewer targetTree;
    // While true, updateSourceButtons turns all three source toolbar items off.
    public boolean editingName = false;
    // Latest scanned source schema; replaced on each successful scan and set to null when a scan
    // fails.
    RootDocument sourceDocument;

    // Paths of source fields added by hand, checked by updateSourceButtons.
    Set<String> manualFieldNames = new HashSet<>();

    // Live target schemas keyed by collection. targetsListener replaces the whole map on undo and
    // redo, so code should read this field each time rather than keep an older reference.
    Map<CollectionRef, CollectionNode> targetsByCollection;
    // One sample page per target; rebindTargetPages walks it, and targetsListener diffs its keys
    // against targetsByCollection.
    private Map<CollectionRef, TargetPage> targetPages = new LinkedHashMap<>();
    List<FieldNode> draggedFields;
    // Stack of MapHolder snapshots of the targets, pushed by publishTargets and restored through
    // targetsListener.
    UndoHistory undoHistory;

    private ToolItem undoItem;
    private ToolItem redoItem;

    Composite stackComposite;
    // Chooses which of the scanning, stopping and source tree panels is shown in stackComposite.
    StackLayout stackLayout;
    private Composite scanningPanel;
    Composite stoppingPanel;
    private Composite treePanel;

    SchemaScanner schemaScanner = new SchemaScanner();

    private ToolItem changeSourceItem;
    private ToolItem changeTypeItem;
    private ToolItem addFieldItem;
    private ToolItem renameFieldItem;
    private ToolItem deleteFieldItem;
    private ToolItem moveUpItem;
    private ToolItem moveDownItem;
    private ToolItem moveToParentItem;
    private ToolItem embedItem;

    private ConsoleModel logText;

    private ConsoleModel debugText;

    // Every log line since the last scan that did not keep targets; updateLogText redraws the
    // whole list each time.
    private List logLines = new ArrayList<>();

    private Label targetCountLabel;

    private ToolItem relateItem;

    private ToolItem extractItem;

    private ToolItem unwindItem;

    private ToolItem flattenItem;

    private ToolItem addMissingItem;

    private ToolItem renameManualItem;

    private ToolItem deleteManualItem;

    SourcePanel sourceSelector;

    public ReschemaView(Composite parent, Supplier<Integer> unitIdSupplier, Project project, Runnable onChanged, Consumer<ReschemaView> onScanFinished) {
        super(parent, SWT.NONE);
        this.unitIdSupplier = unitIdSupplier;
        model = project;
        this.onChanged = onChanged;
        this.onScanFinished = onScanFinished;

        // Undo and redo both only install a stored snapshot, so each gets its own instance of the
        // same restoring listener; updateUndoRedo refreshes the toolbar after history changes.
        undoHistory = new UndoHistory(targetsListener(),targetsListener(), this::updateUndoRedo, 10);
        // initLayout creates targetTree, which bindKeys attaches its listener to, so the order
        // cannot be swapped.
        initLayout();
        bindKeys();

        // Both must be set before connectAndLoad, whose refreshTargets reads targetsByCollection.
        sourceDocument = project.getSourceSchema();
        targetsByCollection = project.getSchemas();

        connectAndLoad();
        // the sample session's thread ends with the view
        addDisposeListener(e -> {
            if (scanSession != null) {
                scanSession.stop();
            }
        });
    }



    // MOD1+Z undoes and Shift+MOD1+Z redoes, only while the target tree has focus; both then run
    // onChanged so the owner sees the restored state.
    private void bindKeys() {
        KeyBindingMap keyBindings = new KeyBindingMap();
        keyBindings.bind(SWT.MOD1, 'z').perform(() -> {
          undoHistory.undo();
          onChanged.run();
        });

        keyBindings.bind(SWT.SHIFT | SWT.MOD1, 'z').perform(() -> {
          undoHistory.redo();
          onChanged.run();
        });

        targetTree.getTree().addKeyListener(new ShortcutKeyListener(this, keyBindings));
    }

    private void initLayout() {
        setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0,0).create());
        setLayoutData(LayoutDataBuilder.swtDefaults().create());

        // Vertical split: editing area on top, log tabs below, sized 70 to 30 by setWeights.
        splitPane = new SplitPane(this, SWT.VERTICAL);
        splitPane.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true, true).create());

        sourcePanel = new Composite(splitPane, SWT.NONE);
        sourcePanel.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).margins(0,0).spacing(0, 8).create());
        sourcePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL,SWT.TOP).create());
        createSourceSection(sourcePanel);

        createLogTabs(splitPane);
        splitPane.setWeights(new int[]{70, 30});
        // Switching log tabs triggers RefreshSourceSelectorListener with this view.
        logTabs.addSelectionListener(new RefreshSourceSelectorListener(this));
    }

    protected void createLogTabs(Composite parent) {
        Composite logPanel = new Composite(parent, SWT.NONE);
        logPanel.setLayout(LayoutBuilder.swtDefaults().margins(0,0).create());
        logPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());

        logTabs = new LogTabContainer(logPanel, true);
        logTabs.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());

        logText = new ConsoleModel(logTabs, SWT.NONE, ScriptLanguage.NO_LANGUAGE, 1);

        logTabs.addTab("Log", logText, false);

        // debugText exists only in debug builds; refreshTarget writes to it under the same check.
        if(AppLicense.isDebugVersion()) {
            debugText = new ConsoleModel(logTabs, SWT.NONE, ScriptLanguage.NO_LANGUAGE, 1);
            logTabs.addTab("DEBUG", debugText, false);
        }
    }

    // Rebuilds the target tree from targetsByCollection while keeping the user's expanded nodes:
    // the paths are captured before setInput, which resets the viewer, and restored after refresh.
    // The count label is taken from model.getSchemaKeys(), and the toolbar is re-evaluated for the
    // current selection.
    final void refreshTargets() {
        TreePath[] expandedTreePaths = targetTree.getExpandedTreePaths();
        targetTree.setInput(targetsByCollection.values().toArray(new CollectionNode[0]));
        targetTree.refresh();
        targetTree.setExpandedTreePaths(expandedTreePaths);

        targetCountLabel.setText(model.getSchemaKeys().size() + TextUtils.plural(" target collection", model.getSchemaKeys().size()));
        targetCountLabel.requestLayout();

        updateTargetButtons(targetTree.getStructuredSelection());
    }

    // Restores the saved project without rescanning: source tree from the stored schema, target
    // tree, a new sample session, one page per stored target, replay of every stored
    // transformation, sample export binding and a first undo snapshot.
    private void connectAndLoad() {
        connection = AppWindow.current().getController().getOrOpenConnection(model.getSource().getConnectionId(), false);
        // Without a connection the method ends here, so no sample session is created and the trees
        // stay as initLayout left them.
        if(connection == null) {
            MessageDialogs.showError(getShell(), "Connection Error", "Failed to connect to the selected source.");
            return;
        }

        if(model.getSourceSchema() != null) {
            sourceTree.setInput(model.getSourceSchema().getChildren().toArray(new DocumentField[0]));
            addTargetItem.setEnabled(true);
        }

        refreshTargets();
        updateTargetButtons(targetTree.getStructuredSelection());
        // Session log lines are posted to the display thread before touching logLines; the console
        // is only redrawn while its widget is alive.
        scanSession = new SampleManager(connection, model.getSource(), str -> SwtHelper.runAsyncOnDefaultDisplay(() ->{
            addLogLine(str);
            if(!SwtHelper.isWidgetNullOrDisposed(logText)) {
                updateLogText();
            }
        }));

        scanSession.loadSamples();

        // Pages are created, which registers their targets with the session, before
        // transformations are replayed and before rebindTargetPages hooks sample export.
        for(CollectionRef ref: model.getSchemaKeys()) {
            addTargetPage(ref);
        }
        for(Transformation t: model.getEntries()) {
            scanSession.applyTransformation(t);
        }
        rebindTargetPages();
        // Seeds the undo history with the loaded targets as its first snapshot.
        publishTargets();
        sourceSelector.setPath(model.getSource().getCollection());
    }

    private void addLogLine(String str) {
        logLines.add(str);
    }

    // Rewrites the console with all lines joined by newlines and scrolls so the last line is at
    // the top; with no lines the top index passed is -1.
    private void updateLogText() {
        logText.setText(String.join("\n", logLines));
        logText.setTopIndex(logLines.size()-1);
    }

    // Registers ref with the sample session before the page initializes; sample text reaches the
    // page only once rebindTargetPages has run.
    private void addTargetPage(CollectionRef ref) {
        TargetPage tp = new TargetPage(logTabs, ref);
        targetPages.put(ref, tp);
        scanSession.addTarget(ref);
        tp.initialize();
    }

    // Disposes the page if one exists; the session target is removed either way.
    private void removeTargetPage(CollectionRef ref) {
        if(targetPages.containsKey(ref)) {
            targetPages.get(ref).dispose();
            targetPages.remove(ref);
        }

        scanSession.removeTarget(ref);
    }

    // Asks the session to export samples for every page's collection; each export arrives as text
    // and is applied on the display thread. The page is looked up again when the text arrives,
    // because by then it may have been disposed or replaced, for example after a rescan or an
    // undo.
    final void rebindTargetPages() {

        for(Map.Entry<CollectionRef, TargetPage> pageEntry : targetPages.entrySet()) {
            CollectionRef ref = pageEntry.getKey();
            scanSession.exportSamples(ref, (Consumer<String>) text -> SwtHelper.runAsyncOnDefaultDisplay(() ->{
                if(targetPages != null) {
                    TargetPage tp = targetPages.get(ref);
                    if(tp != null && !tp.isDisposed())
                        targetPages.get(ref).updateSamples(text);
                }
            }));
        }
    }

    // Builds the upper area as a two-column grid filled row by row: the two headings, the source
    // selector beside the target count and Add button, the manual-field toolbar beside the target
    // field toolbar, then the scan and source-tree stack beside the target tree.
    private void createSourceSection(Composite sourcePanel) {
        Composite wrapper = new Composite(sourcePanel, SWT.NONE);
        wrapper.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(true).spacing(10, 5).create());
        wrapper.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label lbl = new Label(wrapper, SWT.NONE);
        lbl.setText("Reschema source");
        lbl.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        lbl.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        lbl = new Label(wrapper, SWT.NONE);
        lbl.setText("Reschema target");
        lbl.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite sourceWrapper = new Composite(wrapper, SWT.NONE);
        sourceWrapper.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        sourceWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        // Callbacks passed to SourcePanel, in order: the collection name, change or merge source,
        // rescan with the current settings, pick a new scan method, copy the collection name, and
        // handle a list of picked tree items.
        sourceSelector = new SourcePanel(sourceWrapper, () -> model.getSource().getCollectionName(),
                () -> {
                ChangeMergeWizard changeMergeWizard = new
                        ChangeMergeWizard(sourceDocument, model.getSource(), connection, model.getSource().getDatabase(),
                                model.getSource().getCollection());
                ExportWizardDialog window = new ExportWizardDialog(getShell(), changeMergeWizard);
                if (window.open() == Window.OK) {
                // CHANGE_SOURCE replaces the source and rescans. Any other mode adds a lookup: an
                // existing CollectionMerger gains it, otherwise the old source is wrapped in a new
                // CollectionMerger holding that lookup, and the rescan keeps the targets.
                if (changeMergeWizard.getOperation() == MergeMode.CHANGE_SOURCE) {
                changeSource(changeMergeWizard.getCollectionSource(), changeMergeWizard.getSourceModel());
            }

                else {
                SourceData old = model.getSource();
                LookupSpec lookupSpec = changeMergeWizard.getLookupSpec();

                if(old instanceof CollectionMerger cm) {
                cm.addLookup(lookupSpec.toDbObject());
            }
                else {
                model.setSource(new CollectionMerger(old.connectionId, old.database, old.getCollection(), lookupSpec.toDbObject()));
            }
                model.setScanConfig(changeMergeWizard.getSourceModel());
                // Example: a lookup from collection customers matched on custId and stored as
                // customer records the entry customer -> "customers -> custId".
                sourceChanges.put(lookupSpec.getAsField(), lookupSpec.getFromCollection() + " -> " + lookupSpec.getForeignField());
                changeScanMethod(model.getSource(), model.getScanConfig());
            }
            }
            },

                () -> {
                changeScanMethod(model.getSource(), model.getScanConfig());
                },

                () -> {
                ScanWizard scanWizard = new ScanWizard("Change scan method");
                ExportWizardDialog window = new ExportWizardDialog(getShell(), scanWizard);
                if(window.open() == Window.OK) {
                    model.setScanConfig(scanWizard.getScanSettings());
                    changeScanMethod(model.getSource(), model.getScanConfig());
                }
        }
            ,

                () -> {
                // The clipboard is disposed in finally, also when setting contents throws.
                Clipboard cb = null;
                try {

                    TextTransfer textTransfer = TextTransfer.getInstance();
                    cb = new Clipboard(Display.getDefault());
                    cb.setContents(new Object[] { model.getSource().getCollectionName() }, new Transfer[] { textTransfer });
                } finally {
                    if (cb != null && !cb.isDisposed())
                        cb.dispose();
                }

                },

                (Consumer<List>) col -> {
                    // Only a single picked item is handled; any other count does nothing.
                    if(col.size() !=1) {
                        return;
                    }


                    final SourceItem sourceItem = (SourceItem) col.get(0);

                    // A view item can only become the new source, after a scan method is chosen. A
                    // collection item opens the merge wizard, which either replaces the source or
                    // adds it as a lookup, as the change/merge callback does.
                    if(sourceItem instanceof ViewNode) {
                        ScanWizard wz = new ScanWizard("Choose a scan method");
                        ExportWizardDialog wzdlg = new ExportWizardDialog(getShell(), wz);
                        if(wzdlg.open() == Window.OK) {

                            changeSource(new CollectionSource(sourceItem.getConnection().getServerId(),
                                    ((CollectionItemNode)sourceItem).getDatabaseName(), sourceItem.getName())
                                    , wz.getScanSettings());
                        }
                    }

                    if(sourceItem instanceof t3.utils.tree.CollectionNode) {
                    MongoConnection itemConnection = sourceItem.getConnection();

                    String database = ((t3.utils.tree.CollectionNode) sourceItem).getDatabaseName();

                    String collection = sourceItem.getName();

                    MergeWizard changeMergeWizard = new
                            MergeWizard(sourceDocument, model.getSource(), connection, model.getSource().getDatabase(),
                                    model.getSource().getCollection(), itemConnection, database, collection);
                    ExportWizardDialog window = new ExportWizardDialog(getShell(), changeMergeWizard);
                    if (window.open() == Window.OK) {
                        if (changeMergeWizard.getOperation() == MergeMode.CHANGE_SOURCE) {
                            changeSource(new CollectionSource(sourceItem.getConnection().getServerId(),
                                    ((CollectionItemNode) sourceItem).getDatabaseName(),
                                    sourceItem.getName()), changeMergeWizard.getSourceModel());
                        } else {
                            SourceData old = model.getSource();
                            LookupSpec lookupSpec = changeMergeWizard.getLookupSpec();
                            if (old instanceof CollectionMerger) {
                                CollectionMerger cm = (CollectionMerger) old;
                                cm.addLookup(lookupSpec.toDbObject());
                            } else {
                                model.setSource(new CollectionMerger(old.connectionId, old.database, old.getCollection(),
                                        lookupSpec.toDbObject()));
                            }
                            model.setScanConfig(changeMergeWizard.getSourceModel());
                            sourceChanges.put(lookupSpec.getAsField(),
                                    lookupSpec.getFromCollection() + " -> " + lookupSpec.getForeignField());
                            changeScanMethod(model.getSource(), model.getScanConfig());
                        }

                    }
                }
                }



        );

        Composite targetWrapper = new Composite(wrapper, SWT.NONE);
        targetWrapper.setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).margins(0,0).create());
        targetWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL,SWT.CENTER).create());

        targetCountLabel = new Label(targetWrapper, SWT.NONE);
        // Placeholder text until refreshTargets writes the real count.
        targetCountLabel.setText("0 target collections");

        new Label(targetWrapper, SWT.VERTICAL|SWT.SEPARATOR).setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,SWT.TOP).grab(false, false).hint(SWT.DEFAULT, 22).create());

        ToolBar actions = new ToolBar(targetWrapper, SWT.FLAT|SWT.RIGHT);
        if(Platform.isMac()) {
            actions.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        actions.setLayout(LayoutBuilder.swtDefaults().create());
        actions.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false,false).create());

        addTargetItem = new ToolItem(actions, SWT.PUSH|SWT.FLAT);
        addTargetItem.setImage(IconRegistry.getIcon(IconKey.Add));
        addTargetItem.setText("Add target collection");
        addTargetItem.addSelectionListener(new AddTargetListener(this));
        // Stays off until a source schema exists; connectAndLoad and a successful scan enable it,
        // a failed scan disables it again.
        addTargetItem.setEnabled(false);

        ToolBar manualFieldActions = new ToolBar(wrapper, SWT.FLAT|SWT.RIGHT);
        if(Platform.isMac()) {
            manualFieldActions.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        manualFieldActions.setLayout(LayoutBuilder.swtDefaults().create());
        manualFieldActions.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false,false).align(SWT.FILL,SWT.CENTER).create());


        addMissingItem = new ToolItem(manualFieldActions, SWT.PUSH);
        addMissingItem.setImage(IconRegistry.getIcon(IconKey.FieldAdd));
        addMissingItem.setText("Add missing field");
        addMissingItem.addSelectionListener(new AddMissingFieldListener(this));
        addMissingItem.setEnabled(false);


        renameManualItem = new ToolItem(manualFieldActions, SWT.PUSH);
        renameManualItem.setImage(IconRegistry.getIcon(IconKey.FieldEdit));
        renameManualItem.setText("Rename manually added field");
        renameManualItem.addSelectionListener(new RenameManualFieldListener(this));


        deleteManualItem = new ToolItem(manualFieldActions, SWT.PUSH);
        deleteManualItem.setImage(IconRegistry.getIcon(IconKey.FieldRemove));
        deleteManualItem.setText("Delete manually added field");
        deleteManualItem.addSelectionListener(new DeleteManualFieldListener(this));

        renameManualItem.setEnabled(false);
        deleteManualItem.setEnabled(false);

        ToolBar fieldActions = new ToolBar(wrapper, SWT.FLAT|SWT.RIGHT);
        fieldActions.setLayout(LayoutBuilder.swtDefaults().create());
        fieldActions.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false,false).align(SWT.FILL,SWT.CENTER).create());



        changeSourceItem = new ToolItem(fieldActions, SWT.PUSH);
        changeSourceItem.setImage(IconRegistry.getIcon(IconKey.ChangeSource));
        changeSourceItem.setToolTipText("Change Source");
        changeSourceItem.addSelectionListener(new ChangeSourceAdapter(this));

        changeTypeItem = new ToolItem(fieldActions, SWT.PUSH);
        changeTypeItem.setImage(IconRegistry.getIcon(IconKey.ChangeType));
        changeTypeItem.setToolTipText("Change type");
        changeTypeItem.addSelectionListener(new ChangeTypeAdapter(this));

        addFieldItem = new ToolItem(fieldActions, SWT.PUSH);
        addFieldItem.setImage(IconRegistry.getIcon(IconKey.FieldAdd));
        addFieldItem.setToolTipText("Add new field");
        addFieldItem.addSelectionListener(new AddFieldSelectionAdapter(this));

        renameFieldItem = new ToolItem(fieldActions, SWT.PUSH);
        renameFieldItem.setImage(IconRegistry.getIcon(IconKey.FieldEdit));
        renameFieldItem.setToolTipText("Rename selected field");
        renameFieldItem.addSelectionListener(new RenameSelectionAdapter(this));


        deleteFieldItem = new ToolItem(fieldActions, SWT.PUSH);
        deleteFieldItem.setImage(IconRegistry.getIcon(IconKey.FieldRemove));
        deleteFieldItem.setToolTipText("Delete selected field");
        deleteFieldItem.addSelectionListener(new DeleteSelectionAdapter(this));

        flattenItem = new ToolItem(fieldActions, SWT.PUSH);
        flattenItem.setImage(IconRegistry.getIcon(IconKey.Flatten));
        flattenItem.setToolTipText("Flatten selected object/array");
        flattenItem.addSelectionListener(new FlattenFieldListener(this));

        relateItem = new ToolItem(fieldActions, SWT.PUSH);
        relateItem.setImage(IconRegistry.getIcon(IconKey.Link));
        relateItem.setToolTipText("Relate selected collection with another");
        relateItem.addSelectionListener(new RelateCollectionListener(this));

        extractItem = new ToolItem(fieldActions, SWT.PUSH);
        extractItem.setImage(IconRegistry.getIcon(IconKey.Extract));
        extractItem.setToolTipText("Extract selected field to a different collection");
        extractItem.addSelectionListener(new ExtractCollectionListener(this));

        unwindItem = new ToolItem(fieldActions, SWT.PUSH);
        unwindItem.setImage(IconRegistry.getIcon(IconKey.Unwind));
        unwindItem.setToolTipText("Unwind selected array/object");
        unwindItem.addSelectionListener(new UnwindSelectionAdapter(this));

        new ToolItem(fieldActions, SWT.SEPARATOR|SWT.VERTICAL);

        moveUpItem = new ToolItem(fieldActions, SWT.PUSH);
        moveUpItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
        moveUpItem.setToolTipText("Move selected field up");
        moveUpItem.addSelectionListener(new MoveUpSelectionAdapter(this));

        moveDownItem = new ToolItem(fieldActions, SWT.PUSH);
        moveDownItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
        moveDownItem.setToolTipText("Move selected field down");
        moveDownItem.addSelectionListener(new MoveDownSelectionAdapter(this));

        moveToParentItem = new ToolItem(fieldActions, SWT.PUSH);
        moveToParentItem.setImage(IconRegistry.getIcon(IconKey.PrevPage));
        moveToParentItem.setToolTipText("Move selected field to parent");
        moveToParentItem.addSelectionListener(new MoveToParentAdapter(this));

        embedItem = new ToolItem(fieldActions, SWT.PUSH);
        embedItem.setImage(IconRegistry.getIcon(IconKey.NextPage));
        embedItem.setToolTipText("Embed selected field");
        embedItem.addSelectionListener(new EmbedSelectionAdapter(this));

        new ToolItem(fieldActions, SWT.SEPARATOR|SWT.VERTICAL);

        undoItem = new ToolItem(fieldActions, SWT.PUSH);
        undoItem.setImage(IconRegistry.getIcon(IconKey.Undo));
        undoItem.setToolTipText("Undo");
        undoItem.addSelectionListener(new UndoListener(this));

        redoItem = new ToolItem(fieldActions, SWT.PUSH);
        redoItem.setImage(IconRegistry.getIcon(IconKey.Redo));
        redoItem.setToolTipText("Redo");
        redoItem.addSelectionListener(new RedoListener(this));

        // Target actions start disabled; updateTargetButtons turns them on per selection, and
        // updateUndoRedo handles undo and redo.
        changeSourceItem.setEnabled(false);
        changeTypeItem.setEnabled(false);
        addFieldItem.setEnabled(false);
        renameFieldItem.setEnabled(false);
        deleteFieldItem.setEnabled(false);
        flattenItem.setEnabled(false);
        relateItem.setEnabled(false);
        extractItem.setEnabled(false);
        moveUpItem.setEnabled(false);
        moveDownItem.setEnabled(false);
        moveToParentItem.setEnabled(false);
        embedItem.setEnabled(false);
        undoItem.setEnabled(false);
        redoItem.setEnabled(false);

        // These add the last row's two cells to the two-column grid, so the scan stack must come
        // first to sit under the source side.
        createScanSection(wrapper);
        createTargetSection(wrapper);
    }

    // Adds an unnamed field under the selected source field, or at the root when nothing is
    // selected, reloads the source tree and opens the name editor on the new field so the name is
    // typed in place.
    final void addSourceField() {
        IStructuredSelection sel = sourceTree.getStructuredSelection();
        CollectionItem parent;
        if(sel.isEmpty()) {
            parent = sourceDocument;
        }
        else {
            parent = (CollectionItem) sel.getFirstElement();
        }
        CollectionItem field = new CollectionItem("");
        parent.addField(field);
        sourceTree.setInput(sourceDocument.getChildren().toArray(new DocumentField[0]));
        sourceTree.refresh();
        sourceTree.setSelection(new StructuredSelection(field));
        sourceTree.editElement(field,0);

        onChanged.run();
    }

    // Expects one selected source field and opens its name editor.
    final void editSourceField() {
        CollectionItem field = (CollectionItem) ((IStructuredSelection)sourceTree.getStructuredSelection()).getFirstElement();
        sourceTree.editElement(field,0);

        onChanged.run();
    }

    // Expects one selected source field; it is removed from its parent in the model and from the
    // viewer without reloading the tree input.
    final void deleteSourceField() {
        CollectionItem field = (CollectionItem) ((IStructuredSelection)sourceTree.getStructuredSelection()).getFirstElement();
        CollectionItem parent = (CollectionItem) field.getParent();
        parent.removeChild(field);
        sourceTree.remove(field);

        onChanged.run();
    }

    // Rebinds target to another source field. Source path and original source become the source
    // field's path, old children are dropped and rebuilt from the source field's children with the
    // current type breakdown. The array flag follows whether ARRAY appears in that path's
    // breakdown; with no breakdown entry the flag is left unchanged. The collection is then
    // replayed and a snapshot pushed.
    private void populateField(CollectionRef ref, SourceField target, DocumentField sourceField) {

        target.setSourcePath(sourceField.getPath());
        target.clearChildren();

        Map<FieldType, Double> types = model.getTypeBreakdown().get(sourceField.getPath());
        if(types != null) {
            target.setArray(types.containsKey(FieldType.ARRAY));
        }

        target.setOriginalSource(sourceField.getPath());
        for(DocumentField c : (List<DocumentField>) sourceField.getChildren()) {
            target.addSourceField(model.getTypeBreakdown(), c);
        }

        refreshTarget(ref, true);
    }

    // Expects a SourceField selected; the dialog offers sourceDocument's fields and, on OK,
    // populateField rebuilds the field from the chosen one.
    final void changeSourceField() {

        IStructuredSelection sel = targetTree.getStructuredSelection();
        SourceField field = (SourceField) sel.getFirstElement();

        CollectionRef cRef = field.getCollectionRef();
        ChangeSourceFieldDialog dlg = new ChangeSourceFieldDialog(getShell(), field.getPath(), sourceDocument);
        if(dlg.open() == Window.OK) {
            populateField(cRef, field, dlg.getSelectedField());
        }
    }

    // Applies the type and value chosen in the dialog to the selected SourceField; a field without
    // a source path is refused with an error.
    final void changeFieldType() {

        IStructuredSelection sel = targetTree.getStructuredSelection();
        SourceField field = (SourceField) sel.getFirstElement();

        field.getCollectionRef();
        if(Strings.isNullOrEmpty(field.getSourcePath())) {
            MessageDialogs.showError(getShell(), "Change type", "Cannot change type of field without source.");
            return;
        }
        if(Strings.isNullOrEmpty(field.getSourcePath())) {
            MessageDialogs.showError(getShell(), "Change type", "Cannot change type of field depending on an unwind operation.");
            return;
        }
        DocumentField sourceField = sourceDocument.findField(field.getSourcePath());
        Map<FieldType, Double> ts = model.getTypeBreakdown().get(field.getSourcePath());
        // A source path missing from the scanned schema passes an empty path, and a path without a
        // breakdown passes an empty map.
        ChangeFieldTypeDialog dlg = new ChangeFieldTypeDialog(getShell(), field, sourceField == null ? "" : sourceField.getPath(),
                ts == null ? new HashMap<>() : ts);

        if(dlg.open() == Window.OK) {
            FieldType type = dlg.getFieldType();
            Object val = dlg.getValue();
            field.setType(type);
            field.setArray(type == FieldType.ARRAY);
            field.setValue(val);
            // Existing children are kept for ARRAY, renamed to their indices (children city and
            // zip become 0 and 1), and for OBJECT; any other type drops them.
            if(field.hasChildren()) {
                if(type.equals(FieldType.ARRAY)) {
                    int i = 0;
                    for(FieldNode c : field.getChildren()) {
                        c.setName(String.valueOf(i));
                        i++;
                    }
                }
                else if(!type.equals(FieldType.OBJECT)) {
                    field.clearChildren();
                }
            }

            // UNKNOWN has just had its children dropped, so they are rebuilt from the source
            // field's children.
            if(type.equals(FieldType.UNKNOWN) && sourceField != null && sourceField.hasChildren()) {
                for (DocumentField c : (List<DocumentField>) sourceField.getChildren()) {
                    field.addSourceField(model.getTypeBreakdown(), c);
                }
            }
            refreshTarget(field.getCollectionRef(), true);
            refreshTargets();
        }
    }

    // A selected collection receives the new field itself; any other selection receives it as a
    // sibling under its parent. The dialog is given the names already used at that level. Expects
    // a non-empty selection.
    final void addTargetField() {

        FieldNode selectedTargetField = selectedTargetField();
        FieldNode ktr;
        if(selectedTargetField instanceof CollectionNode) {
            ktr = selectedTargetField;
        }
        else {
            ktr = selectedTargetField.getParent();
        }

        AddFieldDialog dlg = new AddFieldDialog(getShell(), sourceDocument, ktr.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList()));
        if(dlg.open() == Window.OK) {
            addField(dlg.getNewFieldName(), dlg.getNewFieldType(), dlg.getSourceField(), ktr);
        }
    }

    final void editTargetField() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {
            targetTree.editElement(targetTree.getStructuredSelection().getFirstElement(), 0);
        }

        onChanged.run();
    }

    // A single selected collection removes the whole target; otherwise the selection is deleted
    // only when every element is a FieldNode, and nothing happens else.
    final void deleteTargetFields() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {
            if(targetTree.getStructuredSelection().size() == 1 && targetTree.getStructuredSelection().getFirstElement() instanceof CollectionNode) {
                removeTarget ((CollectionNode)targetTree.getStructuredSelection().getFirstElement());
            }
            else {
                List l = targetTree.getStructuredSelection().toList();
                if(l.stream().allMatch(ff -> ff instanceof FieldNode)) {
                    deleteFields((List<FieldNode>) l.stream().map(ff -> (FieldNode) ff).collect(Collectors.toList()));
                }
            }
        }



    }

    // Only a SourceField with children is flattened; any other selection is ignored.
    final void flattenTargetField() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {

            Object selectedField = targetTree.getStructuredSelection().getFirstElement();
            if(selectedField instanceof SourceField) {
                SourceField f = (SourceField) selectedField;
                if(f.hasChildren()) {
                    flattenFields(f);
                }
            }
        }


    }

    // Returns ty + "_foreignKey", adding _0, _1 and so on until the name is not in existing.
    // Example: ty "orders" with existing ["orders_foreignKey", "orders_foreignKey_0"] tries the
    // base, then _0, then returns "orders_foreignKey_1". Only exact string matches count.
    private String uniqueForeignKey(String ty, List<String> existing) {
        int x = 0;
        String base = ty + "_foreignKey";
        String ret = base;

        while(existing.contains(ret)) {
            ret = base + "_" + x;
            x++;
        }
        return ret;
    }

    // Adds a target collection chosen in the add target wizard with the checked source fields; a
    // related collection gets a foreign key on both sides, as relateCollection does.
    final void addTarget() {
        AddTargetWizard wizard = new AddTargetWizard(sourceDocument, new ArrayList<>(targetsByCollection.keySet()));
        ExportWizardDialog window = new ExportWizardDialog(getShell(), wizard);
        if(window.open() != Window.OK) {
            return;
        }
        CollectionRef ref = new CollectionRef(wizard.getConnection().getServerId(), wizard.getDatabaseName(), wizard.getCollectionName());
        // A ref equal to an existing key is refused, so each collection has at most one target.
        if(targetsByCollection.containsKey(ref)) {
            MessageDialogs.showError(getShell(), "Add target collection", "'" + ref.getCollection() + "' is already a target collection.");
            return;
        }
        CollectionNode node = new CollectionNode(ref);
        addCheckedFields(node, sourceDocument.getChildren(), wizard.getFieldStates());

        CollectionRef related = wizard.getRelatedCollection();
        // The related collection gets a key pointing back at the new one; each key name is made
        // unique among its own collection's top-level field names.
        if(related != null && targetsByCollection.containsKey(related)) {
            CollectionNode other = targetsByCollection.get(related);
            node.addChild(new ForeignKeyNode(uniqueForeignKey(related.getCollection(), node.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList())), related));
            other.addChild(new ForeignKeyNode(uniqueForeignKey(ref.getCollection(), other.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList())), ref));
        }

        targetsByCollection.put(ref, node);
        model.setSchemas(targetsByCollection);
        // The page and its session target must exist before refreshTarget replays transformations
        // for ref.
        addTargetPage(ref);
        if(related != null && targetsByCollection.containsKey(related)) {
            // The related target is replayed without a snapshot; the refresh of ref right after
            // pushes one snapshot that covers both changes.
            refreshTarget(related, false);
        }
        refreshTarget(ref, true);
        refreshTargets();
    }

    // A checked field is added with all its sub-fields; a partly checked one is added as a
    // container holding only its checked sub-fields.
    private void addCheckedFields(FieldNode parent, List fields, Map states) {
        for(Object o : fields) {
            DocumentField field = (DocumentField) o;
            // Fields with no state, or any state other than the two below, are skipped; states is
            // keyed by the source field objects themselves.
            Object state = states.get(field);
            if(state == CheckState.CHECKED) {
                parent.addSourceField(model.getTypeBreakdown(), field);
            }
            else if(state == CheckState.PARTIALLY_CHECKED) {
                // The container starts empty with type UNKNOWN, keeps the source path, and is an
                // array when ARRAY appears in that path's type breakdown.
                SourceField container = new SourceField(field.getName(), FieldType.UNKNOWN, field.getPath());
                Map<FieldType, Double> types = model.getTypeBreakdown().get(field.getPath());
                container.setArray(types != null && types.containsKey(FieldType.ARRAY));
                parent.addChild(container);
                addCheckedFields(container, field.getChildren(), states);
            }
        }
    }

    // Links the selected node's collection with another target chosen from a list of all other
    // targets. Both collections gain a ForeignKeyNode to the other, named by uniqueForeignKey
    // against their own top-level names; the first refresh skips the snapshot and the second
    // pushes one for both. The toolbar offers this only when more than one target exists.
    final void relateCollection() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {

            CollectionNode cn = ((FieldNode) targetTree.getStructuredSelection().getFirstElement()).getCollectionNode();
            Set<CollectionRef> others = new HashSet<>(targetsByCollection.keySet());
            others.remove(cn.getCollectionRef());

            SelectCollectionDialog dlg = new SelectCollectionDialog(getShell(), others);
            if(dlg.open() == Window.OK) {
                CollectionRef ref = dlg.getSelectedCollection();

                String foreignName = uniqueForeignKey(ref.getCollection(), cn.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList()));

                cn.addChild(new ForeignKeyNode(foreignName, ref));
                CollectionNode toChain = targetsByCollection.get(ref);
                String reverseForeignName = uniqueForeignKey(cn.getCollectionRef().getCollection(), toChain.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList()));

                toChain.addChild(new ForeignKeyNode(reverseForeignName, cn.getCollectionRef()));

                refreshTarget(cn.getCollectionRef(), false);
                refreshTarget(ref, true);
                refreshTargets();
            }
        }
    }

    // Moves the selected field out into a new target collection chosen in the wizard.
    final void extractCollection() {

        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {

            Object selectedField = targetTree.getStructuredSelection().getFirstElement();

            // Collections and foreign keys are not extracted; any other selection is treated as a
            // SourceField.
            if(selectedField instanceof CollectionNode ||
                selectedField instanceof ForeignKeyNode) {
                return;
            }

            SourceField f = (SourceField) selectedField;

            ExtractCollectionWizard wizard = new ExtractCollectionWizard(sourceDocument, new ArrayList<>(targetsByCollection.keySet()) , f.getCollectionRef());
            ExportWizardDialog wizardDialog = new ExportWizardDialog(getShell(), wizard);
            if(wizardDialog.open() == Window.OK) {
                CollectionRef ref = new CollectionRef(wizard.getConnection().getServerId(), wizard.getDatabase(), wizard.getCollection());

                // The field leaves its parent, the source collection gains a foreign key to the
                // new collection at its top level, and the new collection holds the field plus a
                // foreign key back.
                FieldNode cNode = f.getParent();
                cNode.removeChild(f);

                String foreignName = uniqueForeignKey(ref.getCollection(), cNode.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList()));
                cNode.getCollectionNode().addChild(new ForeignKeyNode(foreignName, ref));

                // add field to new target
                CollectionNode toChain = new CollectionNode(ref);

                toChain.addChild(f);

                // make foreign keys
                String reverseForeignName = uniqueForeignKey(cNode.getCollectionRef().getCollection(), cNode.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList()));

                toChain.addChild(new ForeignKeyNode(reverseForeignName, cNode.getCollectionRef()));



                // add new target.
                targetsByCollection.put(ref, toChain);
                ConnectionLogger.INSTANCE.logReschemaAddedTarget(wizard.getTargetInfo());

                model.setSchemas(targetsByCollection);
                // The new target needs its page and session target before refreshTarget replays
                // it; afterwards the moved field is selected and scrolled into view.
                addTargetPage(ref);
                refreshTarget(cNode.getCollectionRef(), false);
                refreshTarget(ref, true);
                refreshTargets();

                targetTree.setSelection(new StructuredSelection(f));
                targetTree.reveal(f);
            }

        }
    }

    // Turns the selected array or object into its own ExtractedNode target. The field leaves its
    // parent, the parent's collection gains a foreign key to the new target, and the new target
    // holds an extractedValue field rebuilt from the source field's children, the unwind path, the
    // source-array flag and a foreign key with the same name.
    final void unwindField() {

        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {

            SourceField f = (SourceField) targetTree.getStructuredSelection().getFirstElement();

            // Fields that are neither arrays nor have children are ignored, as are fields whose
            // source counterpart has no children.
            if(!f.isArray() && !f.hasChildren()) {
                return;
            }

            DocumentField sourceField = sourceDocument.findField(f.getSourcePath());
            if(sourceField == null) {
                MessageDialogs.showError(getShell(), "Unwind", "Cannot unwind an array/object that does not exist in the source.");
                return;
            }
            if(!sourceField.hasChildren()) {
                return;
            }

            // The result is the index of the pressed button, so 1 means Cancel.
            int result = MessageDialogs.openWithToggle(getShell(), "Unwind",
                    "Unwinding the selected field will revert any transformations made to it or its children.\n\nAre you sure you want to proceed?",
                    4,
                    "reschemaUnwind",
                    new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1);

            if(result == 1) {
                return;
            }

            ExtractCollectionWizard wizard = new ExtractCollectionWizard(sourceDocument, new ArrayList<>(targetsByCollection.keySet()) , f.getCollectionRef());
            ExportWizardDialog wizardDialog = new ExportWizardDialog(getShell(), wizard);
            if(wizardDialog.open() == Window.OK) {
                CollectionRef ref = new CollectionRef(wizard.getConnection().getServerId(), wizard.getDatabase(), wizard.getCollection());

                FieldNode parent = f.getParent();
                parent.removeChild(f);

                // array children are named by their index
                if(parent.isArray()) {
                    int i = 0;
                    for(FieldNode c : parent.getChildren()) {
                        c.setName(String.valueOf(i));
                        i++;
                    }
                }

                // The key name is based on the unwound field's name and made unique among the
                // parent's remaining children; a field items with no clash gives items_foreignKey.
                String foreignName = uniqueForeignKey(f.getName(), parent.getChildren().stream().map(FieldNode::getName).collect(Collectors.toList()));

                parent.getCollectionNode().addChild(new ForeignKeyNode(foreignName, ref, true));


                ExtractedNode toChain = new ExtractedNode(ref);
                SourceField sf = new SourceField("extractedValue", FieldType.UNKNOWN, "");
                sf.setExtracted(true);
                toChain.addChild(sf);

                for(DocumentField c : (List<DocumentField>) sourceField.getChildren()) {
                    addExtractedChildren(sf, c);
                }

                // The unwind path is the original field's source path, and the source-array flag
                // records whether it was an array rather than an object.
                toChain.setUnwindPath(f.getSourcePath());
                toChain.setSourceArray(f.isArray());
                toChain.addChild(new ForeignKeyNode(foreignName, ref, false));

                targetsByCollection.put(ref, toChain);
                ConnectionLogger.INSTANCE.logReschemaAddedTarget(wizard.getTargetInfo());

                model.setSchemas(targetsByCollection);
                addTargetPage(ref);
                refreshTarget(parent.getCollectionRef(), false);
                refreshTarget(ref, true);
            }


            // Runs also when the wizard is cancelled, so the tree and buttons are redrawn either
            // way.
            refreshTargets();
        }
    }

    // Mirrors the source field's children under parent recursively, reusing a child whose path
    // equals the parent's path plus "." plus the name, so repeated calls merge instead of
    // duplicating. Each new child is an extracted SourceField of type UNKNOWN whose source path
    // drops the first "extractedValue.". Example: under a parent with path extractedValue.items, a
    // source child qty gets key extractedValue.items.qty and source path items.qty.
    private void addExtractedChildren(FieldNode parent, DocumentField f) {
        Map<String, FieldNode> cache = new HashMap<>();
        for(FieldNode c : parent.getChildren()) {
            cache.put(c.getPath(), c);
        }

        for (DocumentField c : (List<DocumentField>) f.getChildren()) {
            String sn = parent.getPath() +"." +c.getName();

            FieldNode kid;
            if(cache.containsKey(sn)) {
                kid = cache.get(sn);
            }
            else {
                kid = new SourceField(c.getName(), FieldType.UNKNOWN, sn.replaceFirst("extractedValue\\.", ""));
                ((SourceField)kid).setExtracted(true);
                cache.put(sn, kid);
                parent.addChild(kid);
            }

            addExtractedChildren(kid, c);
        }

    }

    // Pairs each selected field with the index one above its own and passes the pairs to
    // moveFields in selection order. With children [a,b,c,d] and b,c selected: b goes to 0 giving
    // [b,a,c,d], then c to 1 giving [b,c,a,d].
    final void moveFieldUp() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {
            List ls = targetTree.getStructuredSelection().toList();
            List l = new ArrayList<>();
            for(FieldNode f : (List<FieldNode>) ls) {
                int ind = f.getParent().getChildren().indexOf(f);
                l.add(new Pair<>(f, ind-1));
            }
            moveFields(l);
        }
    }

    final void moveFieldDown() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {
            List ls = targetTree.getStructuredSelection().toList();
            List l = new ArrayList<>();
            for(FieldNode f : (List<FieldNode>) ls) {
                int ind = f.getParent().getChildren().indexOf(f);
                l.add(new Pair<>(f, ind+1));
            }
            // Reversed so the lower field moves first. With [a,b,c,d] and b,c selected: c to 3
            // gives [a,b,d,c], then b to 2 gives [a,d,b,c]. In selection order, b to 2 would give
            // [a,c,b,d] and c to 3 then [a,b,d,c], leaving b where it started.
            Collections.reverse(l);
            moveFields(l);
        }
    }

    // Moves a SourceField one level up, placing it right after its old parent. Refused when the
    // grandparent already has a child of the same name; a field whose parent has no parent is left
    // where it is.
    final void moveFieldToParent() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {
            Object selectedField = targetTree.getStructuredSelection().getFirstElement();
            if(selectedField instanceof SourceField) {
                SourceField f = (SourceField) selectedField;
                FieldNode gparent = f.getParent().getParent();
                if(gparent != null) {
                    List<FieldNode> children = new ArrayList<>(gparent.getChildren());
                    if(children.stream()
                            .anyMatch(a -> a.getName().equals(f.getName()))) {
                        MessageDialogs.showError(getShell(), "Embed", "This object already contains a field named '" + f.getName() + "'.");
                        return;
                    }

                    moveFieldIn(f, 1);
                }
            }
        }


    }

    // Moves the selected field into its previous sibling, which embedFieldAt turns into an object
    // or array container. The first child has no previous sibling and is left alone, and a name
    // already used inside the target is refused.
    final void embedField() {
        if(targetTree != null && targetTree.getStructuredSelection() != null && targetTree.getStructuredSelection().getFirstElement() != null) {
            Object selectedField = targetTree.getStructuredSelection().getFirstElement();
            if (selectedField instanceof FieldNode) {
                FieldNode f = (FieldNode) selectedField;

                List<FieldNode> children = new ArrayList<>(f.getParent().getChildren());

                int x = children.indexOf(f);
                if (x > 0) {
                      FieldNode target = children.get(x - 1);
                    if (target != null) {
                        if(target.getChildren().stream()
                                .anyMatch(a -> a.getName().equals(f.getName()))) {
                            MessageDialogs.showError(getShell(), "Embed", "This object already contains a field named '" + f.getName() + "'.");
                            return;
                        }
                        embedFieldAt(f, -1);
                    }
                }

            }
        }
    }

    // Same effect as the keyboard shortcuts: the history restores a snapshot through
    // targetsListener, then the owner is notified.
    final void undo() {
        undoHistory.undo();
        onChanged.run();
    }

    final void redo() {
        undoHistory.redo();
        onChanged.run();
    }

    // Builds the lower-left cell as a stack of three panels: scanning (spinner, message, stop
    // button), stopping (spinner, message) and the source tree. scanSource swaps topControl
    // between them, and the tree panel starts on top.
    private void createScanSection(Composite wrapper) {

        stackComposite = new Composite(wrapper, SWT.NONE);
        stackLayout = new StackLayout();
        stackLayout.marginHeight = SwtHelper.scaleY(5);
        stackComposite.setLayout(stackLayout);
        stackComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true,true).align(SWT.FILL,SWT.FILL).create());

        scanningPanel = new Composite(stackComposite, SWT.BORDER);
        scanningPanel.setLayout(LayoutBuilder.fillDefaults().create());
        scanningPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        SpinnerBuilder.create(scanningPanel, SWT.NONE).buildSized(SpinnerType.Spinner16x16)
                .setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,SWT.BOTTOM).grab(true,true).create());

        Label scanningLbl = new Label(scanningPanel, SWT.NONE);
        scanningLbl.setText("Scanning source. This operation may take a few minutes.\nSome operations on the target may be unavailable. Please wait...");
        scanningLbl.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,SWT.CENTER).grab(true, true).create());

        Button stopScan = new Button(scanningPanel, SWT.PUSH);
        stopScan.setText("Stop scan");
        stopScan.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,SWT.TOP).grab(true, true).create());
        stopScan.addSelectionListener(new StopScanListener(this));

        stoppingPanel = new Composite(stackComposite, SWT.BORDER);
        stoppingPanel.setLayout(LayoutBuilder.fillDefaults().create());
        stoppingPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        SpinnerBuilder.create(stoppingPanel, SWT.NONE).buildSized(SpinnerType.Spinner16x16)
                .setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,SWT.BOTTOM).grab(true,true).create());

        Label stoppingLbl = new Label(stoppingPanel, SWT.NONE);
        stoppingLbl.setText("Stopping scan...");
        stoppingLbl.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,SWT.TOP).grab(true,true).create());



        treePanel = new Composite(stackComposite, SWT.NONE);
        treePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL,SWT.FILL).create());

        Tree tree = (Tree) WidgetFactory.SINGLE_TREE.create(treePanel);
        TreeColumn fieldsColumn = new TreeColumn(tree, SWT.NONE);
        fieldsColumn.setText("Fields");
        TreeColumn typeBreakdownColumn = new TreeColumn(tree, SWT.NONE);
        typeBreakdownColumn.setText("Type breakdown");
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(fieldsColumn, new ColumnWeightData(20));
        layout.setColumnData(typeBreakdownColumn, new ColumnWeightData(15));
        treePanel.setLayout(layout);

        // Source tree columns: field names, editable through NameEditingSupport, and each field's
        // type breakdown, weighted 20 to 15.
        sourceTree = new TreeViewer(tree);

        TableEditorActivation fss = new TableEditorActivation(sourceTree);
        TreeViewerEditor.create(sourceTree, fss, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        final TreeViewerColumn viewerColNaming = new TreeViewerColumn(sourceTree, fieldsColumn);
        final TreeViewerColumn viewerColExample = new TreeViewerColumn(sourceTree, typeBreakdownColumn);

        sourceTree.setContentProvider(new TreeContentProvider(this));
        viewerColNaming.setLabelProvider(new TreeLabelProvider(this));
        viewerColNaming.setEditingSupport(new NameEditingSupport(this, sourceTree));
        viewerColExample.setLabelProvider(new TypeLabelProvider(this));

        sourceTree.getTree().setMenu(createSourceMenu(treePanel));
        sourceTree.addSelectionChangedListener(event -> updateSourceButtons());

        stackLayout.topControl = treePanel;
        stackComposite.layout();
    }

    // Rewrites source paths in every stored undo snapshot. Each collection is walked breadth
    // first: a matching SourceField gets newPath and its subtree is not visited, other
    // SourceFields have their children queued, and other node types are not descended into. Only
    // exact matches change, so with oldPath a a field with path a.b is left as is.
    final void renameSourcePath(String oldPath, String newPath) {

        for(Iterator it = undoHistory.getHistory().iterator(); it.hasNext();) {
            MapHolder holder = (MapHolder) it.next();
            for (CollectionNode cn : holder.getMap().values()) {
                Queue<FieldNode> que = new LinkedList<>(cn.getChildren());

                while(!que.isEmpty()) {
                    FieldNode f = que.remove();
                    if(f instanceof SourceField) {
                        if(f.getSourcePath().equals(oldPath)) {
                            ((SourceField)f).setSourcePath(newPath);
                        }
                        else {
                            que.addAll(f.getChildren());
                        }
                    }
                }
            }
        }
    }

    // Context menu for the source tree holding the three manual-field actions; the menu is
    // disposed together with its panel, and ContextMenuListener receives all three items.
    private Menu createSourceMenu(Composite tree) {
        Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
        tree.addDisposeListener(event -> menu.dispose());


        final AcceleratorMenuItem addMissingMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        addMissingMenuItem.setText("Add missing field");
        addMissingMenuItem.addSelectionListener(new AddMissingFieldListener(this));

        final AcceleratorMenuItem renameManualMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        renameManualMenuItem.setText("Rename manually added field");
        renameManualMenuItem.addSelectionListener(new RenameManualFieldListener(this));

        final AcceleratorMenuItem deleteManualMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        deleteManualMenuItem.setText("Delete manually added field");
        deleteManualMenuItem.addSelectionListener(new DeleteManualFieldListener(this));

        menu.addMenuListener(new ContextMenuListener(this, addMissingMenuItem, renameManualMenuItem, deleteManualMenuItem));

        return menu;
    }

    // Builds the target tree in the right cell: a multi-select tree with name, type change and
    // source field columns weighted 30:20:30, inline editing on each column and drag and drop for
    // moving fields. Selection changes drive updateTargetButtons.
    private void createTargetSection(Composite wrapper) {

        Composite tableWrapper = new Composite(wrapper, SWT.NONE);
        tableWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true,true).align(SWT.FILL,SWT.FILL).create());
        tableWrapper.setLayout(LayoutBuilder.fillDefaults().margins(0, 5).create());

        Composite table = new Composite(tableWrapper, SWT.NONE);
        table.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true,true).align(SWT.FILL,SWT.FILL).create());

        Tree tree = (Tree) WidgetFactory.MULTI_TREE.create(table);

        TreeColumn fieldsColumn = new TreeColumn(tree, SWT.NONE);
        fieldsColumn.setText("Fields");
        TreeColumn typeChangeColumn = new TreeColumn(tree, SWT.NONE);
        typeChangeColumn.setText("Type Change");
        TreeColumn sourceFieldColumn = new TreeColumn(tree, SWT.NONE);
        sourceFieldColumn.setText("Source Field");
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(fieldsColumn, new ColumnWeightData(30));
        layout.setColumnData(typeChangeColumn, new ColumnWeightData(20));
        layout.setColumnData(sourceFieldColumn, new ColumnWeightData(30));
        table.setLayout(layout);

        targetTree = new TreeViewer(tree);

        TableEditorActivation fss = new TableEditorActivation(targetTree);
        TreeViewerEditor.create(targetTree, fss, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        final TreeViewerColumn viewerColNaming = new TreeViewerColumn(targetTree, fieldsColumn);
        final TreeViewerColumn viewerColType = new TreeViewerColumn(targetTree, typeChangeColumn);
        final TreeViewerColumn viewerColSource = new TreeViewerColumn(targetTree, sourceFieldColumn);


        targetTree.setContentProvider(new TargetTreeContentProvider(this));
        viewerColNaming.setEditingSupport(new TargetNameEditingSupport(this, targetTree));
        viewerColNaming.setLabelProvider(new NameLabelProvider(this));
        viewerColType.setLabelProvider(new ChangeLabelProvider(this));
        viewerColType.setEditingSupport(new ChangeEditingSupport(this, targetTree));
        enableTargetDragDrop();
        viewerColSource.setLabelProvider(new ExtractedLabelProvider(this));
        viewerColSource.setEditingSupport(new FieldEditingSupport(this, targetTree));

        targetTree.setAutoExpandLevel(1);
        targetTree.addSelectionChangedListener(event -> updateTargetButtons(event.getStructuredSelection()));
        targetTree.getTree().setMenu(createTargetMenu(table));
    }

    private Menu createTargetMenu(Composite tree) {
        Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
        tree.addDisposeListener(event -> menu.dispose());

        final AcceleratorMenuItem changeSourceMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        changeSourceMenu.setImage(IconRegistry.getIcon(IconKey.ChangeSource));
        changeSourceMenu.setText("Change source");
        changeSourceMenu.addSelectionListener(new ChangeSourceAdapter(this));

        final AcceleratorMenuItem changeTypeMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        changeTypeMenu.setImage(IconRegistry.getIcon(IconKey.ChangeType));
        changeTypeMenu.setText("Change type");
        changeTypeMenu.addSelectionListener(new ChangeTypeAdapter(this));

        final AcceleratorMenuItem addFieldMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        addFieldMenu.setImage(IconRegistry.getIcon(IconKey.FieldAdd));
        addFieldMenu.setText("Add new field");
        addFieldMenu.addSelectionListener(new AddFieldSelectionAdapter(this));


        final AcceleratorMenuItem renameFieldMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        renameFieldMenu.setText("Rename selected field");
        renameFieldMenu.setImage(IconRegistry.getIcon(IconKey.FieldEdit));
        renameFieldMenu.addSelectionListener(new RenameSelectionAdapter(this));


        final AcceleratorMenuItem deleteFieldMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        deleteFieldMenu.setText("Delete selected field");
        deleteFieldMenu.setImage(IconRegistry.getIcon(IconKey.FieldRemove));
        deleteFieldMenu.addSelectionListener(new DeleteSelectionAdapter(this));

        final AcceleratorMenuItem flattenFieldMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        flattenFieldMenu.setText("Flatten selected object/array");
        flattenFieldMenu.setImage(IconRegistry.getIcon(IconKey.Flatten));
        flattenFieldMenu.addSelectionListener(new FlattenFieldListener(this));

        final AcceleratorMenuItem relateFieldMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        relateFieldMenu.setText("Relate selected collection with another");
        relateFieldMenu.setImage(IconRegistry.getIcon(IconKey.LinkBlue));
        relateFieldMenu.addSelectionListener(new RelateCollectionListener(this));

        final AcceleratorMenuItem extractCollectionMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        extractCollectionMenu.setText("Extract selected field to a different collection");
        extractCollectionMenu.setImage(IconRegistry.getIcon(IconKey.Extract));
        extractCollectionMenu.addSelectionListener(new ExtractCollectionListener(this));


        final AcceleratorMenuItem unwindFieldMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        unwindFieldMenu.setText("Unwind selected array/object");
        unwindFieldMenu.setImage(IconRegistry.getIcon(IconKey.Unwind));
        unwindFieldMenu.addSelectionListener(new UnwindSelectionAdapter(this));

        new MenuItem(menu, SWT.SEPARATOR);

        final AcceleratorMenuItem moveUpMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        moveUpMenu.setText("Move selected field up");
        moveUpMenu.setImage(IconRegistry.getIcon(IconKey.MoveUp));
        moveUpMenu.addSelectionListener(new MoveUpSelectionAdapter(this));

        final AcceleratorMenuItem moveDownMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        moveDownMenu.setText("Move selected field down");
        moveDownMenu.setImage(IconRegistry.getIcon(IconKey.MoveDown));
        moveDownMenu.addSelectionListener(new MoveDownSelectionAdapter(this));

        final AcceleratorMenuItem moveToParentMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        moveToParentMenu.setText("Move selected field to parent");
        moveToParentMenu.setImage(IconRegistry.getIcon(IconKey.PrevPage));
        moveToParentMenu.addSelectionListener(new MoveToParentAdapter(this));

        final AcceleratorMenuItem embedMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        embedMenu.setText("Embed selected field");
        embedMenu.setImage(IconRegistry.getIcon(IconKey.NextPage));
        embedMenu.addSelectionListener(new EmbedSelectionAdapter(this));

        new MenuItem(menu, SWT.SEPARATOR);
        final AcceleratorMenuItem undoMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        undoMenu.setText("Undo");
        undoMenu.setImage(IconRegistry.getIcon(IconKey.Undo));
        // The shown shortcuts match bindKeys: MOD1+Z for undo and MOD1+MOD2+Z, MOD2 being Shift,
        // for redo.
        undoMenu.setAccelerator(SWT.MOD1 + 'Z');
        undoMenu.addSelectionListener(new UndoListener(this));

        final AcceleratorMenuItem redoMenu = new AcceleratorMenuItem(menu, SWT.NONE);
        redoMenu.setImage(IconRegistry.getIcon(IconKey.Redo));
        redoMenu.setText("Redo");
        redoMenu.setAccelerator(SWT.MOD1 + SWT.MOD2 + 'Z');
        redoMenu.addSelectionListener(new RedoListener(this));

        // ContextMenuAdapter receives every item of this menu; the toolbar state is set separately
        // by updateTargetButtons.
        menu.addMenuListener(new ContextMenuAdapter(this, changeSourceMenu, changeTypeMenu, addFieldMenu, renameFieldMenu, deleteFieldMenu, flattenFieldMenu, relateFieldMenu, extractCollectionMenu, moveUpMenu, moveDownMenu, moveToParentMenu,embedMenu, unwindFieldMenu, undoMenu, redoMenu));

        return menu;
    }


    // The source tree toolbar follows the selection: with nothing selected a field can be added at
    // the root, during a name edit everything is off, and rename or delete apply only to manually added
    // fields.
    final void updateSourceButtons() {
        IStructuredSelection sel = sourceTree.getStructuredSelection();
        if(sel.isEmpty()) {
            addMissingItem.setEnabled(true);

            renameManualItem.setEnabled(false);
            deleteManualItem.setEnabled(false);
        }
        else if(editingName){
            addMissingItem.setEnabled(false);
            renameManualItem.setEnabled(false);
            deleteManualItem.setEnabled(false);
        }
        else {
            DocumentField column = (DocumentField) sel.getFirstElement();
            // _id cannot receive a missing field.
            addMissingItem.setEnabled(!column.getPath().equals("_id"));
            if(manualFieldNames.contains(column.getPath())) {
                renameManualItem.setEnabled(true);
                deleteManualItem.setEnabled(true);
            }
            else {
                renameManualItem.setEnabled(false);
                deleteManualItem.setEnabled(false);
            }
        }

    }

    // Sets every target toolbar item from the selection; an empty selection turns all field
    // actions off.
    private void updateTargetButtons(IStructuredSelection sel) {
        if(sel.isEmpty()) {
            changeSourceItem.setEnabled(false);
            changeTypeItem.setEnabled(false);
            addFieldItem.setEnabled(false);
            renameFieldItem.setEnabled(false);
            deleteFieldItem.setEnabled(false);
            flattenItem.setEnabled(false);
            relateItem.setEnabled(false);
            extractItem.setEnabled(false);
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
            moveToParentItem.setEnabled(false);
            embedItem.setEnabled(false);
            unwindItem.setEnabled(false);

        }
        else {
            // A multi-selection is usable only when it holds no collection and all fields share
            // one parent; then only delete and moving stay on. mn and mx track the lowest and
            // highest sibling index: indices 1 and 3 under a parent with 4 children allow up (1 >
            // 0) but not down (3 is the last).
            if(sel.size() > 1) {
                boolean invalid = false;
                FieldNode same = null;
                int mn = -1;
                int mx = -1;
                for(Object l : sel.toList()) {
                    if(l instanceof CollectionNode) {
                        invalid = true;
                        break;
                    }
                    FieldNode f = (FieldNode) l;
                    if(same == null) {
                        same = f.getParent();
                    }
                    else if(f.getParent() != same) {
                        invalid = true;
                        break;
                    }
                    int kl = f.getParent().getChildren().indexOf(f);
                    if(mn == -1) {
                        mn = kl;
                        mx = kl;
                    }
                    else if(kl < mn) {
                        mn = kl;
                    }
                    else if(kl > mx) {
                        mx = kl;
                    }

                }

                if(invalid) {
                    changeSourceItem.setEnabled(false);
                    changeTypeItem.setEnabled(false);
                    addFieldItem.setEnabled(false);
                    renameFieldItem.setEnabled(false);
                    deleteFieldItem.setEnabled(false);
                    flattenItem.setEnabled(false);
                    relateItem.setEnabled(false);
                    extractItem.setEnabled(false);
                    moveUpItem.setEnabled(false);
                    moveDownItem.setEnabled(false);
                    moveToParentItem.setEnabled(false);
                    embedItem.setEnabled(false);
                    unwindItem.setEnabled(false);
                }
                else {
                    changeSourceItem.setEnabled(false);
                    changeTypeItem.setEnabled(false);
                    addFieldItem.setEnabled(false);
                    renameFieldItem.setEnabled(false);
                    deleteFieldItem.setEnabled(true);
                    flattenItem.setEnabled(false);
                    relateItem.setEnabled(false);
                    extractItem.setEnabled(false);
                    moveUpItem.setEnabled(mn>0);
                    moveDownItem.setEnabled(mx<same.getChildren().size()-1);
                    moveToParentItem.setEnabled(false);
                    embedItem.setEnabled(false);
                    unwindItem.setEnabled(false);
                }

                unwindItem.setEnabled(false);
                return;
            }

            // Collection nodes have no parent, so for them fields stays empty.
            FieldNode column = (FieldNode) sel.getFirstElement();
            FieldNode parent = column.getParent();
            List<FieldNode> fields = new ArrayList<>();
            if(parent != null) {
                fields = parent.getChildren();
            }



            // A collection can take new fields and be deleted, and can be related when another
            // target exists.
            if(column instanceof CollectionNode) {
                changeSourceItem.setEnabled(false);
                changeTypeItem.setEnabled(false);
                addFieldItem.setEnabled(true);
                renameFieldItem.setEnabled(false);
                deleteFieldItem.setEnabled(true);
                flattenItem.setEnabled(false);
                relateItem.setEnabled(targetsByCollection.size()>1);
                extractItem.setEnabled(false);
                moveUpItem.setEnabled(false);
                moveDownItem.setEnabled(false);
                moveToParentItem.setEnabled(false);
                embedItem.setEnabled(false);
                unwindItem.setEnabled(false);

            }
            else if(column.getName().equals("_id")) {
                changeSourceItem.setEnabled(false);
                changeTypeItem.setEnabled(false);
                addFieldItem.setEnabled(true);
                renameFieldItem.setEnabled(false);
                deleteFieldItem.setEnabled(true);
                flattenItem.setEnabled(false);
                relateItem.setEnabled(targetsByCollection.size()>1);
                extractItem.setEnabled(false);
                moveUpItem.setEnabled(fields.indexOf(column) > 0);
                moveDownItem.setEnabled(fields.indexOf(column) < fields.size()-1);
                moveToParentItem.setEnabled(false);
                embedItem.setEnabled(false);
                unwindItem.setEnabled(false);

            }
            else {
                // Read-only source fields keep only the common actions below. Change type needs a
                // source path, flatten needs children, unwind an array or children, moving to
                // parent a parent that is not the collection, and embed a previous sibling.
                if(column instanceof SourceField) {
                    SourceField f = (SourceField) column;
                    changeSourceItem.setEnabled(!f.isReadOnly());
                    changeTypeItem.setEnabled(!f.isReadOnly() && !Strings.isNullOrEmpty(column.getSourcePath()));
                    flattenItem.setEnabled(!f.isReadOnly() && f.hasChildren());
                    extractItem.setEnabled(!f.isReadOnly());
                    unwindItem.setEnabled(!f.isReadOnly() && (column.isArray() || column.hasChildren()));
                    moveToParentItem.setEnabled(!f.isReadOnly() && !(column.getParent() instanceof CollectionNode));
                    embedItem.setEnabled(!f.isReadOnly() && fields.indexOf(column) > 0);
                    relateItem.setEnabled(!f.isReadOnly() && targetsByCollection.size()>1);
                }
                else {
                    changeSourceItem.setEnabled(false);
                    changeTypeItem.setEnabled(false);
                    flattenItem.setEnabled(false);
                    extractItem.setEnabled(false);
                    unwindItem.setEnabled(column.isArray() || column.hasChildren());
                    moveToParentItem.setEnabled(!(column.getParent() instanceof CollectionNode));
                    embedItem.setEnabled(false);
                    relateItem.setEnabled(targetsByCollection.size()>1);

                }

                addFieldItem.setEnabled(true);
                // Children of an array are named by their index, so they cannot be renamed.
                renameFieldItem.setEnabled(!column.getParent().isArray());
                deleteFieldItem.setEnabled(true);
                moveUpItem.setEnabled(fields.indexOf(column) > 0);
                moveDownItem.setEnabled(fields.indexOf(column) < fields.size()-1);

            }
        }
    }

    // Stores the new source and scan settings, keeps the open connection when the connection id is
    // unchanged and opens the new one otherwise. With existing targets the user chooses to keep
    // them (Yes), drop them (No) or stop before scanning (Cancel, returned as null).
    private void changeSource(CollectionSource newSource, ScanSettings scanSettings) {
        UUID oldId = model.getSource().getConnectionId();
        model.setSource(newSource);
        model.setScanConfig(scanSettings);
        sourceSelector.setPath(newSource.getCollection());
        if(connection == null || !oldId.equals(newSource.getConnectionId())) {
            connection = AppWindow.current().getController().getOrOpenConnection(newSource.getConnectionId(), false);
        }

        if(connection == null) {
            MessageDialogs.showError(getShell(), "Failed to connect", "Failed to connect to the selected source.");
            return;
        }

        boolean mergeTargets = false;
        if(!model.getSchemaKeys().isEmpty()) {
            Boolean result = MessageDialogs.showYesNoCancel(getShell(), "New source", "The reschema source has changed. Would you like to keep the current target configuration?");
            if(result == null) {
                return;
            }
            mergeTargets = result;
        }

        scanSource(newSource, scanSettings, mergeTargets);
    }

    // Rescans with the current targets kept.
    public void changeScanMethod(SourceData source, ScanSettings scanSettings) {
        scanSource(source, scanSettings, true);
    }
    // Shows the scanning panel and scans the source with the chosen mode and document count
    // through SchemaScanner. Without mergeTargets, all targets, transformations, pages and log
    // lines are cleared first. On success the new schema and type breakdown replace the old ones,
    // undo history restarts from the current targets and a new sample session starts; on failure
    // the source schema is cleared and adding targets is disabled. Either way a notification
    // offers to change the scan method.
    public void scanSource(SourceData source, ScanSettings scanSettings, boolean mergeTargets) {

        ScanMode scanOption = scanSettings.getScanMode();
        int skip = scanSettings.getNumDocsToScan();


        stackLayout.topControl = scanningPanel;
        stackComposite.layout();
        // Start time, read by both callbacks to keep the scanning panel up for a minimum time.
        long t = System.currentTimeMillis();
        if(connection != null) {

            if(!mergeTargets) {
                logLines.clear();
                targetsByCollection.clear();
                model.getEntries().clear();
                model.getSchemaKeys().clear();
                for(TargetPage tp : targetPages.values()) {
                    tp.dispose();
                }
                targetPages.clear();
                updateLogText();
                refreshTargets();
            }

            // Adding missing fields stays blocked until a scan result arrives.
            addMissingItem.setEnabled(false);

        schemaScanner.scanSchema(source.queryLimited(connection, scanOption, skip),
                 (BiConsumer<RootDocument, Integer>) (newKd, subsetSize) -> {
                    if(sourceDocument != null) {
                        Set old = new HashSet<>(sourceDocument.getChildren());
                        Set _new = new HashSet<>(newKd.getChildren());

                        Set diff = Sets.difference(_new, old);
                    }

                    // Type breakdowns are built per field path, breadth first over the new schema:
                    // pop takes from the front and children join the back, so every nested field
                    // ends up in the map under its full path.
                    Map<String, Map<FieldType, Double>> typeBreakdowns = new HashMap<>();

                    Deque<DocumentField> queue = new ArrayDeque<>(newKd.getChildren());
                    while(!queue.isEmpty()) {
                        DocumentField n = queue.pop();

                        Map<FieldType, Double> types = new HashMap<>();
                        for(Map.Entry entry : (List<Map.Entry>) (List) SqlColumnMapping.getWeightedTypes(n)) {
                            types.put((FieldType) entry.getKey(), (Double) entry.getValue());
                        }
                        typeBreakdowns.put(n.getPath(), types);

                        if(n.hasChildren()) {
                            queue.addAll(n.getChildren());
                        }
                    }

                    // Widget and model updates run on the display thread and are skipped when the
                    // view was disposed in the meantime.
                    SwtHelper.runAsyncOnDefaultDisplay(() -> {

                            if(SwtHelper.isWidgetNullOrDisposed(ReschemaView.this)) {
                                return;
                            }

                            sourceDocument = newKd;
                            model.setSourceSchema(sourceDocument);
                            model.setTypeBreakdown(typeBreakdowns);
                            sourceTree.setInput(sourceDocument.getChildren().toArray(new DocumentField[0]));
                            sourceTree.getTree().redraw();
                            // Snapshots from before the scan are dropped, and publishTargets then
                            // makes the current targets the first entry.
                            undoHistory.clearHistory();

                            publishTargets();
                            addMissingItem.setEnabled(true);

                            long elapsed = System.currentTimeMillis() - t;

                            // keep the scanning panel visible for at least a second
                            if(elapsed<1000) {
                                try {
                                    Thread.sleep(1000-elapsed);
                                } catch (InterruptedException e1) {}
                            }

                            stackLayout.topControl = treePanel;
                            stackComposite.layout();

                            addTargetItem.setEnabled(true);
                            onChanged.run();

                            // The previous session is stopped before a new one for this source
                            // takes its place.
                            if(scanSession != null) scanSession.stop();
                            scanSession = new SampleManager(connection, source, str -> SwtHelper.runAsyncOnDefaultDisplay(() ->{
                                addLogLine(str);
                                if(!SwtHelper.isWidgetNullOrDisposed(logText)) {
                                    updateLogText();
                                }
                            }));

                            scanSession.loadSamples();

                            // When targets were kept, pages are rebuilt for the new session and
                            // every stored transformation is replayed; without merging they were
                            // already cleared before the scan.
                            if(mergeTargets) {
                                for(TargetPage tp : targetPages.values()) {
                                    tp.dispose();
                                }
                                targetPages.clear();
                                for(CollectionRef ref: model.getSchemaKeys()) {
                                    addTargetPage(ref);
                                }
                                for(Transformation t2tr : model.getEntries()) {
                                    scanSession.applyTransformation(t2tr);
                                }
                            }
                            rebindTargetPages();

                            String msg = "Your selected collection scan method detected " + newKd.getFieldCount() + " fields. "+
                            "Missing fields can be found by changing the scan method, or added through the toolbar.";

                            // The notification's action calls onScanFinished with this view and
                            // reopens the scan wizard for this unit; a closed unit shows a warning
                            // instead.
                            MessageReporter.INSTANCE.show(getShell(), new Notification(NotificationType.SUCCESS, "Reschema unit #"+unitIdSupplier.get()+ " - scan finished", msg, "Change scan method", () -> {
                                if(!isDisposed()) {
                                    onScanFinished.accept(this);
                                    ScanWizard wz = new ScanWizard("Change scan method");
                                    ExportWizardDialog wzdlg = new ExportWizardDialog(getShell(), wz);
                                    if(wzdlg.open() == Window.OK) {
                                        changeScanMethod(source, wz.getScanSettings());
                                    }
                                }
                                else {
                                    MessageDialogs.showWarning(AppWindow.current().getShell(), "Unit not available", "The selected unit has been closed and can no longer be accessed. To change the scan method  please open the unit once more and click the dropdown option next to 'Change/merge source'.");
                                }

                            }));
                    });
                },
                 (Consumer<Exception>) error -> {
                    Logger.error("Failed to scan: ", error );
                    SwtHelper.runAsyncOnDefaultDisplay(() -> {

                            if(SwtHelper.isWidgetNullOrDisposed(ReschemaView.this)) {
                                return;
                            }

                            // The failed scan leaves no source schema; targets stay, and the tree
                            // and pages are redrawn against the current session.
                            sourceDocument = null;
                            sourceTree.setInput(null);
                            model.setSourceSchema(sourceDocument);
                            sourceTree.refresh();
                            refreshTargets();

                            long elapsed = System.currentTimeMillis() - t;
                            // Same minimum display time as on success.
                            if(elapsed<1000) {
                                try {
                                    Thread.sleep(1000-elapsed);
                                } catch (InterruptedException e1) {}
                            }

                            stackLayout.topControl = treePanel;
                            stackComposite.layout();
                            rebindTargetPages();
                            addTargetItem.setEnabled(false);
                            onChanged.run();

                            MessageReporter.INSTANCE.show(getShell(), new Notification(NotificationType.ERROR, "Reschema unit #"+unitIdSupplier.get()+ " - scan failed", error.getMessage(), "Change scan method", () -> {
                                ScanWizard wz = new ScanWizard("Change scan method");
                                ExportWizardDialog wzdlg = new ExportWizardDialog(getShell(), wz);
                                if(wzdlg.open() == Window.OK) {
                                    changeScanMethod(source, wz.getScanSettings());
                                }

                            }));
                    });

                });
        }

    }

    // Renames a target field unless the name is unchanged or a sibling already has it, then
    // replays the collection and pushes a snapshot.
    final void renameFieldTo(FieldNode rn, String newName) {
        if(!rn.getName().equals(newName)) {
            if(rn.getParent().getChildren().stream().anyMatch(ccc -> ccc.getName().equals(newName))) {
                MessageDialogs.showError(getShell(), "Rename", "Cannot rename field to '" + newName +
                        "' because a field with that name already exists.");
                return;
            }
            CollectionRef ref = rn.getCollectionRef();
            rn.rename(newName);
            refreshTarget(ref, true);
            refreshTargets();
        }
    }

    // Each element is a Pair of a field and its new index in its parent; fields are removed and
    // reinserted in list order, and an array parent is renumbered after each move. An index
    // outside 0 to size-1 ends the call before that move and without any refresh. The refresh uses
    // the collection of the last field moved.
    final void moveFields(List toSwap) {

        CollectionRef cRef = null;

        for(Object o : toSwap) {
            Pair<FieldNode, Integer> tss = (Pair<FieldNode, Integer>) o;
            FieldNode f = tss.getFirst();
            int newIndex = tss.getSecond();

            if(newIndex < 0 || newIndex >= f.getParent().getChildren().size()) {
                return;
            }

            FieldNode tn = f.getParent();
            cRef = tn.getCollectionRef();
            tn.removeChild(f);
            tn.insertChild(f, newIndex);
            if(tn.isArray()) {
                int i = 0;
                for (FieldNode element : tn.getChildren()) {
                    element.setName(String.valueOf(i));
                    i++;
                }
            }
        }


        refreshTarget(cRef, true);
        refreshTargets();

    }

    // With a source field the child is built from it by addSourceField, sub-fields included;
    // otherwise it is an empty SourceField, marked as array for ARRAY. Either way the dialog's
    // name and type are applied afterwards.
    private void addField(String fieldName, FieldType type, DocumentField input, FieldNode parent) {

        CollectionRef cRef = parent.getCollectionRef();

        SourceField child;
        if(input != null) {
            child = parent.addSourceField(model.getTypeBreakdown(), input);

        }
        else {

            child = new SourceField(fieldName);
            if(type == FieldType.ARRAY) {
                child.setArray(true);
            }

            parent.addChild(child);
        }

        child.setName(fieldName);
        child.setType(type);
        // Under an array parent every child, the new one included, is renamed to its index,
        // replacing the chosen name.
        if(parent.isArray()) {
            int i = 0;
            for (FieldNode element : parent.getChildren()) {
                element.setName(String.valueOf(i));
                i++;
            }
        }


        refreshTarget(cRef, true);
        refreshTargets();

        // The new field is then focused, expanded and selected so the user sees where it went.
        targetTree.getTree().setFocus();
        targetTree.setExpandedState(child, true);
        targetTree.setSelection(new StructuredSelection(child));
    }

    // Drops the target's page and session registration and removes it from the map and project,
    // then resets every session target and replays all project transformations rather than only
    // one collection's.
    private void removeTarget(CollectionNode rn) {
        CollectionRef ref = rn.getCollectionRef();

        removeTargetPage(ref);
        targetsByCollection.remove(ref);
        model.setSchemas(targetsByCollection);

        scanSession.resetAllTargets();

        for(Transformation t : model.getEntries()) {
            scanSession.applyTransformation(t);
        }

        rebindTargetPages();
        publishTargets();

        refreshTargets();
        onChanged.run();
    }

    // Removes each field and renumbers array parents; _id ends the call with an error. The refresh
    // uses the collection of the last field removed; multi-delete is only enabled when all fields
    // share one parent.
    private void deleteFields(List l) {
        CollectionRef cRef = null;
        for(Object o : l) {
            FieldNode f = (FieldNode) o;
            if(f.getPath().equals("_id")) {
                MessageDialogs.showError(getShell(), "Delete", "Cannot delete field '_id'.");
                return;
            }
            FieldNode tn = f.getParent();
            cRef = f.getCollectionRef();
            tn.removeChild(f);
            if(tn.isArray()) {
                int i = 0;
                for (FieldNode element : tn.getChildren()) {
                    element.setName(String.valueOf(i));
                    i++;
                }
            }
        }

        refreshTarget(cRef, true);
        refreshTargets();
        onChanged.run();

    }

    // Moves f into the sibling at offset from it; embedField passes -1, the previous sibling. _id
    // can neither be moved nor receive fields, and a foreign key cannot receive them. A
    // SourceField target becomes ARRAY with an empty BsonArray if it is an array, otherwise OBJECT
    // with an empty BasicBSONObject, and f is appended as its last child; old and new parents are
    // renumbered when they are arrays.
    private void embedFieldAt(FieldNode f, int offset) {

        if(f.getPath().equals("_id")) {
            MessageDialogs.showError(getShell(), "Embed", "Cannot embed field '_id'");
            return;
        }
        CollectionRef cRef = f.getCollectionRef();
        FieldNode tn = f.getParent();
        if(tn != null) {

            List<FieldNode> children = new ArrayList<>(tn.getChildren());

            int x = children.indexOf(f);
            FieldNode target = children.get(x+offset);
            if(target.getPath().equals("_id")) {
                MessageDialogs.showError(getShell(), "Embed", "Cannot embed fields in '_id'");
                return;
            }
            if(target instanceof ForeignKeyNode) {
                MessageDialogs.showError(getShell(), "Embed", "Cannot embed fields in foreign keys");
                return;
            }
            if(target instanceof SourceField) {
                SourceField sf = ((SourceField)target);
                if(target.isArray()) {
                    sf.setType(FieldType.ARRAY);
                    sf.setValue(new BsonArray());
                }
                else {
                    sf.setType(FieldType.OBJECT);
                    sf.setValue(new BasicBSONObject());
                }
            }

            tn.removeChild(f);
            target.addChild(f);
            if(tn.isArray()) {
                int i = 0;
                for (FieldNode element : tn.getChildren()) {
                    element.setName(String.valueOf(i));
                    i++;
                }
            }
            if(target.isArray()) {
                int i = 0;
                for (FieldNode element : target.getChildren()) {
                    element.setName(String.valueOf(i));
                    i++;
                }
            }

            refreshTarget(cRef, true);
            refreshTargets();
            onChanged.run();
        }


    }

    // Moves f from its parent into the grandparent at the parent's index plus offset: with offset
    // 1 and grandparent [a, address, z], a field from inside address lands between address and z.
    // Both parents are renumbered when they are arrays.
    private void moveFieldIn(SourceField f, int offset) {
        CollectionRef cRef = f.getCollectionRef();
        FieldNode parent  = f.getParent();
        if(parent != null) {

            FieldNode target = parent.getParent();
            parent.removeChild(f);
            target.insertChild(f, target.getChildren().indexOf(parent)+offset);

            if(parent.isArray()) {
                int i = 0;
                for (FieldNode element : parent.getChildren()) {
                    element.setName(String.valueOf(i));
                    i++;
                }
            }
            if(target.isArray()) {
                int i = 0;
                for (FieldNode element : target.getChildren()) {
                    element.setName(String.valueOf(i));
                    i++;
                }
            }
        }

        refreshTarget(cRef, true);
        refreshTargets();
        onChanged.run();

    }

    // Replaces f by its children at f's position: [a, address{city, zip}, z] becomes [a, city,
    // zip, z]. A child name equal to the name of any field in f's parent, f itself included,
    // aborts with an error before anything changes.
    private void flattenFields(SourceField f) {
        CollectionRef cRef = f.getCollectionRef();
        FieldNode tn = f.getParent();

        for(FieldNode t : tn.getChildren()) {
            for(FieldNode kk : f.getChildren()) {
                if(t.getName().equals(kk.getName())) {
                    MessageDialogs.showError(AppWindow.current().getShell(), "Flatten", "Flattening this field would create a name clash, so the operation was aborted.");
                    return;
                }
            }
        }

        int x = tn.getChildren().indexOf(f);
        tn.removeChild(f);

        for(FieldNode c : f.getChildren()) {
            tn.insertChild(c, x);
            x++;
        }

        if(tn.isArray()) {
            int i = 0;
            for (FieldNode element : tn.getChildren()) {
                element.setName(String.valueOf(i));
                i++;
            }
        }

        refreshTarget(cRef, true);
        refreshTargets();
    }

    private void noopCheck(SourceField source, SourceField target) {

        source.getCollectionRef();
        target.getCollectionRef();

        new ArrayList<>();

        if(source.isArray()) {
            for(FieldNode ff : source.getChildren()) {
            }
        }
    }

    // Resets ref in the sample session and replays only that collection's transformations, then
    // pushes an undo snapshot when changed is true, rebinds pages, redraws the tree and notifies
    // the owner. ref must be a key of targetsByCollection. In debug builds the DEBUG tab lists
    // each target's display name followed by its transformation descriptions.
    private void refreshTarget(CollectionRef ref, boolean changed) {
        scanSession.resetTarget(ref);

        List<Transformation> transformations = targetsByCollection.get(ref).getTransformations();

        for(Transformation t : transformations) {
            scanSession.applyTransformation(t);
        }

        if(changed) {
            publishTargets();
        }
        rebindTargetPages();
        refreshTargets();

        onChanged.run();

        StringBuilder sb = new StringBuilder();

        for(Map.Entry<CollectionRef, CollectionNode> entry : targetsByCollection.entrySet()) {
            sb.append(entry.getKey().getDisplayName()+":\n");
            List<Transformation> tList = entry.getValue().getTransformations();
            String description = tList.stream().map(Transformation::getDescription).collect(Collectors.joining("\n"));
            sb.append(description);
            sb.append("\n\n");
        }

        if(AppLicense.isDebugVersion()) {
            debugText.setText(sb.toString());
        }

    }

    // Pushes a MapHolder holding copy() of each key and node, in targetsByCollection order, so
    // later edits to the live nodes do not alter the snapshot.
    final void publishTargets() {
        Map<CollectionRef, CollectionNode> map = new LinkedHashMap<>();
        for(Map.Entry<CollectionRef, CollectionNode> e : targetsByCollection.entrySet()) {
            map.put(e.getKey().copy(), e.getValue().copy());
        }

        MapHolder newMap = new MapHolder(map);
        undoHistory.push(newMap);
    }

    // First selected element, or null when nothing is selected; the element is cast to FieldNode.
    public FieldNode selectedTargetField() {
        FieldNode ret = null;
        if(targetTree.getStructuredSelection() != null) {
            ret = (FieldNode) targetTree.getStructuredSelection().getFirstElement();
        }
        return ret;
    }

    // All selected elements as FieldNodes, in selection order; empty when nothing is selected.
    public List selectedTargetFields() {
        List<FieldNode> list = new ArrayList<>();

        if(targetTree.getStructuredSelection() != null) {
            for(FieldNode o : (List<FieldNode>) targetTree.getStructuredSelection().toList()) {
                list.add( o);
            }
        }
        return list;
    }

    // Drag and drop inside the target tree moves only and uses text transfer;
    // TreeDragSourceAdapter and TreeDropSupport handle both ends.
    private void enableTargetDragDrop() {
        Transfer[] types = new Transfer[] { TextTransfer.getInstance()};
        targetTree.addDragSupport(DND.DROP_MOVE, types, new TreeDragSourceAdapter(this));
        targetTree.addDropSupport(DND.DROP_MOVE, types, new TreeDropSupport(this, targetTree));
    }

    // Installs an undo or redo snapshot. It is copied again so later edits leave the history
    // untouched, and the copy becomes the live target map in the view and project. Pages are then
    // matched to it: pages for A and C with a snapshot of A and B remove C's page and add B's.
    // Every session target is reset and all project transformations replayed before the tree and
    // pages are rebound.
    private Consumer<MapHolder> targetsListener() {
        return mh -> {

            Map<CollectionRef, CollectionNode> map = new LinkedHashMap<>();
            for(Map.Entry<CollectionRef, CollectionNode> e : mh.getMap().entrySet()) {
                map.put(e.getKey().copy(), e.getValue().copy());
            }

            model.setSchemas(map);
            targetsByCollection = map;

            Set<CollectionRef> toRemove = new HashSet<>(targetPages.keySet());
            toRemove.removeAll(targetsByCollection.keySet());
            Set<CollectionRef> toAdd = new HashSet<>(targetsByCollection.keySet());
            toAdd.removeAll(targetPages.keySet());
            for(CollectionRef tr : toRemove) {
                removeTargetPage(tr);
            }

            for(CollectionRef ta : toAdd) {
                addTargetPage(ta);
            }

            scanSession.resetAllTargets();
            for(Transformation t : model.getEntries()) {
                scanSession.applyTransformation(t);
            }

            refreshTargets();
            rebindTargetPages();

            updateUndoRedo();
        };
    }

    // Mirrors the history's can-undo and can-redo state on the toolbar buttons.
    private void updateUndoRedo() {
        undoItem.setEnabled(undoHistory.canUndo());
        redoItem.setEnabled(undoHistory.canRedo());
    }
}
