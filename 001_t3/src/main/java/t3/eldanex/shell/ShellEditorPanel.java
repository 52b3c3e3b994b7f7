package t3.eldanex.shell;

import t3.utils.shell2.ShellCommandParser;
import t3.utils.shell2.ShellStatement;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.history.HistoryItem;
import t3.eldanex.license.notice.NoticeBar;
import t3.eldanex.license.notice.NoticeKind;
import t3.eldanex.gui.shell.util.ToggleHelper;
import t3.eldanex.mongodb.completion.CompletionProposalProvider;
import t3.utils.EnvironmentElement;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import app.utils.connman.MongoConnection;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.mongo.session.DatabaseInfo;
import t3.utils.mongo.schema.QueryAnalyzer;
import t3.utils.mongo.session.runner.ShellRunner;
import t3.utils.json.DocumentParseException;
import t3.utils.codec.query.CollectionView;
import t3.utils.state.State;
import t3.eldanex.app.shell.EditorQueryHighlighter;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.widgets.SwtHelper;
import t3.utils.m.console.ConsoleModel;
import t3.utils.m.console.ErrorAnnotationManager;
import t3.utils.m.console.ErrorSource;

/**
 * This class ties together the query builder UI and the shell console source editor.
 */
public abstract class ShellEditorPanel extends Composite {
	private final IntelliShellController context; // access to the runner

	private final boolean strictMode;       // strict flag passed to the parser

	final ConsoleModel editor;              // the text editor
	private ToolBar toolBar;           // toolbar for the shell panel

	private final List<ToolItem> enabledItems = new ArrayList<>(); // enabled state follows canRun()

	private NoticeBar notifier;              // for setting the warning notice banner

	private final Cursor waitCursor; // cursor while the editor is being reconfigured
	private final Cursor textCursor; // the editor's original cursor

	private final SplitPane splitter;           // splitter between editor and query builder

	private final IDocumentListener documentListener; // listener for document changes in editor

	private final Set<NoticeKind> linkedItems;  // notice kinds currently shown

	private final EditorQueryHighlighter completer; // mongoshell auto suggest provider
	private final ErrorAnnotationManager marker;         // mongoshell document error markup provider

	final ErrorSource scheduler; // schedules parsing of the editor source

	private final QueryBuilderComposite queryBuilderPanel;

	private Runnable refreshAssist; // refreshes the auto-suggest toggle item

	private ToolItem builderToggleItem;  // builder toggle item on toolbar

	private boolean reopenBuilder;  // should builder be shown once the state is restored
	boolean builderVisible; // is the builder view visible or just the text editor

	private boolean autoSuggest; // is MongoShell auto-suggestion enabled

	private boolean suspended; // is the editor locked

	boolean ignoreKeys;	 // if true, the verify-key event skips processing

	private String scriptName; // if a script file, this is set

	private Runnable elevateRefresh; // refreshes the query assist toggle item

	private boolean builderTextPending; // is the builder's query to be written into the editor

