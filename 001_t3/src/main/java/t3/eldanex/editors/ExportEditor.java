/*
 * Lets the user edit one export unit's schema mapping as a tree, choose a target database or file,
 * run a monitored export and revert its results. Events from the export unit and from its
 * migration job drive the target panels: they switch between the database and file panels, reset
 * the value converter and drop stale revert data. A run takes an ExportExecution from the
 * controller, and its completion is polled on the UI thread. When it finishes, the log decides
 * between done and failed, and the result becomes the list of revert statements. A revert either
 * writes those statements to a script beside the export file or executes them on the SQL
 * connection, on a background thread that reports back to the UI thread.
 */
package t3.eldanex.editors;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.veltavio.DatabaseException;
import app.veltavio.SqlStatement;
import t3.veltavio.jdbc.SqlConnection;
import t3.utils.NamedThread;
import app.utils.connman.MongoConnection;
import app.utils.gui.Closable;
import app.utils.gui.FileChooser;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.sqlexport.ConverterFactory;
import t3.utils.sqlexport.ExportEvent;
import t3.utils.sqlexport.ExportExecution;
import t3.utils.sqlexport.ExportSettingEvent;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.LinkType;
import t3.utils.sqlexport.mongomappings.MappingListener;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.widgets.SwtHelper;

public class ExportEditor extends Composite implements Closable {

	/**
	 * Export unit being edited; the package's listener classes read it directly through their
	 * owner reference.
	 */
	final ExportUnit exporter;
	/**
	 * Supplies the Mongo and SQL connections, file choice, unit renaming and export executions;
	 * must be set before buildLayout, which already reads the SQL session.
	 */
	final MigrationToSqlTab controller;

	/**
	 * Most recent execution returned by the controller, or null when it returned none; it stays
	 * set after completion so its result can be read.
	 */
	private ExportExecution activeExport;
	/**
	 * Statements collected from the last export's result, or null when there are none; the revert
	 * item is enabled only while this is non-null and non-empty.
	 */
	private List revertStatements;

	/**
	 * Shows either databaseTargetPanel or fileTargetPanel, as chosen by updateTargetView.
	 */
	private StackLayout targetStackLayout;
	// parent composite below the selected external target export edition
	private Composite targetPanelStack;
	// panel with server target edition
	private Composite databaseTargetPanel;
	// panel with file target edition
	private Composite fileTargetPanel;

	/**
	 * Chooses which of the three database panels below is visible; only updateDatabaseLabel
	 * changes it.
	 */
	private StackLayout databaseStackLayout;
	private Composite databaseStackHost;
	private Composite noConnectionPanel;
	private Composite selectDatabasePanel;
	private Composite databaseNamePanel;
	private Label databaseNameLabel;
	private Link changeDatabaseLink;

	private FileChooser targetFileChooser;

	private ViewerModel mappingViewer;
	/**
	 * Package-visible so the listener classes can act on the mapping tree; it must exist before
	 * any call to updateToolbarState.
	 */
	MappingActions mappingActions;
	private ToolItem addMappingItem;
	private ToolItem addSiblingItem;
	private ToolItem removeItem;
	private ToolItem editItem;
	ToolItem includeToggleItem;
	private ToolItem moveUpItem;
	private ToolItem moveDownItem;
	private ToolItem runItem;
	private ToolItem revertItem;

	private DetailsView detailsView;

	/**
	 * The listener currently registered on the schema mapping; it has to be removed from that same
	 * mapping before another mapping replaces it.
	 */
	private MappingListener revertListener;

	// how often a running export is checked for completion, in ms
	private static final int EXPORT_POLL_MS = 500;


	public ExportEditor(Composite parent, ExportUnit exportUnit, MigrationToSqlTab controller) {
		super(parent, SWT.NONE);
		exporter = exportUnit;
		// Kept in a local so the dispose listener removes the very instance that was added;
		// evaluating the method reference again would create a different object.
		Consumer eventListener = (Consumer<ExportEvent>) this::onTargetSettingChanged;
		exporter.addListener(eventListener);
		Consumer settingListener = (Consumer<ExportSettingEvent>) this::onExportSettingChanged;
		exporter.getMigrationJob().addListener(settingListener);
		this.controller = controller;
		// Runs after both listeners and the controller are set, because building the target panel
		// already reads the SQL session and the migration job.
		buildLayout();
		// On dispose, detaches the viewer and the mapping listener and removes both listeners, so
		// later unit and job events no longer reach this disposed editor.
		addDisposeListener(ev -> {
			mappingViewer.setMapping(null);
			unregisterMappingListener();
			exportUnit.removeListener(eventListener);
			exportUnit.getMigrationJob().removeListener(settingListener);
		});
	}

