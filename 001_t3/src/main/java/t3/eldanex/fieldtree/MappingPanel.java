/*
 * Builds the data-masking mapping editor as a vertical split: the upper part holds source and
 * target collection pickers above a field tree with an editing toolbar, and the lower part holds
 * JSON preview, exception log and history tabs. Edits from the toolbar, the tree's menu, keys and
 * double-click, and the pickers are run as commands through one shared history controller. The
 * panel observes its MaskingUnit, and each onChanged call reruns the preview and refreshes the
 * tree. Helper listeners and picker fields in this package read the panel's package-visible
 * fields, so those fields must be set before the widgets can fire.
 */
package t3.eldanex.fieldtree;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.observer.MappingSource;
import app.task.DataMaskingUi;
import t3.utils.Platform;
import t3.utils.bson2.migration.pipeline.CancelableListener;
import t3.utils.bson2.migration.pipeline.MigrationPipeline;
import t3.utils.export.sink.RecordCollector;
import t3.utils.source.MigrationTask;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.export.preview.DocumentPreview;
import app.utils.gui.Closable;
import app.utils.gui.ColorUtils;
import t3.utils.gui.picker.ConnectionTarget;
import t3.utils.gui.picker.PopupBox;
import t3.utils.gui.picker.SelectSourceAction;
import t3.utils.gui.picker.SelectTargetAction;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.codec.query.CollectionView;
import t3.utils.sqlexport.model.MaskStrategy;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SashPanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.WidgetFactory;