	protected ShellEditorPanel(Composite parent, IntelliShellController context, boolean strictValidation, int style) {
		super(parent, style);

		this.context = context;
		this.strictMode = strictValidation;

		this.linkedItems = new HashSet<>(); 

		this.autoSuggest = AppProperties.getInstance().getIntelliShellSettings().isAutoSuggestEnabled();
		this.setLayout(LayoutBuilder.singleColumn().margins(0, 0).build());

		// Add toolbar at the top of the container
		this.buildToolbar(this); 

		// Add the notice bar below the toolbar
		buildNoticeBar(this);
		
		// Vertical splitter fills remaining space below toolbar
		this.splitter = new SplitPane(this, SWT.HORIZONTAL + SWT.SMOOTH);
		this.splitter.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
		this.splitter.setLayout(LayoutBuilder.singleColumn().margins(0, 0).build());
		this.splitter.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// Add the editor panel to the top half of the splitter
		this.editor = createEditor(splitter);
		this.editor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

		// attach the global hotkey parser
		SourceViewer viewer = editor.getViewer();
		viewer.getTextWidget().addVerifyKeyListener(this::handleKey);

		// pass in the source text supplier and the parser
		this.scheduler = new ErrorSource(this::getDocumentText, s -> ShellStatement.parse(s, strictValidation), 350L);
		editor.addDisposeListener(e -> {
			scheduler.dispose();
		});

		this.marker = new ErrorAnnotationManager(scheduler, this::getCurrentRegion);
		this.completer = new EditorQueryHighlighter(scheduler, this::getCurrentRegion,
				(Function<ShellStatement, Boolean>) this::acceptProposal);

		// The completer is registered before onStateChanged, so it sees a new parse result first.
		scheduler.addErrorListener(completer::onParseChanged);
		scheduler.addErrorListener(this::onStateChanged);
		
		// Create the document listener
		this.documentListener = createDocumentListener();

		// Add the editor extensions
		resetEditor();

		// Add the query builder panel to the bottom half of the splitter
		this.queryBuilderPanel = QueryBuilderComposite.create(this.splitter, context::getRunner, 
				this::applyBuilderQuery, (Consumer<String>) v -> scheduleBuilderText(),
				(Consumer<String>) v -> scheduleBuilderText(), this::toggleQueryBuilder //
		);

		queryBuilderPanel.setVisible(false);
		queryBuilderPanel.addKeyListener(new ToggleBuilderKeyAdapter(this));
		queryBuilderPanel.addControlListener(new ViewResizeListener(this));
		
		// Apply the editor settings
		applyEditorSettings();

		AppProperties appProps = AppProperties.getInstance();
		PropertiesSavedListener listener = (changes) -> {
			if (changes.contains("editorTabWidth")) {
				applyEditorSettings();
			}
		};

		appProps.addSaveListener(listener);
		this.addDisposeListener((e) -> appProps.removeSaveListener(listener));

		// Default split is 60/40
		this.splitter.setWeights(new int[] {60, 40});

		viewer.getTextWidget().addFocusListener(new HideBuilderOnFocusListener(this));

		// Preserve original cursor and cursor-wait
		this.textCursor = viewer.getTextWidget().getCursor();
		this.waitCursor = editor.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
	}

	public boolean focusEditor() {
		// A panel already disposed with its shell takes no focus when the shell moves the focus on.
		if (isDisposed()) {
			return false;
		}
		if (this.builderVisible) {
			return this.queryBuilderPanel.setFocus();
		}
		return this.getEditor().setFocus();
	}

	// A proposal is accepted only while active, with pending input, for a batchable command
	private Boolean acceptProposal(ShellStatement compile) {
		IntelliShellController ctx = getContext();
		return ctx.isActive() && ctx.hasPendingInput() && ctx.isBatchable(compile);
	}

	protected ConsoleModel getEditor() {
		return editor;
	}

	protected void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	protected String getScriptName() {
		return this.scriptName;
	}

	public IntelliShellController getContext() {
		return context;
	}
	
	protected abstract void onStateChanged();

	protected abstract String getDocumentText();

	protected abstract IRegion getCurrentRegion();

	protected abstract ConsoleModel createEditor(Composite parent);

	protected abstract QueryAnalyzer getQueryTarget();

	// Hook called before a query is run
	protected void beforeRun() {
	}

	public void applyQuery(ShellStatement fragment, boolean pack) {
		beforeRun();
		// We turn all the auto-suggestions off here, or the engine might
		// pop up the content assist window again
		
		suspendCompletion();
		
		getContext().runCommand(fragment, pack);
	}

	public void applyCurrentQuery(boolean pack) {
		// Read the current fragment from the ErrorSource
		applyQuery(this.getQueryModel(), pack);
	}

	protected void resetEditorSilently() {
		editor.getViewer().setRedraw(false);
		try {
			resetEditor();
		} finally {
			editor.getViewer().setRedraw(true);
		}
	}

	protected void enableToolbar() {
		this.toolBar.setEnabled(true);
	}

	protected void suspendCompletion() {
		if (this.completer != null) {
			this.completer.clearHighlights();
		}
	}

	public void resumeCompletion() {
		if (this.completer != null) {
			this.completer.onParseChanged();
		}
	}

	/**
	 * Unlock and lock are idempotent through the suspended flag. The wait cursor is always
	 * restored to the text cursor, even if reattaching fails.
	 */
	void unlockEditor() {
		if (!this.suspended) {
			return;
		}
		this.suspended = false;
		editor.setCursor(this.waitCursor);
		try {
			editor.resumeLanguage();
			completer.attach(editor);
			marker.attach(editor);	// error marking

			// Settings are reapplied after suspended is cleared, so the completion context is
			// rebuilt for the unlocked editor.
			this.applyEditorSettings();
			scheduler.enable();
		} finally {
			editor.setCursor(this.textCursor);
		}
	}