	public ExportUnit getExporter() {
		return exporter;
	}


	/**
	 * Builds the layout of the editor: the toolbar with the mapping tree in one part of a split
	 * pane and the details view in the other.
	 */
	private void buildLayout() {
		// Painting stays off while the widgets are created and is turned back on at the end of
		// this method.
		setRedraw(false);
		setLayout(LayoutBuilder.gridLayout()
				.padding(3, 3, 0, 0).spacing(0, 5).build());

		SplitPane splitPane = new SplitPane(this, SWT.VERTICAL);
		splitPane.setLayout(LayoutBuilder.gridLayout().build());
		splitPane.setLayoutData(LayoutDataBuilder.fillData().grab(true, true).build());
		
		// toolbar and mapping tree
		Composite composite = new Composite(splitPane, SWT.NONE);
		composite.setLayout(LayoutBuilder.gridLayout().numColumns(1)
				.padding(0, 0, 0, 0).spacing(0, 0).build());
		composite.setLayoutData(LayoutDataBuilder.fillData().build());

			Composite toolbarHost  = new Composite(composite, SWT.NONE);
			// Three columns on the host, although only the single toolbar composite is placed in
			// it here.
			toolbarHost.setLayout(LayoutBuilder.compactGridLayout().numColumns(3)
					.spacing(0, 0).margins(0, 0).padding(0, 0, 5, 5).build());
			toolbarHost.setLayoutData(LayoutDataBuilder.alignedData().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
			buildToolbar(toolbarHost);

			SplitPane treePane = new SplitPane(composite, SWT.VERTICAL);
			treePane.setLayout(LayoutBuilder.gridLayout().build());
			treePane.setLayoutData(LayoutDataBuilder.fillData().grab(true, true).build());
			mappingViewer = new ViewerModel(treePane, SWT.NONE);
			// Ctrl/Cmd+T in the tree opens the export options dialog.
			mappingViewer.getViewer().getTree().addKeyListener(new ExportShortcutListener(this));
			// Any selection change refreshes the enabled state of the toolbar buttons and, for a
			// selected field, the details view.
			mappingViewer.getViewer().addSelectionChangedListener(event -> onViewSelectionChanged());
			mappingActions = new MappingActions(mappingViewer);

		// details view
		detailsView = new DetailsView(splitPane, SWT.NONE);
		detailsView.setLayoutData(LayoutDataBuilder.fillData().grab(true, true).build());

		setRedraw(true);
	}

	/**
	 * Shows the mapping (a new one is built asynchronously from sampled documents), applies the
	 * current converter settings, forgets the revert data of earlier runs and expands the tree
	 * only after pending UI work has run.
	 */
	public void activate(boolean newMapping) {
		exportMappings(newMapping);
		applyMappingSettings();
		clearRevertList();
		SwtHelper.asyncExecIfAlive(mappingViewer, () -> {
			mappingViewer.expandAll();
			mappingViewer.setFocus();
		});
	}

	private void buildToolbar(Composite hostComposite) {
		Composite compositeToolbar = new Composite(hostComposite, SWT.NONE);
		compositeToolbar.setLayout(LayoutBuilder.compactGridLayout().spacing(5, 0).margins(0, 0).numColumns(3)
				.build());
		compositeToolbar.setLayoutData(LayoutDataBuilder.alignedData()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		ToolBar toolbar = new ToolBar(compositeToolbar, SWT.FLAT | SWT.LEFT);
		toolbar.setLayout(LayoutBuilder.gridLayout().build());
		toolbar.setLayoutData(LayoutDataBuilder.fillData().grab(false, false).build());

		// Appends the platform text of an accelerator to a tooltip, e.g. "New mapping" with
		// MOD1+'T' gives "New mapping (Ctrl+T)" where MOD1 is Ctrl.
		final BiFunction<String, Integer, String> labelFormatter = (label, accel) -> {
			return label + " (" + LegacyActionTools.convertAccelerator(accel) + ")";
		};

		// The new mapping item is not kept in a field, so updateToolbarState never disables it.
		ToolItem item = new ToolItem(toolbar, SWT.PUSH);
		item.setImage(IconRegistry.getIcon(IconKey.File));
		item.setToolTipText(labelFormatter.apply("New mapping", SWT.MOD1 + 'T'));
		item.addSelectionListener(new AddMappingListener(this));
		item = new ToolItem(toolbar, SWT.SEPARATOR);
		addMappingItem = new ToolItem(toolbar, SWT.PUSH);
		addMappingItem.setImage(IconRegistry.getIcon(IconKey.AddChildMapping));
		addMappingItem.setToolTipText(labelFormatter.apply("Add child mapping to selection",
				SWT.ALT + 'K'));
		addMappingItem.addSelectionListener(new AddChildMappingListener(this));
		addSiblingItem = new ToolItem(toolbar, SWT.PUSH);
		addSiblingItem.setImage(IconRegistry.getIcon(IconKey.AddSiblingMapping));
		addSiblingItem.setToolTipText(labelFormatter.apply("Add sibling mapping to selection",
				SWT.ALT + 'J'));
		addSiblingItem.addSelectionListener(new AddSiblingListener(this));
		removeItem = new ToolItem(toolbar, SWT.PUSH);
		removeItem.setImage(IconRegistry.getIcon(IconKey.Delete));
		// SWT.DEL is a char constant, so the cast to int is needed for it to box to the
		// formatter's Integer parameter; the same holds for SWT.CR below.
		removeItem.setToolTipText(labelFormatter.apply("Remove the selected mapping(s)", (int) SWT.DEL));
		removeItem.addSelectionListener(new RemoveMappingListener(this));
		item = new ToolItem(toolbar, SWT.SEPARATOR);
		editItem = new ToolItem(toolbar, SWT.PUSH);
		editItem.setImage(IconRegistry.getIcon(IconKey.Edit));
		editItem.setToolTipText(labelFormatter.apply("Edit the selected mapping", (int) SWT.CR));
		editItem.addSelectionListener(new EditMappingListener(this));
		// A CHECK item, so it can show a pressed state; updateToolbarState keeps its selection and
		// icon in step with the selected mappings.
		includeToggleItem = new ToolItem(toolbar, SWT.CHECK);
		includeToggleItem.setImage(IconRegistry.getIcon(IconKey.IncludeMapping));
		includeToggleItem.setToolTipText(labelFormatter.apply("Include or exclude the selected mapping(s)",
				MappingActions.INCLUDE_ACCELERATOR));
		includeToggleItem.addSelectionListener(new IncludeToggleListener(this));
		item = new ToolItem(toolbar, SWT.SEPARATOR);
		moveUpItem = new ToolItem(toolbar, SWT.PUSH);
		moveUpItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
		moveUpItem.setToolTipText(labelFormatter.apply("Move the selected mapping up",
				MappingActions.MOVE_UP_ACCELERATOR));
		moveUpItem.addSelectionListener(new MoveUpListener(this));
		moveDownItem = new ToolItem(toolbar, SWT.PUSH);
		moveDownItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
		moveDownItem.setToolTipText(labelFormatter.apply("Move the selected mapping down",
				MappingActions.MOVE_DOWN_ACCELERATOR));
		moveDownItem.addSelectionListener(new MoveDownListener(this));
		item = new ToolItem(toolbar, SWT.SEPARATOR);
		runItem = new ToolItem(toolbar, SWT.PUSH);
		runItem.setImage(IconRegistry.getIcon(IconKey.Run));
		runItem.setToolTipText("Run monitored export (with logs and option to revert)");
		runItem.addSelectionListener(new RunExportListener(this));
		revertItem = new ToolItem(toolbar, SWT.PUSH);
		revertItem.setImage(IconRegistry.getIcon(IconKey.Undo));
		revertItem.setToolTipText("Revert most recent monitored export");
		// Stays disabled until a finished export supplies revert statements.
		revertItem.setEnabled(false);
		revertItem.addSelectionListener(new RevertExportListener(this));
		item = new ToolItem(toolbar, SWT.SEPARATOR);


		//
		// configure target panel
		//
		buildTargetPanel(compositeToolbar);
	}

	private void buildTargetPanel(Composite compositeToolbar) {
		Composite hostComposite = new Composite(compositeToolbar, SWT.NONE);
		hostComposite.setLayout(LayoutBuilder.compactGridLayout().margins(0, 0).build());
		hostComposite.setLayoutData(LayoutDataBuilder.alignedData().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		// composite with stack layout to contain database and file target panels
		targetPanelStack = new Composite(hostComposite, SWT.NONE);
		targetStackLayout = new StackLayout();
		targetPanelStack.setLayout(targetStackLayout);
		targetPanelStack.setLayoutData(LayoutDataBuilder.alignedData().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		// database target panel
		// --------------------------
		databaseTargetPanel = new Composite(targetPanelStack, SWT.NONE);
		databaseTargetPanel.setLayout(LayoutBuilder.compactGridLayout().numColumns(2).margins(0, 0).spacing(5, 0)
				.build());
		// row 1
		Label label = new Label(databaseTargetPanel, SWT.NONE);
		label.setText("Target Database: ");
		// row 1 col 2
		databaseStackHost = new Composite (databaseTargetPanel, SWT.NONE);
		databaseStackHost.setLayout(LayoutBuilder.compactGridLayout().build());
		databaseStackHost.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());
		// This stack layout replaces the grid layout set just above, so the host shows one of the
		// three panels below.
		databaseStackLayout = new StackLayout();
		databaseStackHost.setLayout(databaseStackLayout);

		noConnectionPanel = new Composite (databaseStackHost, SWT.NONE);
		noConnectionPanel.setLayout(LayoutBuilder.compactGridLayout().build());
		noConnectionPanel.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());
		Link link = new Link(noConnectionPanel, SWT.NONE);
		link.setText("<a>Connect a server on the overview tab ...</a> ");
		// Selects the first tab of the editor's tab folder, where a server can be connected.
		link.addSelectionListener(new SelectFirstTabListener(this));

		selectDatabasePanel = new Composite (databaseStackHost, SWT.NONE);
		selectDatabasePanel.setLayout(LayoutBuilder.compactGridLayout().build());
		selectDatabasePanel.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());
		link = new Link(selectDatabasePanel, SWT.NONE);
		link.setText("<a>Select a target database ...</a>");
		link.addSelectionListener(new SelectTargetDatabaseListener(this));

		databaseNamePanel = new Composite (databaseStackHost, SWT.NONE);
		databaseNamePanel.setLayout(LayoutBuilder.compactGridLayout().numColumns(4).build());
		databaseNamePanel.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());
		label = new Label(databaseNamePanel, SWT.NONE);
		label.setImage(IconRegistry.getIcon(IconKey.Database));
		databaseNameLabel = new Label(databaseNamePanel, SWT.NONE);
		// Placeholder; updateDatabaseLabel overwrites it whenever the unit has a non-blank target
		// database.
		databaseNameLabel.setText("<database name goes here>");
		changeDatabaseLink = new Link(databaseNamePanel, SWT.NONE);
		changeDatabaseLink.setText("<a>(change)</a>");
		// Only visible while the SQL session is open, as decided in updateDatabaseLabel.
		changeDatabaseLink.addSelectionListener(new ChangeDatabaseListener(this));

		// file target panel
		// --------------------------
		fileTargetPanel = new Composite(targetPanelStack, SWT.NONE);
		fileTargetPanel.setLayout(LayoutBuilder.compactGridLayout().numColumns(2).padding(0, 0, 2, 0)
				.margins(0, 0).spacing(5, 0).build());
		label = new Label(fileTargetPanel, SWT.NONE);
		label.setText("Target File: ");
		// A path typed into the chooser is stored on the export unit, and the browse action is
		// handed to the controller.
		targetFileChooser = new FileChooser(fileTargetPanel, (Consumer<String>) exporter::setTargetFilePath, () -> {
			controller.chooseExportFile(exporter);
			return null;
		});

		// Picks the initial panel; it must come after both the database and the file panel are
		// built.
		updateTargetView();
	}