public class MappingPanel extends Composite implements PanelProvider, ResultProvider, ItemProvider, UiExecutor, ListProvider, ActionProvider, 
		MappingSource, Closable {
	/**
	 * Only its active connection is read: without one, no preview is run.
	 */
	private final DataMaskingTab settings;
	final MaskingUnit controller;
	/**
	 * Shared command runner. The move, overwrite and collection-change handlers execute their
	 * actions through it by id, the tree's menu, keys and double-click are bound to it, and its
	 * canUndo/canRedo drive the Undo and Redo buttons.
	 */
	final CommandController history;
	private FieldTreePanel treeViewer;
	DocumentPreview jsonPreview;
	private ConsoleModel historyText;
	private ConsoleModel exceptionLogText;
	/**
	 * Listener of the newest preview run; it is cancelled when a later preview starts, so at most
	 * one run is held here.
	 */
	private CancelableListener previewJob;
	private ToolItem moveDownItem;
	private ToolItem moveUpItem;
	private ToolItem addChildItem;
	private ToolItem editMaskItem;
	private ToolItem addSiblingItem;
	private ToolItem removeMaskItem;
	/**
	 * Filter option chooser whose item positions follow FilterOption ordinals, which
	 * TypeSelectionListener relies on to map a selection back.
	 */
	Combo typeCombo;
	private SelectSourceAction sourceCollection;
	private SelectTargetAction targetCollection;
	/**
	 * Holds dropped nodes only while a collection field runs its change action, because the fields
	 * clear it before and after that call; it is exposed through getItems.
	 */
	final List selectedMappings = new ArrayList<>();

	@Override
	public ConnectionTarget getPanel() {
		// Exposes the source picker as this panel's ConnectionTarget; getAction exposes the target
		// picker the same way.
		return sourceCollection;
	}

	@Override
	public List getItems() {
		return selectedMappings;
	}

	@Override
	public ConnectionTarget getAction() {
		return targetCollection;
	}

	/**
	 * Registers as an observer before any widget exists and deregisters on dispose, so a disposed
	 * panel gets no more change calls. The history must exist before initLayout, because the
	 * toolbar and tree bindings built there use it.
	 */
	public MappingPanel(Composite parent, MaskingUnit controller, DataMaskingTab settings) {
		super(parent, 0);
		this.controller = controller;
		this.controller.addObserver(this);
		this.settings = settings;
		history = DataMaskingUi.createMaskingRegistry(this);
		addDisposeListener(e -> this.controller.removeObserver(this));
		initLayout();
	}

	/**
	 * The top composite stacks the source pickers, a separator and the tree panel, and the preview
	 * area goes into the same sash below it.
	 */
	private void initLayout() {
		setLayout(LayoutBuilder.create().extendedMargins(3, 3, 0, 0).margins(0, 5).build());
		SashPanel sash = new SashPanel(this, SWT.VERTICAL);
		sash.setLayout(LayoutBuilder.create().build());
		sash.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		Composite sash_comp = new Composite(sash, SWT.NONE);
		sash_comp.setLayout(LayoutBuilder.create().spacing(0, 0).build());
		// Must run before buildPreviewArea, because buildJsonTab reads the source picker's
		// connection.
		buildSourcePanel(sash_comp);
		buildSeparator(sash_comp);
		buildTreePanel(sash_comp);
		// Tree input is a one-element array holding the mapping root; a failure here is logged and
		// layout carries on.
		try {
			treeViewer.getTreeViewer().setInput(new ColumnInput[] { controller.getMapping() });
		} catch (Exception e1) {
			Logger.error(e1);
		}
		buildPreviewArea(sash);
		// Gives the upper part 70 and the preview 30, the same split that SashDoubleClickListener
		// restores.
		sash.setWeights(new int[] { 70, 30 });
	}

	private void buildSourcePanel(Composite composite) {
		Composite sourceComp = new Composite(composite, SWT.NONE);
		sourceComp.setLayout(LayoutBuilder.create().equalWidth(true).numColumns(2).spacing(0, 5).build());
		sourceComp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		Composite sourceCollection = new Composite(sourceComp, SWT.NONE);
		sourceCollection.setLayout(LayoutBuilder.createDefault().extendedMargins(0, 0, 0, 0).spacing(3, 0).build());
		sourceCollection.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).grab(true, false).build());
		Label sourceLabel = new Label(sourceCollection, SWT.NONE);
		sourceLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).build());
		Font font = sourceLabel.getFont();
		FontData[] fonts = font.getFontData();

		// Makes a bold copy of the label's first font entry. The new Font is an OS resource, so it
		// is disposed together with the label; with no font data the default font stays.
		if (fonts.length > 0) {
			Font sourceLabelFont = new Font(font.getDevice(), fonts[0].getName(), fonts[0].getHeight(), fonts[0].getStyle() | SWT.BOLD);
			sourceLabel.addDisposeListener(e -> sourceLabelFont.dispose());
			sourceLabel.setFont(sourceLabelFont);
		}

		sourceLabel.setText("Source Collection");
		this.sourceCollection = new SourceCollectionField(this, controller.getParentJob().getSourceConnectionId(), controller.getSourceDatabase(),
				controller.getSourceCollection());
		new PopupBox(sourceCollection, this.sourceCollection);
		Composite outputCollection = new Composite(sourceComp, SWT.NONE);
		outputCollection.setLayout(LayoutBuilder.createDefault().numColumns(3).equalWidth(false).extendedMargins(0, 0, 0, 0).spacing(3, 0).build());
		outputCollection.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		Label targetLabel = new Label(outputCollection, SWT.NONE);
		targetLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).build());
		if (font.isDisposed())
			return;
		fonts = targetLabel.getFont().getFontData();
		if (fonts.length > 0) {
			Font targetLabelFont = new Font(targetLabel.getFont().getDevice(), fonts[0].getName(), fonts[0].getHeight(),
					fonts[0].getStyle() | SWT.BOLD);
			targetLabel.addDisposeListener(e -> targetLabelFont.dispose());
			targetLabel.setFont(targetLabelFont);
		}

		targetLabel.setText("Target Collection");
		Label separator_1 = new Label(outputCollection, SWT.NONE);
		separator_1.setLayoutData(LayoutDataBuilder.create().grab(false, false).align(SWT.FILL, SWT.BOTTOM).build());
		separator_1.setText("|");
		separator_1.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		// Flat button drawn as a link. Its paint listener fills the whole area itself and draws
		// the text bottom-aligned: a 24-pixel-high area with 15-pixel-high text draws at y = 9,
		// lining it up with the bottom-aligned labels.
		Button overwriteInSource = new Button(outputCollection, SWT.FLAT);
		overwriteInSource.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.LEFT, SWT.BOTTOM).grab(false, false).build());
		overwriteInSource.setText("Click here to overwrite source");
		overwriteInSource.setBackground(outputCollection.getBackground());
		overwriteInSource.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
		overwriteInSource.addPaintListener(e -> {
			e.gc.setBackground(outputCollection.getBackground());
			e.gc.fillRectangle(e.x, e.y, e.width, e.height);
			e.gc.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
			e.gc.drawText(overwriteInSource.getText(), 0, e.height - e.gc.textExtent(overwriteInSource.getText()).y);
		});
		// Clicking runs the in-place masking action through the history.
		overwriteInSource.addSelectionListener(new OverwriteListener(this));
		this.targetCollection = new TargetCollectionField(this, controller.getParentJob().getSourceConnectionId(), controller.getTargetDatabase(),
				controller.getTargetCollection());
		// The picker spans all three columns below the label, separator and button row.
		new PopupBox(outputCollection, this.targetCollection).setLayoutData(LayoutDataBuilder.create().span(3, 1).grab(true, false).build());
	}

	private void buildPreviewArea(SashPanel sash) {
		Composite previewComp = new Composite(sash, SWT.NONE);
		previewComp.setLayout(LayoutBuilder.create().spacing(0, 0).build());
		previewComp.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		TabContainer centralTabFolder = new TabContainer(previewComp, true);
		centralTabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		// The exception tab is built before the JSON tab although it is shown second. buildJsonTab
		// may start a preview that is logged to exceptionLogText, so that console must already
		// exist.
		Composite exceptionComp = buildExceptionTab(centralTabFolder);
		Composite jsonComp = buildJsonTab(centralTabFolder);
		Composite historyComp = buildHistoryTab(centralTabFolder);
		centralTabFolder.addTab("JSON Preview", jsonComp);
		centralTabFolder.addTab("Exception Logs", exceptionComp);
		centralTabFolder.addTab("History", historyComp);
		// Double-clicking the tab folder toggles the outer split.
		centralTabFolder.addMouseListener(new SashDoubleClickListener(this, centralTabFolder, sash));
	}

	private Composite buildHistoryTab(Composite composite) {
		Composite historyComp = new Composite(composite, SWT.NONE);
		historyComp.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		historyComp.setLayout(LayoutBuilder.createDefault().spacing(0, 0).extendedMargins(0, 0, 0, 0).margins(0, 0).build());
		historyText = new ConsoleModel(historyComp, SWT.BORDER, ScriptLanguage.NO_LANGUAGE, 5);
		historyText.setLayout(LayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
		historyText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		return historyComp;
	}

	private void buildSeparator(Composite composite) {
		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.CENTER).build());
	}

	private Composite buildExceptionTab(Composite composite) {
		Composite exceptionComp = new Composite(composite, SWT.NONE);
		exceptionComp.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		exceptionComp.setLayout(LayoutBuilder.createDefault().equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 0).margins(0, 0).build());
		exceptionLogText = new ConsoleModel(exceptionComp, SWT.BORDER, ScriptLanguage.NO_LANGUAGE, 5);
		exceptionLogText.setLayout(LayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
		exceptionLogText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		return exceptionComp;
	}

	private Composite buildJsonTab(Composite composite) {
		Composite jsonComp = new Composite(composite, SWT.NONE);
		jsonComp.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		jsonComp.setLayout(LayoutBuilder.createDefault().equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 0).margins(0, 0).build());
		jsonPreview = new DocumentPreview(jsonComp, 0);
		jsonPreview.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		// The preview only starts here if the source picker already has a connection; otherwise
		// the first run comes with the next change notification.
		if (sourceCollection.getConnection() != null) {
			updatePreview();
		}

		return jsonComp;
	}

	private void buildTreePanel(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText("Mapping Tree");
		label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
		buildToolBar(composite);
		SashPanel sash = new SashPanel(composite, SWT.VERTICAL);
		sash.setLayout(LayoutBuilder.createDefault().build());
		sash.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		treeViewer = new FieldTreePanel(sash);
		// Keeps the six selection-dependent toolbar buttons in step with the tree selection.
		treeViewer.getTreeViewer().addSelectionChangedListener(e -> {
			if (e.getSelection().isEmpty()) {
				moveDownItem.setEnabled(false);
				moveUpItem.setEnabled(false);
				addChildItem.setEnabled(false);
				addSiblingItem.setEnabled(false);
				editMaskItem.setEnabled(false);
				removeMaskItem.setEnabled(false);
				return;
			}
			List selectedFields = treeViewer.getSelectedFields();
			boolean virtualFieldSelected = treeViewer.getSelectedField() != null;
			// With neither a real nor a virtual field selected, the buttons keep their previous
			// state.
			if (selectedFields.isEmpty() && !virtualFieldSelected) {
				return;
			}

			MaskingNode firstField = !virtualFieldSelected ? (MaskingNode) selectedFields.get(0) : null;
			boolean justSingleFieldSelected = selectedFields.size() == 1;
			// The check on virtualFieldSelected comes first so that firstField, which is null in
			// that case, is never dereferenced. Moving needs exactly one real field whose parent
			// does not ignore children.
			boolean isMovingAvailable = (!virtualFieldSelected && !firstField.getParent().isIgnoreChildren()) && justSingleFieldSelected;
			// Adding a child to a real field also needs its type to be a MaskStrategy; a virtual
			// field allows it regardless.
			boolean isMaskSelected = isMovingAvailable && (firstField.getField().getType() instanceof MaskStrategy);
			moveDownItem.setEnabled(isMovingAvailable);
			moveUpItem.setEnabled(isMovingAvailable);
			addChildItem.setEnabled(isMaskSelected || virtualFieldSelected);
			addSiblingItem.setEnabled(isMovingAvailable);
			editMaskItem.setEnabled(isMovingAvailable);
			// Removal needs just one selected field with such a parent. For example, two fields,
			// one under an ignore-children parent, disable move, edit and sibling (size 2) but
			// enable removal.
			removeMaskItem.setEnabled(!virtualFieldSelected && selectedFields.stream().anyMatch(f -> !((MaskingNode) f).getParent().isIgnoreChildren()));
		});
		// The context menu, key bindings and double-click all run commands through the same
		// history as the toolbar.
		TreeContextMenu.attachMenu(history, treeViewer);
		TreeContextMenu.bindKeys(history, treeViewer);
		TreeContextMenu.bindDoubleClick(history, treeViewer);
	}

	private void buildToolBar(Composite composite) {
		Composite comp = new Composite(composite, SWT.NONE);
		comp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		comp.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());
		Composite leftComp = new Composite(comp, SWT.NONE);
		leftComp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		leftComp.setLayout(LayoutBuilder.create().margins(0, 0).build());
		ToolBar typeBar = new ToolBar(leftComp, SWT.FLAT | SWT.RIGHT);
		typeBar.setLayoutData(LayoutDataBuilder.create().build());
		typeBar.setLayout(LayoutBuilder.create().numColumns(2).build());
		if (Platform.isMac()) {
			typeBar.setForeground(getForeground());
		}

		ToolItem mode = new ToolItem(typeBar, SWT.PUSH);
		mode.setImage(IconRegistry.getIcon(IconKey.File));
		mode.setText("Reset Configuration");
		mode.setToolTipText("Reset configuration");
		mode.addSelectionListener(new ModeSelectionListener(this));
		new ToolItem(typeBar, SWT.SEPARATOR);
		// Selection-dependent buttons start disabled until the tree selection listener enables
		// them.
		editMaskItem = new ToolItem(typeBar, SWT.BORDER);
		editMaskItem.setImage(IconRegistry.getIcon(IconKey.Edit));
		editMaskItem.setText("Edit mask");
		editMaskItem.setToolTipText("Edit field to data masking method mapping");
		editMaskItem.addSelectionListener(new HashActionListener(this));
		editMaskItem.setEnabled(false);
		removeMaskItem = new ToolItem(typeBar, SWT.BORDER);
		removeMaskItem.setImage(IconRegistry.getIcon(IconKey.Delete));
		removeMaskItem.setText("Remove mask");
		removeMaskItem.setToolTipText("Remove selected mask from configuration");
		removeMaskItem.addSelectionListener(new NoneActionListener(this));
		removeMaskItem.setEnabled(false);
		addSiblingItem = new ToolItem(typeBar, SWT.BORDER);
		addSiblingItem.setImage(IconRegistry.getIcon(IconKey.AddSiblingMapping));
		addSiblingItem.setText("Add sibling");
		addSiblingItem.setToolTipText("Add sibling to the selected field");
		addSiblingItem.addSelectionListener(new BlankActionListener(this));
		addSiblingItem.setEnabled(false);
		addChildItem = new ToolItem(typeBar, SWT.BORDER);
		addChildItem.setImage(IconRegistry.getIcon(IconKey.AddChildMapping));
		addChildItem.setText("Add child");
		addChildItem.setToolTipText("Add child to the selected mask");
		addChildItem.addSelectionListener(new DefaultActionListener(this));
		addChildItem.setEnabled(false);
		new ToolItem(typeBar, SWT.SEPARATOR);
		moveUpItem = new ToolItem(typeBar, SWT.BORDER);
		moveUpItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
		moveUpItem.setToolTipText("Move selected mask up");
		moveUpItem.addSelectionListener(new MoveUpListener(this));
		moveUpItem.setEnabled(false);
		moveDownItem = new ToolItem(typeBar, SWT.BORDER);
		moveDownItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
		moveDownItem.setToolTipText("Move selected mask down");
		moveDownItem.addSelectionListener(new MoveDownListener(this));
		moveDownItem.setEnabled(false);
		new ToolItem(typeBar, SWT.SEPARATOR);
		ToolItem undo = new ToolItem(typeBar, SWT.BORDER);
		undo.setImage(IconRegistry.getIcon(IconKey.Undo));
		undo.setText("Undo");
		undo.setToolTipText("Undo");
		undo.addSelectionListener(new UndoListener(this));
		undo.setEnabled(false);
		ToolItem redo = new ToolItem(typeBar, SWT.BORDER);
		redo.setImage(IconRegistry.getIcon(IconKey.Redo));
		redo.setText("Redo");
		redo.setToolTipText("Redo");
		redo.addSelectionListener(new RedoListener(this));
		redo.setEnabled(false);
		// Undo and Redo start disabled and then follow the history's state each time it reports a
		// change.
		history.addObserver((Consumer<CommandController>) h -> {
			undo.setEnabled(h.canUndo());
			redo.setEnabled(h.canRedo());
		});
		typeCombo = (Combo) WidgetFactory.COMBO.create(comp);
		typeCombo.setLayout(LayoutBuilder.createDefault().build());
		typeCombo.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.END, SWT.CENTER).grab(true, false).build());
		// EnumSet iterates in ordinal order, so combo index n holds the description of the
		// FilterOption with ordinal n.
		typeCombo.setItems(EnumSet.allOf(FilterOption.class).stream().map(FilterOption::getDescription).toArray(size -> new String[size]));
		// The initial selection comes from the mapping's current filter option index.
		typeCombo.select(controller.getMapping().getFilterOption().getIndex());
		typeCombo.addSelectionListener(new TypeSelectionListener(this));
	}

	private void refreshTree() {
		// Runs asynchronously on the default display, and skips the refresh if the tree was
		// disposed before the runnable ran, for example when the panel closes right after a
		// change.
		SwtHelper.runAsyncOnDefaultDisplay(() -> {
			TreeViewer viewer = treeViewer.getTreeViewer();
			if (SwtHelper.isWidgetAlive(viewer.getTree())) {
				viewer.refresh();
			}
		});
	}

	private void refreshAll() {
		updatePreview();
		refreshTree();
	}

	// Runs the current mapping on the first 10 source documents and shows the result in the JSON preview.
	private void updatePreview() {
		// Without an active connection in the settings, nothing starts and the preview keeps its
		// previous content.
		if (settings.getActiveConnection() == null) {
			return;
		}

		MigrationTask migrationTask = new MigrationTask(sourceCollection.getConnection(), CollectionView.of(controller.getSourceDatabase(), controller.getSourceCollection()).limit(10),
				true);
		// One collector is the only sink, and it is paired with the nodes collected from the
		// current mapping.
		Map recordSinks = new HashMap<>();
		RecordCollector collector = new RecordCollector();
		recordSinks.put(collector, controller.getMapping().collectNodes());
		MaskingCompositeExecutor executor = new MaskingCompositeExecutor(recordSinks, null);
		MigrationPipeline task = new MigrationPipeline(migrationTask, executor);
		// Wraps the result listener so that this run can be switched off when a newer preview
		// starts.
		CancelableListener previewJob = new CancelableListener(new PreviewResultListener(this, collector));
		task.addListener(previewJob);

		// The previous run's listener is cancelled only after the new pipeline is assembled, and
		// the field then points at the new listener.
		if (this.previewJob != null) {
			this.previewJob.cancel();
		}

		this.previewJob = previewJob;
		// PreviewResultListener turns the loading state off again on a result, a clear or a
		// failure.
		jsonPreview.setLoading(true);
		// Hands the pipeline to ActionLog together with the exception-log console.
		ActionLog.logAsync(exceptionLogText, task);
	}

	@Override
	public MaskingUnit getItem() {
		return controller;
	}

	public ConsoleModel getHistoryText() {
		return historyText;
	}

	@Override
	public void onChanged(Object event) {
		refreshAll();
	}

	@Override
	public boolean canClose(boolean onClosing) {
		return true;
	}

	@Override
	public void syncExec(Runnable listener) {
		ActionLog.runAndFlush(historyText, listener, true);
	}

	@Override
	public FieldTreePanel getResult() {
		return treeViewer;
	}
}