	void lockEditor() {
		if (this.suspended) {
			return;
		}

		this.suspended = true;
		editor.setCursor(this.waitCursor);

		try {
			editor.suspendLanguage();
			completer.detach();
			marker.detach();
			// Settings are reapplied after suspended is set, which installs a processor without a
			// completion context.
			this.applyEditorSettings();
			scheduler.disable();

		} finally {
			editor.setCursor(this.textCursor);
		}
	}

	ShellStatement getQueryModel() {
		return (ShellStatement) scheduler.getParseResult();
	}

	protected void clearNotice(NoticeKind kind) {
		this.notifier.removeByKind(kind);
		linkedItems.remove(kind);
	}

	protected boolean hasNotice(NoticeKind kind) {
		return this.linkedItems.contains(kind);
	}

	/**
	 * An existing notice of the same kind is removed first, so each kind is shown at most once.
	 * Redraw is suspended to avoid flicker.
	 */
	protected void showNotice(NoticeKind kind, String content) {
		this.setRedraw(false);
		try {
			this.notifier.removeByKind(kind);
			this.notifier.show(kind, content);
			linkedItems.add(kind);
		} finally {
			this.setRedraw(true);
		}
	}

	protected void showWaitCursor() {
		editor.getViewer().getTextWidget().setCursor(this.waitCursor);
	}

	protected void showTextCursor() {
		editor.getViewer().getTextWidget().setCursor(this.textCursor);
	}

	public boolean canClose() {
		return true;
	}

	/**
	 * Only when scripts are allowed does the user get a chance to cancel over unsaved changes.
	 */
	final void newScript() {
		if (context.allowsScripts()) {
			// If the script has unsaved changes, check with the user
			if (!canClose()) {
				return;
			}
		}
		context.newScript();
	}

	boolean openScriptFile() {
		if (context.allowsScripts()) {
			// If the script has unsaved changes, check with the user
			if (!canClose()) {
				return false;
			}
		}
		File file = SwtHelper.chooseFileDialog(this.getShell(), "Select Script File", //
				Optional.of(new String[] { "*.js", "*.*" }), //
				Optional.of(new String [] {"JavaScript Files (*.js)", "All Files (*.*)"}), Optional.empty());
		if (file == null) {
			return false;
		}
		return context.openFile(file) != null;
	}

	String getOpenScriptLabel() {
		return "Open Script";
	}

	protected abstract boolean save();

	protected abstract String getSaveAsLabel();

	protected abstract boolean saveAs();
	
	protected abstract String getSaveLabel();
	
	/**
	 * Writes as UTF-8. On failure the error dialog is shown synchronously on the UI thread and
	 * false is returned.
	 */
	protected boolean writeScript(File file, String text) {
		try {
			FileUtils.writeStringToFile(file, text, "UTF-8");
			return true;

		} catch (IOException e) {
			// Show the error through the UI thread
			getDisplay().syncExec(() -> {
				showSaveError(file, e);
			});
		}
		return false;
	}

	private void showSaveError(File file, IOException e) {
		MessageDialog.openError(this.getShell(), "Error Saving File", 
				"Could not save file '" + file.getName() + "':\n\n" + e.getMessage());
	}

	protected void onEditorMessage(String message) {
	}

	protected abstract void addToolBarItems(ToolBar tb);

	protected abstract void configureToolItem(ToolItem saveItem);

	protected abstract void configureSaveMenuItems(MenuItem saveItem, MenuItem saveAsItem);

	protected abstract void configureRunItem(ToolItem runItem);

	protected abstract List<ToolItem> createToolItems(ToolBar localToolBar);

	void onDocumentChanged() { 
	}

	// Shell life cycle: the run items follow whether the shell can run commands.
	void onShellStarted() {
		updateItemStates();
	}

	void onShellTerminated() {
		updateItemStates();
	}

	void onShellRunning() {
		updateItemStates();
	}

	void onShellIdle() {
		updateItemStates();
	}

	// Updates the checked state of the query assist item
	public void refreshElevateItem() {
		this.elevateRefresh.run();
	}