	// update methods
	// -----------------------------------------------------------------------------------------------------------------

	private void onViewSelectionChanged() {
		// When the selection is not a field, the details view keeps what it showed before.
		updateToolbarState();
		FieldMapping field = mappingViewer.getSelectedField();
		if (field != null) {
			detailsView.showField(field);
		}
	}

	/**
	 * Run after any change to the target; revert works on the current target path or database, so
	 * statements from an earlier run must not be applied to a new target.
	 */
	private void refreshAll() {
		clearRevertList();
		enableRunItem();
	}

	// callback for export target settings listener
	private void onTargetSettingChanged(ExportEvent setting) {
		// Events other than these two are ignored.
		if (ExportEvent.TargetDatabase.equals(setting)) {
			updateDatabaseLabel();
			refreshAll();
		} else if (ExportEvent.TargetFilePath.equals(setting)) {
			updateFileField();
			refreshAll();
		}
	}

	// callback for migration to SQL settings listener
	private void onExportSettingChanged(ExportSettingEvent setting) {
		// A change of target kind or connection alters the metadata used for value conversion, so
		// the converter is set again; a directory change affects only the file field.
		if (ExportSettingEvent.ExportToServer.equals(setting)) {
			updateTargetView();
			applyMappingSettings();
			refreshAll();
		} else if (ExportSettingEvent.TargetConnectionId.equals(setting)) {
			updateDatabaseLabel();
			applyMappingSettings();
			refreshAll();
		} else if (ExportSettingEvent.TargetDirectoryPath.equals(setting)) {
			updateFileField();
			refreshAll();
		} else if (ExportSettingEvent.TargetSqlFormat.equals(setting)) {
			applyMappingSettings();
			refreshAll();
		}
	}

	// update view methods

	private void updateTargetView() {
		// The migration job decides the panel: true shows the database panel, false the file
		// panel.
		if (exporter.getMigrationJob().isExportToServer()) {
			updateDatabaseLabel();
			targetStackLayout.topControl = databaseTargetPanel;
		} else {
			updateFileField();
			targetStackLayout.topControl = fileTargetPanel;
		}
		// Lays out the stack again so the new top control becomes visible.
		targetPanelStack.layout(true, true);
	}

	private void updateDatabaseLabel() {
		SqlConnection sqlConnection = getConnection();
		// Counts as connected only with a session that is not closed.
		boolean isConnected = sqlConnection != null && !sqlConnection.isClosed();
		// Example: target "sales" while disconnected shows the name with the change link hidden; a
		// blank target shows the select link when connected and the connect link otherwise.
		if (StringUtils.isNotBlank(exporter.getTargetDatabase())) {
			databaseNameLabel.setText(exporter.getTargetDatabase());
			changeDatabaseLink.setVisible(isConnected);
			databaseStackLayout.topControl = databaseNamePanel;
		} else if (isConnected) {
			databaseStackLayout.topControl = selectDatabasePanel;
		} else {
			databaseStackLayout.topControl = noConnectionPanel;
		}
		databaseStackHost.layout(true, true);
	}