	private void handleKey(VerifyEvent e) {
		if (this.ignoreKeys) {
			return;
		}

		// these are the relevant keys:  option-q, command-t and command-b
		int defMask = SWT.MOD1 + SWT.SHIFT + SWT.MOD3 + SWT.MOD4;
		int m = e.stateMask & defMask;

		if (e.keyCode == 'q' && m == SWT.MOD3) {
			e.doit = false;
			this.toggleShellMode(); // option - q
		} 

		else if (e.keyCode == 't' && m == SWT.MOD1) {
			e.doit = false;
			newScript(); // command - t 
		} 

		else if (e.keyCode == 'b' && m == SWT.MOD1) {
			// toggle the query builder
			e.doit = false;
			toggleQueryBuilder(); // command - b 
		}
		
		// Keys not consumed by a shortcut are passed to the subclass hook.
		if (e.doit) {
			// make sure the concrete type gets to handle it too
			onVerifyKey(e);
		}
	}

	protected void onVerifyKey(VerifyEvent e) {
	}

	/**
	 * A suspended editor gets a completion processor with a null context. The undo manager is read
	 * before reconfiguring and reconnected afterwards so edit history survives the processor and
	 * tab-width change.
	 */
	protected void applyEditorSettings() {
		CompletionProposalProvider completionContext;
		if (this.suspended) {
			completionContext = null;
		} else {
			completionContext = createCompletionContext();
		}
		IUndoManager undoManager = editor.getViewer().getUndoManager();
		editor.setContentAssistProcessor(createCompletionProcessor(completionContext));
		int tabWidth = AppProperties.getInstance().getEditorTabWidth();
		editor.applyConfiguration(tabWidth);
		queryBuilderPanel.setIndentWidth(tabWidth);
		// re-attach the undo manager to the reconfigured viewer
		undoManager.connect(editor.getViewer());
		editor.getViewer().setUndoManager(undoManager);
		editor.refreshHelper();
		// A new completion listener is added on every call, and this method runs on each lock,
		// unlock and tab-width save.
		installCompletionListener();
	}

	private void buildToolbar(Composite parent) {
		Composite toolbarArea = new Composite(parent, SWT.NONE);
		toolbarArea.setLayout(LayoutBuilder.grid().columns(6).spacing(3, 3).margins(5, 0).extendedMargins(0, 0, 2, 2).build());
		toolbarArea.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		this.toolBar = new ToolBar(toolbarArea, SWT.FLAT | SWT.RIGHT);
		if (Platform.isMac()) {
			this.toolBar.setForeground(Theme.getColor("text", SwtHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK)));
		}
		this.toolBar.setLayoutData(LayoutDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
		BiFunction<String, Integer, String> formatter = formatShortcutLabel();

		ToolItem newItem = new ToolItem(this.toolBar, SWT.PUSH);
		newItem.setImage(IconRegistry.getIcon(IconKey.DocumentAdd));
		newItem.setToolTipText(formatter.apply("New script", SWT.MOD1 + 'T'));
		newItem.addSelectionListener(new NewScriptSelectionListener(this));

		ToolItem openItem = new ToolItem(this.toolBar, SWT.PUSH);
		openItem.setImage(IconRegistry.getIcon(IconKey.Open));
		openItem.setToolTipText(formatter.apply("Open a script", SWT.MOD1 + 'O'));
		openItem.addSelectionListener(new OpenScriptSelectionListener(this));

		// drop-down menu of the save item
		Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> saveMenu.dispose());
		AcceleratorMenuItem saveItem = new AcceleratorMenuItem(saveMenu, SWT.PUSH);
		saveItem.addSelectionListener(new SaveItemListener(this));
		AcceleratorMenuItem saveAsItem = new AcceleratorMenuItem(saveMenu, SWT.PUSH);
		saveAsItem.addSelectionListener(new SaveAsItemListener(this));

		ToolItem saveToolItem = new ToolItem(this.toolBar, SWT.DROP_DOWN);
		saveToolItem.setImage(IconRegistry.getIcon(IconKey.Save));
		saveToolItem.addSelectionListener(new SaveDropDownListener(this, saveToolItem, saveMenu));
		configureToolItem(saveToolItem);
		configureSaveMenuItems(saveItem, saveAsItem);
		SwtHelper.createSpacerItem(this.toolBar, 16);