	private void updateFileField() {
		// A null path becomes "", so the comparison below never meets null.
		String targetFileName = StringUtils.trimToEmpty(exporter.getTargetFilePath());
		// The path is only pushed when it differs from what the chooser already holds.
		if (!targetFileName.equals(targetFileChooser.getPath())) {
			targetFileChooser.setPath(targetFileName);
		}
		String dirname = exporter.getMigrationJob().getTargetDirectoryPath();
		// A blank or null directory becomes "", and new File("") is not a directory, so the
		// chooser falls back to file mode.
		dirname = StringUtils.trimToEmpty(dirname);
		final File dir = new File (dirname);
		if (dir.isDirectory()) {
			targetFileChooser.setDirectoryMode(true);
		} else {
			targetFileChooser.setDirectoryMode(false);
		}
	}

	/**
	 * Updates whether the buttons in the toolbar are enabled based on the current selection.
	 */
	final void updateToolbarState() {
		addMappingItem.setEnabled(mappingActions.canAddChild());
		addSiblingItem.setEnabled(mappingActions.canAddSibling());
		removeItem.setEnabled(mappingActions.canRemove());
		editItem.setEnabled(mappingActions.canEdit());
		moveUpItem.setEnabled(mappingActions.canMoveUp());
		moveDownItem.setEnabled(mappingActions.canMoveDown());
		final boolean included = mappingActions.isIncluded();
		// Both the check state and the icon follow the selection, so the toggle shows whether the
		// selected mappings are included.
		includeToggleItem.setSelection(included);
		includeToggleItem.setImage(IconRegistry.getIcon(included ?
				IconKey.IncludeMappingToggled : IconKey.IncludeMapping));
		boolean enabled = mappingActions.canToggleInclude();
		includeToggleItem.setEnabled(enabled);
	}

	private MongoConnection getConnectionManager() {
		// May be null when no Mongo connection exists; callers check for it.
		return controller.getConnection();
	}

	private SqlConnection getConnection() {
		// May be null; callers check before using it.
		return controller.getSqlSession();
	}

	/**
	 *  Sets the value converter of the target relation based on the target SQL format and,
	 *  for server exports, the metadata of the target connection, then refreshes the fields.
	 */
	private void applyMappingSettings() {
		RelationMapping mapping = exporter.getSchemaMapping();
		// Nothing to configure until a mapping exists.
		if (mapping == null) {
			return;
		}
		// Stays null for file exports or when there is no SQL session, in which case the converter
		// is created from the SQL format alone.
		DatabaseMetaData metaData = null;
		if (exporter.getMigrationJob().isExportToServer()) {
			SqlConnection con = getConnection();
			if (con != null) {
				metaData = con.getMetaData();
			}
		}
		mapping.getTargetSettings().getValueConverter()
				.setConverter(ConverterFactory.create(exporter.getMigrationJob()
				.getTargetSqlFormat(), metaData));
		// Recomputes the fields with the new converter before the tree is refreshed to show them.
		mapping.refreshFields();
		mappingViewer.getViewer().refresh();
	}

	/**
	 * For a new model on a connected server, samples documents of the source collection and builds
	 * the mapping from them; otherwise shows the existing mapping.
	 * 
	 * @param isNewModel flag indicating whether a new export model should be created
	 */
	void exportMappings(boolean isNewModel) {
		MongoConnection connection = getConnectionManager();
		// Sampling needs both a new model and a live Mongo connection; in every other case the
		// stored mapping is shown unchanged.
		if (isNewModel && connection != null && connection.isConnected()) {
			String dbName = exporter.getSourceDatabase();
			String collName = exporter.getSourceCollection();
			// Only the first 50 documents of the collection are sampled to infer the fields.
			final int maxDocuments = 50;
			DocumentSampler sampler = new DocumentSampler(this);
			// The sampler's result is handed to the UI thread through asyncExecIfAlive, where the
			// units go to the details view and the root field is set on the existing mapping.
			sampler.sample(connection, dbName, collName, maxDocuments,
					(BiConsumer<ExportField, List>) (rootField, units) -> SwtHelper.asyncExecIfAlive(this,
							() -> {
								detailsView.setUnits(units);
				setMapping(exporter.getSchemaMapping().withRootField(rootField));
							}));
		} else {
			setMapping(exporter.getSchemaMapping());
		}
	}

	/**
	 * Launches the export options dialog and creates a new mapping, either from the current root
	 * field or from freshly sampled documents.
	 */
	public void runExportDialog() {
		Shell shell = getShell();
		// The dialog is told whether a Mongo connection is available.
		ExportOptionsDialog dlg = new ExportOptionsDialog(shell, getConnectionManager() != null);
		if (dlg.open() == Window.OK) {
			ExportField exportField = exporter.getSchemaMapping().getRootField();
			boolean createRelations = dlg.isMapRelations();
			LinkType linkType = dlg.getLinkType();
			boolean exportLive = dlg.isLiveExport();
			int maxDocs = dlg.getRowLimit();
			// Without the live option the mapping is rebuilt from the current root field; with it,
			// documents are sampled again up to the dialog's row limit.
			if (!exportLive) {
				createMapping(exportField, createRelations, linkType);
			} else {
				MongoConnection connection = getConnectionManager();
				// A live rebuild without a connection simply returns and leaves the mapping as it
				// is.
				if (connection == null) {
					return;
				}
				String dbName = exporter.getSourceDatabase();
				String collName = exporter.getSourceCollection();
				DocumentSampler sampler = new DocumentSampler(this);
				sampler.sample(connection, dbName, collName, maxDocs,
						(BiConsumer<ExportField, List>) (rootField, units) -> SwtHelper.asyncExecIfAlive(this,
								() -> {
									detailsView.setUnits(units);
						createMapping(rootField, createRelations, linkType);
								}));
			}
		}
	}

	private void createMapping(ExportField source, boolean createRelations, LinkType linkType) {
		String linkName = source.getName();
		// Requires the field's source to be an ExportSource.
		ExportSource exportSource = (ExportSource)source.getSource();
		RelationMapping relation = new RelationMapping(linkName, exportSource);
		// The link type is only applied when relations are requested; otherwise the new mapping
		// keeps its own default.
		if (createRelations) {
			relation.setLinkType(linkType);
		}
		setMapping(relation);
	}

	private void setMapping(RelationMapping relation) {
		// Must run before setSchemaMapping, because it reads the mapping stored on the unit to
		// find where to remove the listener.
		unregisterMappingListener();
		exporter.setSchemaMapping(relation);
		if (relation != null) {
			// Converter settings are applied only to a real mapping; null clears the views below.
			applyMappingSettings();
		}
		mappingViewer.setMapping(relation);
		detailsView.showMapping(relation);
		detailsView.refresh(true, relation != null);
		mappingViewer.expandAll();
		// Registered last, so the listener is attached to the mapping that was just stored.
		registerMappingListener();
	}