		ToolItem runItem = new ToolItem(this.toolBar, SWT.PUSH);
		runItem.setImage(IconRegistry.getIcon(IconKey.Run));
		configureRunItem(runItem);
		enabledItems.add(runItem);
		enabledItems.addAll(createToolItems(this.toolBar));
		SwtHelper.createSpacerItem(this.toolBar, 16);

		ToolItem autoSuggestItem = new ToolItem(this.toolBar, SWT.CHECK);
		autoSuggestItem.setImage(IconRegistry.getIcon(IconKey.AutoSuggestToggled));
		autoSuggestItem.setToolTipText("Use IntelliShell to auto-suggest hints as you type");
		this.refreshAssist = ToggleHelper.createIconToggle(autoSuggestItem, IconRegistry.getIcon(IconKey.AutoSuggest), () -> autoSuggest);
		this.refreshAssist.run();
		autoSuggestItem.addSelectionListener(new AutoSuggestToggleListener(this));

		ToolItem queryAssistItem = new ToolItem(this.toolBar, SWT.CHECK);
		queryAssistItem.setText("Enable Query Assist");
		queryAssistItem.setToolTipText(formatter.apply("Elevate simple shell queries and run them as powerful Querymint queries.",
				SWT.MOD3 + 'Q')
				+ "\n \nSimple queries are find and aggregate queries that would create a cursor on the shell:\n \n> db.collection.find( ... )\n> db.collection.find( ... ).sort( ... )\n> db.collection.find( ... ).sort( ... ).skip( ... ) etc.\n> db.collection.aggregate( ... ) etc.\n \nA query will not be elevated if its result is being consumed:\n \n> db.collection.find( ... ).count()\n> db.collection.find( ... ).explain()\n> db.collection.find( ... ).forEach(document => ... ) etc.\n");
		queryAssistItem.setImage(IconRegistry.getIcon(IconKey.Wand));
		this.elevateRefresh = ToggleHelper.bind(queryAssistItem, () -> getContext().isActive());
		this.elevateRefresh.run();
		queryAssistItem.addSelectionListener(new ElevateToggleListener(this, queryAssistItem));