	private void registerMappingListener() {
		RelationMapping mapping = exporter.getSchemaMapping();
		if (mapping != null) {
			// A new listener instance each time; it is stored so unregisterMappingListener removes
			// exactly this one.
			revertListener = (field, units) -> onMappingUpdated();
			mapping.addMappingListener(revertListener);
		}
	}

	private void unregisterMappingListener() {
		RelationMapping mapping = exporter.getSchemaMapping();
		if (mapping != null) {
			mapping.removeMappingListener(revertListener);
		}
	}

	/**
	 * Called on every mapping update, so the toolbar and the details view follow edits made to the
	 * mapping.
	 */
	private void onMappingUpdated() {
		updateToolbarState();
		detailsView.refresh(false, true);
	}


	// Export Run Methods
	// -----------------------------------------------------------------------------------------------------------------

	final void onExportDone() throws InterruptedException, ExecutionException {
		enableRunItem();
		if (activeExport != null) {
			SqlRecordSession.Log log = activeExport.getSession().getLog();
			// Appends to the session log while holding the log's monitor.
			synchronized (log) {
				log.info("Export done.");
			}
			// The execution's result, read through get(), becomes the revert list; its checked
			// exceptions propagate to checkExportCompletion.
			setRevertList((List)activeExport.getResult().get());
		}
	}

	final void onExportFailed() throws InterruptedException, ExecutionException {
		enableRunItem();
		if (activeExport != null) {
			SqlRecordSession.Log log = activeExport.getSession().getLog();
			synchronized (log) {
				log.error("Export failed. Please see log for errors.");
			}
			// A failed export still supplies its revert list, so the work it did complete can be
			// undone.
			setRevertList((List)activeExport.getResult().get());
		}
	}

	private void enableRunItem() {
		runItem.setEnabled(true);
	}

	private void disableRunItem() {
		runItem.setEnabled(false);
	}

	final void startExport() {
		// The controller may return null, in which case nothing starts and the run item stays
		// enabled.
		activeExport = controller.getUnitExport(exporter, this::onExportProgress);
		if (activeExport != null) {
			disableRunItem();
			clearRevertList();
			detailsView.showSession(activeExport.getSession(), true);
			// The first completion check runs 500 ms later on the UI thread.
			getDisplay().timerExec(EXPORT_POLL_MS, this::checkExportCompletion);
		}
	}

	private void onExportProgress(ExportUnit unit, Object progress) {
		// Progress can arrive from outside the UI thread, so it is posted before it touches the
		// details view.
		SwtHelper.asyncExecIfAlive(this, () -> detailsView.showProgress(progress));
	}

	/**
	 * Waits for the running export to complete, then reports it done, or failed when its log
	 * holds errors.
	 */
	private void checkExportCompletion() {
		// Polling stops for good once the editor is disposed or no export is active.
		if (isDisposed() || activeExport == null) {
			return;
		}
		if (!activeExport.getCompletion().isDone()) {
			// Reschedules itself; an export taking 1.2 s is seen as done at the third check, 1.5 s
			// after the start.
			getDisplay().timerExec(EXPORT_POLL_MS, this::checkExportCompletion);
			return;
		}
		// Brings the log up to date before it is scanned, so errors written last are counted.
		detailsView.updateLog();
		boolean failed = activeExport.getSession().getLog().getLines().stream()
				.anyMatch(line -> line.contains(" ERROR "));
		try {
			if (failed) {
				onExportFailed();
			} else {
				onExportDone();
			}
		} catch (InterruptedException | ExecutionException e) {
			Logger.error(e, "The result of the export could not be read");
			// When the result cannot be read, the run item is re-enabled and the revert list stays
			// as it was.
			enableRunItem();
		}
		// Refreshed again to show the status line just written by onExportDone or onExportFailed.
		detailsView.updateLog();
	}

	private void setRevertList(List list) {
		revertStatements = list;
		// An empty result leaves revert disabled, just like null.
		revertItem.setEnabled(list != null && !list.isEmpty());
	}

	private void clearRevertList() {
		revertStatements = null;
		revertItem.setEnabled(false);
	}

	final void revertExport() {
		// The current setting decides the revert kind, not the setting that was in force when the
		// export ran.
		if (exporter.getMigrationJob().isExportToServer()) {
			revertLiveExport();
		} else {
			writeRevertScript();
		}
	}

	// writes the collected revert statements to a script next to the export file
	private void writeRevertScript() {
		MigrationToSqlJob job = exporter.getMigrationJob();
		String filename = exporter.getTargetFilePath();
		// Example: directory "/out" and file "dump.sql" give "/out/dump.sql", so the script
		// becomes "/out/dump_revert.sql"; "dump.txt" would give "/out/dump.txt_revert".
		filename = new File(job.getTargetDirectoryPath(), filename).getPath();
		String revertFilename;
		if (filename.endsWith(".sql")) {
			revertFilename = filename.substring(0, filename.lastIndexOf('.')) +
					"_revert.sql";
		} else {
			revertFilename = filename + "_revert";
		}
		// Copied before clearing, so the writer thread owns its own list and the revert item is
		// already disabled against a second click.
		final List saveRevertList = new ArrayList(revertStatements);
		clearRevertList();
		File file = new File(revertFilename);

		// open the file for writing
		BufferedOutputStream bos = null;
		final PrintStream ps;
		try {
			// Opened on the UI thread so an open failure can be reported at once; the statements
			// are dropped in that case.
			bos = new BufferedOutputStream(new FileOutputStream(file));
			ps = new PrintStream(bos);
		} catch (FileNotFoundException e) {
			MessageDialogs.showErrorWithCause(getShell(), "Error", "The revert script target file could not "
					+ "be opened for writing.", e);
			return;
		}

		Runnable runnable = () -> {
			try {
				for (Object statement : saveRevertList) {
					// Writes one SQL string per line, in the order the export produced them.
					ps.println(((SqlStatement)statement).toSqlString());
				}
				String fileName = file.getAbsolutePath();
				// PrintStream does not throw I/O errors, so checkError is the only way a failed
				// write shows up.
				if (ps.checkError()) {
					SwtHelper.asyncExecIfAlive(this, () -> {
						MessageDialogs.showError(getShell(), "Writing Revert Export Script Failed",
								"An error occurred while writing to file:\n\n'" + fileName + "'");
					});
				} else {
					SwtHelper.asyncExecIfAlive(this, () -> {
						MessageDialogs.showInfo(getShell(), "Writing Revert Export Script Finished",
								"The revert export script has been written to:\n\n'" + fileName + "'");
					});
				}
			} finally {
				// Closing the PrintStream also closes the buffered and file streams beneath it.
				ps.close();
			}
		};
		new NamedThread(runnable, "Migration To SQL: Write Revert Script File").start();
	}

	private void revertLiveExport() {
		final SqlConnection sqlConnection = getConnection();
		// Without a SQL session nothing happens, and the revert list is kept.
		if (sqlConnection == null) {
			return;
		}
		if (!MessageDialogs.confirm(getShell(), "Revert Export To Server", "Do you want to delete all tables created with the last live export?")) {
			return;
		}
		// Copied and cleared before the thread starts, as with the script revert, so it cannot be
		// started twice.
		final List saveRevertList = new ArrayList(revertStatements);
		clearRevertList();
		final ProgressDialog progressDialog = new ProgressDialog(this, getShell(), "Revert Export ...",
				null, "Deleting tables created with the last export ...",
				2, new String[] { }, -1);
		Runnable runnable = () -> {
			try {
				// Selects the target database as schema before any statement runs.
				sqlConnection.setSchema(exporter.getTargetDatabase());
				SwtHelper.asyncExecIfAlive(this, progressDialog::open);
				// Statements run in list order; a DatabaseException stops at the failing statement
				// and skips the rest.
				saveRevertList.forEach(statement -> sqlConnection.execute((SqlStatement) statement));
				SwtHelper.asyncExecIfAlive(this, () -> {
					progressDialog.close();
					MessageDialogs.showInfo(getShell(), "Revert Export To Server Successful",
							"The last export was successfully reverted.");
				});
			} catch (DatabaseException ex) {
				SwtHelper.asyncExecIfAlive(this, () -> {
					progressDialog.close();
					MessageDialogs.showErrorWithCause(getShell(), "Revert Export To Server Failed",
							"Reverting the last export failed with an error.", ex);
				});
			}
		};
		new NamedThread(runnable, "Migration To SQL: Revert Live Export").start();
	}


	@Override
	public boolean canClose(boolean save) {
		// Closing is always allowed, even while an export is running.
		return true;
	}


}