		ToolBar extraToolBar = new ToolBar(toolbarArea, SWT.FLAT | SWT.RIGHT);
		extraToolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());
		if (Platform.isMac()) {
			extraToolBar.setForeground(Theme.getColor("text", SwtHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK)));
		}
		addToolBarItems(extraToolBar);
		new Label(toolbarArea, SWT.NONE);
		createReferenceLink(toolbarArea);
		new Label(toolbarArea, SWT.NONE);
		this.builderToggleItem = QueryBuilderComposite.createToolItem(toolbarArea, this);
	}

	private void toggleShellMode() {
		boolean active = getContext().isActive();
		getContext().setActive(!active);
	}

	boolean canRun() {
		return getContext().isRunning();
	}

	protected void updateItemStates() {
		// canRun() is re-evaluated for each item, and only the run item and subclass items are
		// affected.
		enabledItems.forEach((Consumer<ToolItem>) item -> item.setEnabled(canRun()));
	}

	private void buildNoticeBar(Composite parent) {
		this.notifier = new NoticeBar(parent, SWT.NONE, false);
		addNoticeListener((Consumer<String>) this::onEditorMessage);
	}

	protected void addNoticeListener(Consumer<String> listener) {
		this.notifier.addListener(listener);
	}

	private static void createReferenceLink(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		link.setLayoutData(LayoutDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
		link.setText("<a>Shell Methods Reference</a>");
		link.addSelectionListener(new ReferenceLinkListener());
	}

	final void toggleAutoSuggest() {
		this.autoSuggest = !this.autoSuggest;
		AppProperties.getInstance().getIntelliShellSettings().setAutoSuggestEnabled(this.autoSuggest);
		this.refreshAssist.run();
		onStateChanged();
	}

	/**
	 * The document listener is removed before the text is cleared so that clearing does not fire
	 * it, then it is re-added. Marker and completer are null when this runs from the constructor
	 * and are attached only on later resets.
	 */
	private void resetEditor() {
		editor.resetLines();
		editor.getDocument().removeDocumentListener(documentListener);
		editor.setText("");
		if (marker != null) {
			marker.attach(editor);
		}
		if (completer != null) {
			completer.attach(editor);
		}
		editor.getDocument().addDocumentListener(documentListener);
	}

	private IDocumentListener createDocumentListener() {
		return new DocumentChangeListener(this);
	}

	private CompletionProposalProvider createCompletionContext() {
		ShellRunner runner = getContext().getRunner();
		QueryAnalyzer queryTarget = getQueryTarget();
		if (queryTarget == null) {
			return null;
		}
		return new CompletionProposalProvider(runner, queryTarget);
	}

	private IContentAssistProcessor createCompletionProcessor(CompletionProposalProvider completionContext) {
		// The auto-suggest flag and the region offset are read lazily on each use. With no current
		// region the offset falls back to 0.
		return new GuardedCompletionProcessor(this, completionContext, () -> autoSuggest, () -> {
			IRegion region = getCurrentRegion();
			if (region == null) {
				return 0;
			}
			return region.getOffset();
		});
	}

	private void installCompletionListener() {
		ContentAssistantFacade contentAssistantFacade = editor.getViewer().getContentAssistantFacade();
		if (contentAssistantFacade == null) {
			return;
		}
		contentAssistantFacade.addCompletionListener(new AssistSessionTracker(this));
	}

	// Fills the query builder from the command at the caret
	private void openQueryBuilder() {
		scheduler.parseNow();
		ShellStatement command = findCommandAtCaret(true);
		MongoConnection connection = getContext().getConnection();
		String databaseName = null;
		DatabaseInfo database = getContext().getCurrentDatabase();
		if (database != null) {
			databaseName = database.getName();
		}
		if (context.isBusy()) {
			return;
		}
		// The reset and fill of the builder are grouped as one undo step. The early return above
		// happens before the compound change begins, so begin and end stay paired.
		beginCompoundChange();
		queryBuilderPanel.setQueryEnabled(false);
		queryBuilderPanel.resetQuery();
		if (databaseName != null) {
			queryBuilderPanel.setQueryText(databaseName);
		}
		CollectionView query = null;
		if (command != null) {
			try {
				query = getContext().buildExecutor(command);
				if (query != null) {
					String collectionName = TextUtils.normalizeName(query.getCollectionName());
					queryBuilderPanel.setSchemaSource(query);
					queryBuilderPanel.setCollectionName(collectionName);
				}
			} catch (DocumentParseException e) {
				queryBuilderPanel.setFields(Collections.singletonList("The query could not be parsed: " + e.getMessage()));
			}
		}
		// Collections are fetched only with both a connection and a database name. Without them
		// the builder keeps whatever collection the parsed query set.
		if (connection != null && databaseName != null) {
			fetchCollections(databaseName, query);
		}
		queryBuilderPanel.setFocus();
		endCompoundChange();
	}

	private void fetchCollections(String databaseName, CollectionView query) {
		ShellRunner runner = getContext().getRunner();
		if (runner != null) {
			queryBuilderPanel.setQueryText(databaseName);
			if (query == null) {
				queryBuilderPanel.setPendingCollection("Fetching collections ...");
			}
			String errorMessage = "Failed to fetch collections";
			// The collection list is loaded off the UI thread, and every widget update is posted
			// back to the panel while it is alive (a closed tab drops it). A status message is shown
			// only when no query was parsed, so a parsed query's collection is not overwritten by a
			// status.
			CompletableFuture.supplyAsync(() -> runner.getCollections(databaseName)).thenAcceptAsync(collections -> {
				if (collections != null) {
					List<String> names = collections.stream().map(EnvironmentElement::getName).collect(Collectors.toList());
					SwtHelper.asyncExecIfAlive(this, () -> {
						queryBuilderPanel.setCollections(names);
						if (query == null) {
							queryBuilderPanel.clearCollectionName();
						} else {
							String collectionName = TextUtils.normalizeName(query.getCollectionName());
							// The parsed query's collection is set again after the list arrives,
							// because setCollections may replace the earlier selection.
							queryBuilderPanel.setCollectionName(collectionName);
						}
					});
				} else {
					SwtHelper.asyncExecIfAlive(this, () -> {
						if (query == null) {
							queryBuilderPanel.setPendingCollection(errorMessage);
						}
					});
				}
			}).exceptionally(e -> {
				Logger.error(e);
				SwtHelper.asyncExecIfAlive(this, () -> {
					if (query == null) {
						queryBuilderPanel.setPendingCollection(errorMessage);
					}
				});
				return null;
			});
		}
	}

	private void beginCompoundChange() {
		IUndoManager undoManager = getEditor().getViewer().getUndoManager();
		if (undoManager != null) {
			undoManager.beginCompoundChange();
		}
	}

	private void endCompoundChange() {
		IUndoManager undoManager = getEditor().getViewer().getUndoManager();
		if (undoManager != null) {
			undoManager.endCompoundChange();
		}
	}

	/**
	 * The builder is reopened at most once after a restored state asked for it.
	 */
	void restoreBuilder() {
		if (this.reopenBuilder) {
			toggleQueryBuilder();
			this.reopenBuilder = false;
		}
	}

	public void toggleQueryBuilder() {
		flushBuilderText();
		splitter.setRedraw(false);
		try {
			// The flag is flipped before openQueryBuilder, so the builder fills only when it
			// becomes visible. Redraw is always re-enabled.
			this.builderVisible = !this.builderVisible;
			builderToggleItem.setText(builderVisible ? "Hide Visual Query Builder" : "Show Visual Query Builder");
			queryBuilderPanel.setVisible(builderVisible);
			if (builderVisible) {
				openQueryBuilder();
			}
			splitter.layout(true, true);
			onStateChanged();
		} finally {
			splitter.setRedraw(true);
		}
	}

	public boolean isQueryBuilderVisible() {
		return this.builderVisible;
	}

	private void applyBuilderQuery() {
		getContext().runCommand(ShellStatement.parse(queryBuilderPanel.buildShellQuery(80), strictMode), false);
	}

	// One builder action tells of its change several times in a row; its query is written once, after them.
	// The builder's notices while it is made and restores its saved state (no panel yet) or is hidden are not written.
	private void scheduleBuilderText() {
		if (queryBuilderPanel != null && builderVisible && !builderTextPending) {
			builderTextPending = true;
			SwtHelper.asyncExecIfAlive(this, this::flushBuilderText);
		}
	}

	// A query still pending when the builder is hidden (its value's focus-out tells of a change) is written
	// at once, while the caret is still on the builder's statement and not yet where the click puts it.
	private void flushBuilderText() {
		if (builderTextPending) {
			builderTextPending = false;
			applyBuilderText();
		}
	}

	// Writes the builder's query into the editor, replacing the command at the caret
	private void applyBuilderText() {
		if (queryBuilderPanel == null) {
			return;
		}
		IRegion region = getCurrentRegion();
		if (region == null) {
			return;
		}
		StyledText textWidget = editor.getViewer().getTextWidget();
		int caretOffset = textWidget.getCaretOffset();
		int offset = region.getOffset();
		int end = offset + region.getLength();
		// A caret outside the current region is moved to the region start so that the command
		// lookup and the insertion point fall inside it.
		if (caretOffset < offset || caretOffset > end) {
			textWidget.setCaretOffset(offset);
			caretOffset = textWidget.getCaretOffset();
		}
		String text = queryBuilderPanel.buildShellQuery(80);
		// A builder query that parses into more than one command is not written into the editor at
		// all.
		if (ShellStatement.parse(text, false).getAllNodes().size() > 1) {
			return;
		}
		// The command is looked up in the text as it is now, which an earlier replacement may have changed
		scheduler.parseNow();
		ShellStatement command = findCommandAtCaret(false);
		// a statement at the caret that the builder does not read (no find, such as an aggregate) is left as it is
		if (command == null ? findCommandAtCaret(true) != null : !ShellCommandParser.isFindQuery(command.getStatement())) {
			return;
		}
		// and so is a find whose arguments the builder could not parse: it stays as typed
		try {
			getContext().buildExecutor(command);
		} catch (DocumentParseException e) {
			return;
		}
		try {
			IDocument document = editor.getViewer().getDocument();
			IRegion target;
			if (command != null) {
				// Command offsets are relative to the current region, so the region offset is
				// added to get document offsets.
				int commandEnd = offset + command.getStopIndex();
				int commandStart = offset + command.getStartIndex();
				// leave trailing semicolons and whitespace in place
				for (; commandEnd > commandStart; commandEnd--) {
					char c = document.getChar(commandEnd - 1);
					if (c != ';' && !Character.isWhitespace(c)) {
						break;
					}
				}
				target = new Region(commandStart, commandEnd - commandStart);
			} else {
				target = new Region(caretOffset, 0);
			}
			int targetOffset = target.getOffset();
			replaceMinimal(targetOffset, target.getLength(), text);
			// The reveal range starts at the beginning of the target's line so the whole inserted
			// text, including its line start, is scrolled into view.
			int lineOffset = textWidget.getOffsetAtLine(textWidget.getLineAtOffset(targetOffset));
			editor.getViewer().revealRange(lineOffset, targetOffset - lineOffset + text.length());
		} catch (BadLocationException e) {
			// offsets are no longer valid, nothing to apply
		}
	}

	protected abstract void onResult(HistoryItem item);

	protected ShellStatement findCommandAtCaret(boolean enclosing) {
		ShellStatement batch = getQueryModel();
		if (batch == null) {
			return null;
		}
		int caretOffset = editor.getViewer().getTextWidget().getCaretOffset();
		int block = editor.getLineIndex(caretOffset);
		int blockStart = editor.getLineStart(block);
		// only the block that ends the document is considered
		if (editor.getLineEnd(block) != editor.getDocument().getLength()) {
			return null;
		}
		if (enclosing) {
			// Enclosing lookup returns the command around the caret; otherwise the command at the
			// caret offset is used.
			return batch.getNodeAt(caretOffset - blockStart);
		}
		return batch.getFilteredNodeAt(caretOffset - blockStart);
	}

	// Replaces only the part between the common prefix and suffix of the old and new text
	private void replaceMinimal(int offset, int length, String text) {
		IDocument document = editor.getDocument();
		try {
			String current = document.get(offset, length);
			String commonPrefix = StringUtils.getCommonPrefix(new String[] { current, text });
			String reversedCurrent = StringUtils.reverse(current);
			String reversedText = StringUtils.reverse(text);
			String commonSuffix = StringUtils.getCommonPrefix(new String[] { reversedCurrent, reversedText });
			int prefixLength = commonPrefix.length();
			// The suffix is capped so it cannot overlap the prefix. With "aa" replaced by "aaa",
			// the prefix is 2 and the raw suffix is 2, but the cap is min(2, 0, 1) = 0, so the
			// edit inserts one "a" at offset 2.
			int suffixLength = Math.min(commonSuffix.length(), Math.min(current.length() - prefixLength, text.length() - prefixLength));
			int textEnd = text.length() - suffixLength;
			int currentEnd = current.length() - suffixLength;
			// The replace length and text can both be zero when the texts are equal, so an
			// unchanged query leaves the document untouched.
			editor.getDocument().replace(offset + prefixLength, currentEnd - prefixLength, text.substring(prefixLength, textEnd));
		} catch (BadLocationException e) {
			Logger.error(e);
		}
	}

	protected static BiFunction<String, Integer, String> formatShortcutLabel() {
		return (label, accelerator) -> label + " (" + SwtHelper.formatAccelerator(accelerator) + ")";
	}

	protected void saveEditorState(State state) {
		state.put("showAutomaticProposals", autoSuggest);
		state.put("queryBuilder.collapsed", !builderVisible);
		int[] weights = splitter.getWeights();
		// Weights are stored only for a two-pane split; otherwise the 60/40 default is saved.
		if (weights.length == 2) {
			state.put("intellishellWeight", weights[0]);
			state.put("visQueryWeight", weights[1]);
		} else {
			state.put("intellishellWeight", 60);
			state.put("visQueryWeight", 40);
		}
		state.apply(queryBuilderPanel);
	}

	protected void restoreState(State state) {
		// A missing or non-Boolean value here throws, since it is cast and unboxed without a
		// check.
		this.autoSuggest = (Boolean) state.get("showAutomaticProposals");
		this.refreshAssist.run();
		// The builder is reopened only when collapsed is explicitly FALSE; a missing entry keeps
		// it hidden.
		if (Boolean.FALSE.equals(state.get("queryBuilder.collapsed"))) {
			this.reopenBuilder = true;
		}
		// Missing or mistyped weights throw on cast or unboxing and are ignored, leaving the split
		// as it was.
		try {
			int[] weights = new int[2];
			weights[0] = (Integer) state.get("intellishellWeight");
			weights[1] = (Integer) state.get("visQueryWeight");
			splitter.setWeights(weights);
		} catch (Exception e) {
			// keep the current weights
		}
	}
}
