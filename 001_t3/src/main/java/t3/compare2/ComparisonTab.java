package t3.compare2;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.datacompare.compare2.dialogs.ComparisonViewDialog;
import t3.compare.gui.model.ComparisonEntry;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.task.DataCompareTask;
import app.task.ImportUnit;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.ArrayUtils;
import t3.utils.FocusableControl;
import t3.utils.HighlightingDropTarget;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.TreeItems;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.RootDocument;
import t3.utils.export.importunit.DcsUnit;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.Closable;
import app.utils.gui.ColorMixer;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.RememberableMessageDialog;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.bson2.schema.SchemaScannerImpl;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.SourceItem;
import t3.utils.nodes.StyledLabelWrapper;
import t3.utils.appprops.AppProperties;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swtutil.PanelComposite;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.swt.dock.DockItem;

/**
 * Tab for setting up a data comparison: a source and a target connection tree with the
 * comparison links drawn between them, and the table of comparisons that will be run.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class ComparisonTab extends ComposablePanel implements Refreshable, FocusableControl, Closable {

	/** True if a change has been made since last save, false otherwise. */
	private boolean unsavedChanges;

	/** The DockItem associated with this Tab. */
	private DockItem tabItem;

	/** The executor that runs the comparisons. */
	private final ComparisonExecutor runner;
	/** The self-contained task panel used for controlling modification of the task and execution. */
	private TaskController header;

	/** The body, used for layout details. */
	private final PanelComposite body;

	/** The source (left-side) database tree viewer. */
	TreeViewer sourceViewer;
	/** The content provider backing the left-side database tree viewer. */
	private ConnectionTreeContentProvider sourceProvider;
	/** The content provider backing the right-side database tree viewer. */
	private ConnectionTreeContentProvider targetProvider;
	/** The menu used for the context menu in the source (left-side) database tree viewer. */
	private Menu sourceMenu;
	/** The gap between the source and the target trees used for showing the link. */
	Composite linkCanvas;
	/** The hint label displayed before any comparison has been added. */
	private Label hintLabel;
	/** The target (right-side) database tree viewer. */
	TreeViewer targetViewer;
	/** The menu used for the context menu in the target (right-side) database tree viewer. */
	private Menu targetMenu;
	/** The comparison set table viewer where users can edit comparisons. */
	TableViewer comparisonViewer;
	/** The menu used for the context menu in the comparison set table viewer. */
	Menu comparisonMenu;
	/** The unit holding the comparison set. */
	DcsUnit comparisonSet;
	/** The document viewer cache. */
	private final Map documentCache = new HashMap();

	/** The button for configuring whatever comparison is selected. */
	private Button configureButton;
	/** The button for removing whatever comparison is selected. */
	private Button removeButton;

	/** The table that will be initialized to ComparisonSet's rows. */
	Table comparisonTable;

	/** The stack for the source tree viewer panel. */
	private Composite sourceHolder;
	/** The source stack. */
	private StackLayout sourceStack;
	/** The panel for connecting to the source server. */
	private ServerStatusPanel sourcePane;
	/** The placeholder shown while connecting to the source server. */
	private ConnectingPanel sourcePlaceholder;

	/** The stack holder for the target viewer panel. */
	private Composite targetHolder;
	/** The target stack. */
	private StackLayout targetStack;
	/** The panel for connecting to the target server. */
	private ServerStatusPanel targetPane;
	/** The placeholder shown while connecting to the target server. */
	private ConnectingPanel targetPlaceholder;

	/** The connection the source tree viewer connects to. */
	MongoConnection sourceConnection;
	/** The connection the target tree viewer connects to. */
	MongoConnection targetConnection;
	/** The foreground color used for highlighted items. */
	final Color highlight = getDisplay().getSystemColor(SWT.COLOR_BLACK);
	/** Grabs focus and defers it to the active composite when any elements are focused. */
	final FocusListener focusListener = new FocusRestorer(this);

	/** When the theme is not custom, this listener draws all the rows. */
	private Listener defaultPaintListener;
	/** Used to draw the rows on a custom theme on platforms other than Windows. */
	private Listener linuxPaintListener;
	/** Used to draw the rows on a custom theme on Windows. */
	private Listener windowsPaintListener;
	/** Used to draw the list for selected and unselected rows on a custom theme on Windows. */
	private Listener windowsSelectListener;

	private static final String TAG = "ComparisonTab";

	/**
	 * Creates a comparison tab without any connection.
	 * 
	 * @param parent The parent composite.
	 * @param tabItem The DockItem holding this tab.
	 * @param name The name to assign to the overall comparison task.
	 * @param executor The executor that will run the entire comparison.
	 * @return The new tab.
	 */
	public static ComparisonTab create(final Composite parent, DockItem tabItem, final String name, final ComparisonExecutor executor) {
        ComparisonTab tab = new ComparisonTab(parent, tabItem, name, executor);
        tab.initialize();
        return tab;
	}

	/**
	 * Creates a comparison tab and connects the source side to the given connection.
	 * 
	 * @param parent The parent composite.
	 * @param tabItem The DockItem holding this tab.
	 * @param name The name to assign to the overall comparison task.
	 * @param info The source connection, or {@code null} for none.
	 * @param executor The executor that will run the entire comparison.
	 * @return The new tab.
	 */
	public static ComparisonTab create(final Composite parent, DockItem tabItem, final String name, MongoConnectionInfo info, final ComparisonExecutor executor) {
        ComparisonTab tab = new ComparisonTab(parent, tabItem, name, info, executor);
        tab.initialize();
        return tab;
	}

	/**
	 * Creates the tab and connects the source side to the given connection.
	 * 
	 * @param parent The parent composite.
	 * @param tabItem The DockItem holding this tab.
	 * @param name The task name.
	 * @param info The source connection, or {@code null} for none.
	 * @param executor The executor that will run the entire comparison.
	 */
	private ComparisonTab(Composite parent, DockItem tabItem, final String name, MongoConnectionInfo info, final ComparisonExecutor executor) {
		this(parent, tabItem, name, executor);
		if (info != null) {
			connectSource(info, (Consumer<MongoConnection>) (c -> {
				sourceConnection = c;

				// Deferred to the UI thread and skipped if the tab has been disposed meanwhile.
				SwtHelper.asyncExecIfAlive(this, () -> setConnectionInput(true, c, sourceViewer));
			}));
		}
	}

	/**
	 * Creates the tab with an empty comparison set.
	 * 
	 * @param parent The parent composite.
	 * @param tabItem The DockItem holding this tab.
	 * @param name The task name.
	 * @param executor The executor that will run the entire comparison.
	 */
	private ComparisonTab(Composite parent, DockItem tabItem, final String name, final ComparisonExecutor executor) {
		super(parent, SWT.NONE);
		
		this.tabItem = tabItem;

		this.comparisonSet = new DcsUnit(new ComparisonSet());

		this.runner = executor;

		setLayout(PopupUtils.createGridLayout(1));

		addFocusListener(focusListener);

		// Release the connections when the tab is disposed.
		addDisposeListener(dispose -> {
			if (sourceConnection != null) {
				ConnectionManager.getInstance().closeConnection(sourceConnection);
			}
			if (targetConnection != null) {
				ConnectionManager.getInstance().closeConnection(targetConnection);
			}
		});

		createHeader(this, name);

		this.body = new PanelComposite(this, SWT.VERTICAL | SWT.SMOOTH);
		this.body.setLayout(LayoutBuilder.fillDefaults().build());
		this.body.setLayoutData(LayoutDataBuilder.defaults().grab(true, true).build());

		createConnectionPanels(body);
		createComparisonTable(body);
		
		final Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer() };
		int operations = DND.DROP_MOVE;
		sourceViewer.addDragSupport(operations, types, new TreeDragListener(this));
		final ViewerDropAdapter dropTarget = new TreeDropAdapter(this, targetViewer);
		dropTarget.setFeedbackEnabled(false);
		dropTarget.setSelectionFeedbackEnabled(true);
		targetViewer.addDropSupport(operations, types, dropTarget);

		linkCanvas.addPaintListener(this::paintLinks);

		final ScrollRedrawListener scrollRedrawListener = new ScrollRedrawListener(this);
		sourceViewer.getTree().getVerticalBar().addSelectionListener(scrollRedrawListener);
		sourceViewer.getTree().getHorizontalBar().addSelectionListener(scrollRedrawListener);
		targetViewer.getTree().getVerticalBar().addSelectionListener(scrollRedrawListener);
		targetViewer.getTree().getHorizontalBar().addSelectionListener(scrollRedrawListener);

		final Listener redrawListener = event -> { // redraw for mouse wheel
			linkCanvas.redraw();
		};
		sourceViewer.getTree().addListener(SWT.MouseWheel, redrawListener);
		targetViewer.getTree().addListener(SWT.MouseWheel, redrawListener);
		
		sourceViewer.getTree().addKeyListener(new SourceKeyListener(this));
		targetViewer.getTree().addKeyListener(new TargetKeyListener(this));
		
		// Connect listeners
		final TreeExpandListener expandListener = new TreeExpandListener(this);
		sourceViewer.addTreeListener(expandListener);
		targetViewer.addTreeListener(expandListener);

		sourceMenu.addMenuListener(new SourceMenuListener(this));
		targetMenu.addMenuListener(new TargetMenuListener(this));

		sourceViewer.addSelectionChangedListener(new SourceSelectionListener(this));
		targetViewer.addSelectionChangedListener(new TargetSelectionListener(this));

		sourceViewer.addDoubleClickListener(new SourceDoubleClickListener(this));
		targetViewer.addDoubleClickListener(new TargetDoubleClickListener(this));

		body.pack();
	}

	/**
	 * Used when initializing the tab panel prior to a manager load.
	 * 
	 * @param descriptor The descriptor.
	 * @param params The state parameters used to reload the state.
	 */
	ComparisonTab(final ComparisonTabDescriptor descriptor, final StateParams params) {
	    this((Composite) params.get("parent"), (DockItem) params.get("tabItem"), (String) descriptor.get("name"),
	            AppWindow.current().createCompareHost());

	    // Register the tab together with its task.
	    TabManager.getInstance().putTab(this, new DataCompareTask(this.header.getTaskName(),
	            (DcsUnit) this.comparisonSet.copy()));

	    // Then load with the open comparison set below.
	    final MongoConnectionInfo sourceConnection = descriptor.get("sourceConnectionId") != null
	    		? ConnectionManager.getInstance().findConnection(UUID.fromString((String) descriptor.get("sourceConnectionId")))
	    	    : null;
	    final MongoConnectionInfo targetConnection = descriptor.get("targetConnectionId") != null
	    		? ConnectionManager.getInstance().findConnection(UUID.fromString((String) descriptor.get("targetConnectionId")))
	    	    : null;
	    final Map comparisonSetMap = (Map) descriptor.get("comparisonSet");
	    final DcsUnit comparisonUnit = (DcsUnit) ImportUnit.create("DCSUnit", comparisonSetMap);

	    openComparisonSet(sourceConnection, targetConnection, comparisonUnit.getComparisonSet());

	    // Restore the unsaved-changes flag stored with the tab state.
	    this.unsavedChanges = (Boolean) descriptor.get("unsavedChanges");
	}

	/**
	 * Selects the comparison of the selected tree item in the comparison table.
	 * 
	 * @param type Whether to grab the source or target tree's current selection.
	 */
	void selectComparison(final TreeSide type) {
		final TreeItem[] selectedBoxes = (type == TreeSide.SourceTree ? sourceViewer : targetViewer).getTree().getSelection();
		if (ArrayUtils.isEmpty(selectedBoxes)) {
			return;
		}
		
		final TreeItem selectedBox = selectedBoxes[0];
		if (!(selectedBox.getData() instanceof CollectionNode)) {
			return;
		}

		ComparisonSet set = comparisonSet.getComparisonSet();
		ComparisonEntry entry = type == TreeSide.SourceTree ? set.findByLeft((CollectionNode) selectedBox.getData()) : set.findByRight((CollectionNode) selectedBox.getData());
		if (entry == null) {
			return;
		}

		comparisonViewer.setSelection(new StructuredSelection(entry), true);
	}

    void openSelectedComparison(final TreeSide type) {
        final TreeItem[] selectedBoxes = (type == TreeSide.SourceTree ? sourceViewer : targetViewer).getTree().getSelection();
        if (ArrayUtils.isEmpty(selectedBoxes)) {
            return;
        }

        final TreeItem selectedBox = selectedBoxes[0];
        if (!(selectedBox.getData() instanceof CollectionNode)) {
            return;
        }

        ComparisonSet set = comparisonSet.getComparisonSet();
        ComparisonEntry entry = type == TreeSide.SourceTree ? set.findByLeft((CollectionNode) selectedBox.getData()) : set.findByRight((CollectionNode) selectedBox.getData());
        if (entry == null) {
            return;
        }

        openComparison(entry);
    }

    /**
     * Makes sure that only items without an existing comparison are dragged.
     * 
     * @param event The event to adjust depending on the source element.
     */
	void dragStart(final DragSourceEvent event) {
		final StructuredSelection collectionSelection = (StructuredSelection) sourceViewer.getSelection();
		LocalSelectionTransfer.getTransfer().setSelection(collectionSelection);

		// Don't drag objects whose comparisons already exist.
		if (!collectionSelection.isEmpty()) {
			// A collection can be dragged only while it still has children without a comparison,
			// and a single node only while it is in no comparison. Otherwise the drag is cancelled
			// and the selection cleared.
			boolean isDraggable = false;

			final Object dragData = collectionSelection.getFirstElement();
			if (dragData instanceof DatabaseNode) {
				final DatabaseNode collectionNode = (DatabaseNode) dragData;
				isDraggable = !comparisonSet.getComparisonSet().hasAllItems(collectionNode);
			} else if (dragData instanceof CollectionNode) {
				final CollectionNode gridFsNode = (CollectionNode) dragData;
				isDraggable = !comparisonSet.getComparisonSet().containsItem(gridFsNode);
			}

			if (isDraggable) {
				// Expands the dragged item three levels so its descendants have tree items.
				// performDrop looks them up with findItem.
				sourceViewer.expandToLevel(dragData, 3);
			} else {
				event.doit = false;
				sourceViewer.setSelection(null);
			}
		}
	}

	/**
	 * Checks whether the dragged item may be dropped onto the given target.
	 * 
	 * @param target The data associated with the target drop zone.
	 * @param operation The current drop operation.
	 * @param type The type of the data being dragged.
	 * @return The target if the drop is valid, {@code null} otherwise.
	 */
	Object validateDrop(final Object target, final int operation, final TransferData type) {
		boolean isDroppable = false;

		// Only local selection transfers are checked. Any other transfer type is refused, because
		// null is returned.
		if (LocalSelectionTransfer.getTransfer().isSupportedType(type)) {
			final StructuredSelection draggedObjects = (StructuredSelection) LocalSelectionTransfer.getTransfer()
					.getSelection();
			if (!draggedObjects.isEmpty()) {
				final Object dragData = draggedObjects.getFirstElement();

				if (dragData instanceof DatabaseNode) {
					if (target instanceof DatabaseNode) {
						final DatabaseNode sourceItem = (DatabaseNode) dragData;
						final DatabaseNode targetItem = (DatabaseNode) target;

						// Collections may be dropped on collections and nodes on nodes. Mixed
						// pairs are never droppable.
						isDroppable = !comparisonSet.getComparisonSet().hasAllRightMatches(sourceItem, targetItem);
					}
				} else if (dragData instanceof CollectionNode) {
					if (target instanceof CollectionNode) {
						final CollectionNode targetItem = (CollectionNode) target;

						isDroppable = !comparisonSet.getComparisonSet().containsRightItem(targetItem);
					}
				}
			}
		}

		return isDroppable ? target : null;
	}

	/**
	 * Adds comparisons for the dragged source item and the target item it was dropped on.
	 * Collections are matched child by child on equal names.
	 * 
	 * @param target The data of the target tree item.
	 * @param data The dragged selection.
	 * @return True if at least the drop was accepted, false otherwise.
	 */
	boolean performDrop(final Object target, final Object data) {
		boolean dropped = false;
		final StructuredSelection draggedObjects = (StructuredSelection) data;
		if (!draggedObjects.isEmpty()) {
			final Object dragData = draggedObjects.getFirstElement();
			if (dragData != null && target != null) {
				final TreeItem sourceItem = TreeItems.findItem(sourceViewer.getTree().getItems(), dragData);
				if (sourceItem != null) {
					final TreeItem targetItem = TreeItems.findItem(targetViewer.getTree().getItems(), target);
					if (targetItem != null) {
						final boolean sourceIsCollection = sourceItem.getData() instanceof DatabaseNode;
						final boolean sourceIsNode = sourceItem.getData() instanceof CollectionNode;
						final boolean targetIsCollection = targetItem.getData() instanceof DatabaseNode;
						final boolean targetIsNode = targetItem.getData() instanceof CollectionNode;
						if (sourceIsCollection && targetIsCollection) {
							final DatabaseNode sourceCollection = (DatabaseNode) sourceItem.getData();
							final DatabaseNode targetCollection = (DatabaseNode) targetItem.getData();
							// Every pair of children with equal names gets a comparison, so
							// duplicate names on either side add more than one entry. A child
							// without a tree item is skipped.
							for (final CollectionNode sourceChild : (List<CollectionNode>) sourceCollection.getCollections()) {
								for (final CollectionNode targetChild : (List<CollectionNode>) targetCollection.getCollections()) {
									if (Objects.equals(sourceChild.getName(), targetChild.getName())) {
										final TreeItem sourceChildItem = TreeItems.findItem(sourceViewer.getTree().getItems(), sourceChild);
										if (sourceChildItem != null) {
											final TreeItem targetChildItem = TreeItems.findItem(targetViewer.getTree().getItems(), targetChild);
											if (targetChildItem != null) {
												comparisonSet.getComparisonSet().addComparison(sourceChildItem, targetChildItem);
												comparisonSet.getComparisonSet().refreshTable(comparisonViewer);
											}
										}
									}
								}
							}
							// The collection drop counts as accepted even when no children matched
							// by name.
							dropped = true;
						} else if (sourceIsNode && targetIsNode) {
							comparisonSet.getComparisonSet().addComparison(sourceItem, targetItem);
							comparisonSet.getComparisonSet().refreshTable(comparisonViewer);
							dropped = true;
						}

						if (dropped) {
							// The hint can already be gone, for example after connect() disposed
							// it, so the disposed state is checked first.
							if (!hintLabel.isDisposed()) {
								hintLabel.dispose();
							}
							linkCanvas.redraw();
						}
					}
				}
			}
		}

		if (dropped) {
			sourceViewer.setSelection(null);
			markUnsaved();
		}
		return dropped;
	}

	/**
	 * Draws out every comparison currently in the comparison set as a line into the {@link #linkCanvas} composite.
	 * The composite's <i>paint</i> listener (this method) grabs all comparisons, finds the vertical
	 * coordinates for the corresponding {@link TreeItem}s in both trees, and draws the line 
	 * on the composite's {@link GC}.
	 * 
	 * @param event Paint event emitted by the <i>paint</i> method.
	 */
	public void paintLinks(final PaintEvent event) {
		// Items whose parent or grandparent is collapsed are linked from that collapsed ancestor,
		// using the mixed colors of all comparisons below it.
		final Set sourceNodes = new HashSet(); // Source items whose grandparent is collapsed.
		final Set targetNodes = new HashSet(); // Target items whose grandparent is collapsed.
		final Set sourceGroups = new HashSet(); // Source items whose parent is collapsed.
		final Set targetGroups = new HashSet(); // Target items whose parent is collapsed.
		final Map comparisonColors = new HashMap(); // TreeItem -> color used to draw things.
		for (final ComparisonEntry entry : (List<ComparisonEntry>) comparisonSet.getComparisonSet().getComparisons()) {
			final TreeItem sourceItem = entry.getSourceItem();
			// The source side requires a live parent, so top-level source items never enter the
			// collapsed sets. The target side checks only that the parent is not null.
			if (SwtHelper.isWidgetAlive(sourceItem) && SwtHelper.isWidgetAlive(sourceItem.getParentItem())) {
				if (!sourceItem.getParentItem().getExpanded()) {
					sourceGroups.add(sourceItem);
					comparisonColors.put(sourceItem, entry.getColor());
				}
				// An item can be in both the parent set and the grandparent set. Its color is
				// stored under the same key either way.
				if (SwtHelper.isWidgetAlive(sourceItem.getParentItem().getParentItem())
						&& !sourceItem.getParentItem().getParentItem().getExpanded()) {
					sourceNodes.add(sourceItem);
					comparisonColors.put(sourceItem, entry.getColor());
				}
			}
			
			final TreeItem targetItem = entry.getTargetItem();
			if (SwtHelper.isWidgetAlive(targetItem)) {
				if (targetItem.getParentItem() != null) {
				    if (!targetItem.getParentItem().getExpanded()) {
					    targetGroups.add(targetItem);
					    comparisonColors.put(targetItem, entry.getColor());
				    }
				    if (SwtHelper.isWidgetAlive(targetItem.getParentItem().getParentItem())
				    		&& !targetItem.getParentItem().getParentItem().getExpanded()) {
					    targetNodes.add(targetItem);
					    comparisonColors.put(targetItem, entry.getColor());
				    }
				}
			}
		}
		
		// Items below a collapsed grandparent are grouped by grandparent, otherwise items below a
		// collapsed parent are grouped by parent.
		Map sourcePaintMap = null; // Merged colors keyed by the collapsed source ancestor.
		if (!sourceNodes.isEmpty()) { // Group by source item grandparent
			sourcePaintMap = groupColorsByGrandparent(sourceNodes, comparisonColors, getDisplay());
		} else if (!sourceGroups.isEmpty()) { // Group by source item parent
			sourcePaintMap = groupColorsByParent(sourceGroups, comparisonColors, getDisplay());
		}
		Map targetPaintMap = null; // Merged colors keyed by the collapsed target ancestor.
		if (!targetNodes.isEmpty()) { // Group by target item grandparent
			targetPaintMap = groupColorsByGrandparent(targetNodes, comparisonColors, getDisplay());
		} else if (!targetGroups.isEmpty()) { // Group by target item parent
			targetPaintMap = groupColorsByParent(targetGroups, comparisonColors, getDisplay());
		}

		for (final ComparisonEntry entry : (List<ComparisonEntry>) comparisonSet.getComparisonSet().getComparisons()) {
			// Note that in all cases, the sourceDisplayItem is the left-most item and the targetDisplayItem is the right.
			final TreeItem sourceDisplayItem = entry.getSourceItem();
			final TreeItem targetDisplayItem = entry.getTargetItem();
			if (SwtHelper.isWidgetNullOrDisposed(sourceDisplayItem) || SwtHelper.isWidgetNullOrDisposed(targetDisplayItem)) {
				continue;
			}
			
			// The names are crossed over: the *Nodes2 flags mean the parent is collapsed (the item
			// is in the Groups sets), and the *Groups2 flags mean the grandparent is collapsed
			// (the item is in the Nodes sets).
			final boolean sourceNodes2 = sourceGroups.contains(sourceDisplayItem); // source parent collapsed
			final boolean targetNodes2 = targetGroups.contains(targetDisplayItem); // target parent collapsed
			final boolean sourceGroups2 = sourceNodes.contains(sourceDisplayItem); // source grandparent collapsed
			final boolean targetGroups2 = targetNodes.contains(targetDisplayItem); // target grandparent collapsed
			
			// Store the bounding boxes (and corresponding points), factoring in if ancestors should be used.
			final Rectangle sourceBounds = sourceGroups2
					? sourceDisplayItem.getParentItem().getParentItem().getBounds()
					: (sourceNodes2 ? sourceDisplayItem.getParentItem().getBounds() : sourceDisplayItem.getBounds());
			final Rectangle targetBounds = targetGroups2
					? targetDisplayItem.getParentItem().getParentItem().getBounds()
					: (targetNodes2 ? targetDisplayItem.getParentItem().getBounds() : targetDisplayItem.getBounds());
			final Rectangle sourceBounds2 = sourceHolder.getBounds();
			final Rectangle targetBounds2 = targetHolder.getBounds();
			final Point relSourcePt = body.toDisplay(sourceBounds2.x - 2, sourceBounds2.y);
			final Point relTargetPt = body.toDisplay(targetBounds2.x, targetBounds2.y);
			// Vertical middle of the row. Example: bounds y=40 and height=20 give 50.
			final int sourceRowCenter = sourceBounds.y + sourceBounds.height / 2;
			final int targetRowCenter = targetBounds.y + targetBounds.height / 2;
			final Point sourcePt = sourceViewer.getTree().toDisplay(0, sourceRowCenter);
			final Point targetPt = targetViewer.getTree().toDisplay(0, targetRowCenter);
			// Converts tree-relative rows into canvas coordinates by way of display coordinates.
			// The source end sits at the right edge of the source holder and the target end at the
			// left edge of the target holder.
			final Point sourceLink = linkCanvas.toControl(relSourcePt.x + sourceBounds2.width, sourcePt.y);
			final Point targetLink = linkCanvas.toControl(relTargetPt.x, targetPt.y);
			
			// Draw a wider gray outline first, then the colored link on top of it.
			event.gc.setAntialias(SWT.ON);
			event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			event.gc.setLineWidth(5);
			event.gc.drawLine(sourceLink.x, sourceLink.y, targetLink.x, targetLink.y);
			
			// A mixed group color is used only when a matching paint map entry exists for the
			// ancestor the link is attached to. Otherwise the entry's own color is used.
			if (sourceGroups2 && targetGroups2 && sourcePaintMap != null && sourceDisplayItem.getParentItem() != null
					&& sourcePaintMap.containsKey(sourceDisplayItem.getParentItem().getParentItem())) {
				event.gc.setForeground((Color) sourcePaintMap.get(sourceDisplayItem.getParentItem().getParentItem()));
			} else if (targetGroups2 && sourceNodes2 && sourcePaintMap != null
					&& sourcePaintMap.containsKey(sourceDisplayItem.getParentItem())) {
				event.gc.setForeground((Color) sourcePaintMap.get(sourceDisplayItem.getParentItem()));
			} else if (sourceGroups2 && targetNodes2 && targetPaintMap != null
					&& targetPaintMap.containsKey(targetDisplayItem.getParentItem())) {
				event.gc.setForeground((Color) targetPaintMap.get(targetDisplayItem.getParentItem()));
			} else if (sourceNodes2 && targetNodes2 && sourcePaintMap != null
					&& sourcePaintMap.containsKey(sourceDisplayItem.getParentItem())) {
				event.gc.setForeground((Color) sourcePaintMap.get(sourceDisplayItem.getParentItem()));
			} else {
				event.gc.setForeground(entry.getColor());
			}
			
			event.gc.setLineWidth(3);
			event.gc.drawLine(sourceLink.x, sourceLink.y, targetLink.x, targetLink.y);
		}
	}

	/**
	 * Groups the given items by their grandparent and mixes the colors of each group into one.
	 * 
	 * @param items The items to use for generating the painting map. The items must be from the same viewer.
	 * @param colors The TreeItems and their corresponding original colors.
	 * @param device The Device used to create the mixed colors.
	 * @return Map with grandparents as keys and a single merged color as the values.
	 */
	private Map groupColorsByGrandparent(final Set items, final Map colors, final Device device) {
		// Group the items by grandparents.
		Map grandparentGroups = new HashMap();
		// Every item must have a parent and a grandparent; the items passed in come from the
		// grandparent-collapsed sets.
		for (final TreeItem item : (Set<TreeItem>) items) {
			final TreeItem grandparentOfItem = item.getParentItem().getParentItem();
			List l = (List) grandparentGroups.get(grandparentOfItem);
			if (l == null) {
				l = new ArrayList();
				grandparentGroups.put(grandparentOfItem, l);
			}
			l.add(item);
		}
		
		// Grab all the colors under each grandparent and merge them together into an even mix.
		Map paintMap = new HashMap();
		for (final Map.Entry entry2 : (Set<Map.Entry>) grandparentGroups.entrySet()) {
			final TreeItem grandparent = (TreeItem) entry2.getKey();
			final List<TreeItem> treeItems = (List<TreeItem>) entry2.getValue();
			final List<Color> sameParentColors = new ArrayList<>();
			for (final TreeItem treeItem : treeItems) {
				// Items without a stored color are skipped. A group whose items all lack a color
				// is passed to the mixer as an empty list.
				if (!colors.containsKey(treeItem)) {
					continue;
				}
				
				sameParentColors.add((Color) colors.get(treeItem));
			}
			
			paintMap.put(grandparent, ColorMixer.mix(device, sameParentColors));
		}
		
		return paintMap;
	}
	
	/**
	 * Groups the given items by their parent and mixes the colors of each group into one.
	 * 
	 * @param items The items to use for generating the painting map. The items must be from the same viewer.
	 * @param colors The TreeItems and their corresponding original colors.
	 * @param device The Device used to create the mixed colors.
	 * @return Map with parents as keys and a single merged color as the values.
	 */
	private Map groupColorsByParent(final Set items, final Map colors, final Device device) {
		// Group the items by parents.
		Map parentGroups = new HashMap();
		for (final TreeItem item : (Set<TreeItem>) items) {
			final TreeItem parent = item.getParentItem();
			List l = (List) parentGroups.get(parent);
			if (l == null) {
				l = new ArrayList();
				parentGroups.put(parent, l);
			}
			l.add(item);
		}
		
		// Grab all the colors under each parent and merge them together into an even mix.
		Map paintMap = new HashMap();
		for (final Map.Entry entry2 : (Set<Map.Entry>) parentGroups.entrySet()) {
			final TreeItem parent = (TreeItem) entry2.getKey();
			final List<TreeItem> treeItems = (List<TreeItem>) entry2.getValue();
			final List<Color> sameParentColors = new ArrayList<>();
			for (final TreeItem treeItem : treeItems) {
				if (!colors.containsKey(treeItem)) {
					continue;
				}
				
				sameParentColors.add((Color) colors.get(treeItem));
			}
			
			paintMap.put(parent, ColorMixer.mix(device, sameParentColors));
		}
		
		return paintMap;
	}

	/**
	 * Rebuilds the context menu of a tree for its current selection.
	 * 
	 * @param type Whether to rebuild the context menu on the source or target pane.
	 */
	void rebuildContextMenu(final TreeSide type) {
		final boolean isSourceTree = type == TreeSide.SourceTree;
		final Menu menu = isSourceTree ? sourceMenu : targetMenu;
		final StackLayout layout = isSourceTree ? sourceStack : targetStack;
		final Composite c = isSourceTree ? sourceHolder : targetHolder;
		final ServerStatusPanel serverPanel = isSourceTree ? sourcePane : targetPane;
		final TreeViewer viewer = isSourceTree ? sourceViewer : targetViewer;
		final TreeViewer otherViewer = isSourceTree ? targetViewer : sourceViewer;

		// Clear the old menu.
		for (final MenuItem item : menu.getItems()) {
			item.dispose();
		}

		// Rebuild the context menu items.
		final ISelection selection = viewer.getSelection();
		if (selection.isEmpty()) {
			return;
		}

		// Configure and Remove, if a comparison is currently available...
		if (selection instanceof IStructuredSelection) {
			final Object firstSelection = ((IStructuredSelection) selection).getFirstElement();
			if (firstSelection instanceof CollectionNode) {
				CollectionNode fsNode = (CollectionNode) firstSelection;

				ComparisonEntry comparison = isSourceTree ? comparisonSet.getComparisonSet().findByLeft(fsNode)
						: comparisonSet.getComparisonSet().findByRight(fsNode);

				MenuItem configure = new AcceleratorMenuItem(menu, SWT.NONE);
				configure.setText("&Configure...");
				configure.setEnabled(comparison != null);
				configure.addSelectionListener(new ConfigureSelectionListener(this, comparison));

				new MenuItem(menu, SWT.SEPARATOR);

				MenuItem remove = new AcceleratorMenuItem(menu, SWT.NONE);
				remove.setText("R&emove from comparison list");
				remove.setEnabled(comparison != null);
				remove.addSelectionListener(new RemoveSelectionListener(this, comparison));

				menu.setDefaultItem(configure);

				new MenuItem(menu, SWT.SEPARATOR);
			}

			// Then, always add in the Disconnect option.
			final MenuItem disconnect = new AcceleratorMenuItem(menu, SWT.NONE);
			disconnect.setText("&Disconnect");
			disconnect.addSelectionListener(new TreeSwitchListener(this, type, layout, serverPanel, c, otherViewer));
		}
	}

	/**
	 * Releases the connection of the specified side.
	 * 
	 * @param type The type of tree.
	 */
	final void disconnect(final TreeSide type) {
		// The field is cleared before releasing, so validate() and the disposal hook no longer see
		// this side.
		MongoConnection clientToClose = null;
		if (type == TreeSide.SourceTree) {
			clientToClose = sourceConnection;
			sourceConnection = null;
		} else {
			clientToClose = targetConnection;
			targetConnection = null;
		}

		if (clientToClose != null) {
			ConnectionManager.getInstance().closeConnection(clientToClose);
		}
	}

	/**
	 * Fire this off whenever changing anything inside the comparison set, such as
	 * drawing in a new comparison or configuring one.
	 */
	final void markUnsaved() {
		// The asterisk is appended only on the first change after a save. Later calls only notify
		// listeners of the changed state.
		if (!unsavedChanges) {
			unsavedChanges = true;
			
			// Look up the tab item again on each update.
			tabItem = getTabItem();
			if (tabItem.isDisposed()) {
				return;
			}
			tabItem.setText(tabItem.getText() + "*");
		}
		
		fireStateChanged();
	}

	@Override
	public void refresh() {
		markUnsaved();
	}

	/**
	 * Connects the given {@link MongoConnectionInfo} asynchronously.
	 * @param mci The connection to connect asynchronously.
	 */
	private ListenableFuture connectAsync(final MongoConnectionInfo mci) {
	    return ConnectionManager.getInstance().connectWithAction(mci, ConnectionAction.CONNECT_EDIT_TASK, new NoOpConnectionListener(this));
	}

	/**
	 * Connects the source pane to the given {@link MongoConnectionInfo}.
	 * @param mci The connection to connect asynchronously.
	 */
	void connectSource(final MongoConnectionInfo mci, final Consumer consumer) {
		connectSource(mci, consumer, () -> {});
	}

	/**
	 * Connects the source pane to the given {@link MongoConnectionInfo}, showing a placeholder meanwhile.
	 * @param mci The connection to connect asynchronously.
	 */
	private void connectSource(final MongoConnectionInfo mci, final Consumer consumer, final Runnable onFailure) {
        // Runs on the UI thread so the placeholder can be shown. The blocking get() then runs on
        // its own single-thread pool so the UI is not frozen.
        SwtHelper.asyncExecIfAlive(this, () -> {
	        sourceStack.topControl = sourcePlaceholder;
	        sourceHolder.layout();
	    
			final ExecutorService pool = Executors.newSingleThreadExecutor();
			pool.submit(() -> {
				try {
					// Assigned from the pool thread, before the UI runnable reads it. A null
					// result is treated the same as a failure.
					sourceConnection = (MongoConnection) connectAsync(mci).get();

					SwtHelper.asyncExecIfAlive(this, () -> {
						if (sourceConnection == null) {
                            sourcePane.setFailureVisible(true);
                            sourceStack.topControl = sourcePane;
                            sourceHolder.layout();

							onFailure.run();
						} else {
							sourcePane.setFailureVisible(false);

							consumer.accept(sourceConnection);
						}
					});
				} catch (final Exception x) {
					SwtHelper.asyncExecIfAlive(this, () -> {
					    sourcePane.setFailureVisible(true);
	                    sourceStack.topControl = sourcePane;
	                    sourceHolder.layout();

						onFailure.run();
					});
				}
			});
			// Shutdown right after submit lets the pool thread end once the one task finishes. It
			// does not cancel that task.
			pool.shutdown();
		});
	}

	/**
	 * Connects the target pane to the given {@link MongoConnectionInfo}.
	 * @param mci The connection to connect asynchronously.
	 */
	void connectTarget(final MongoConnectionInfo mci, final Consumer consumer) {
		connectTarget(mci, consumer, () -> {});
	}

	/**
	 * Connects the target pane to the given {@link MongoConnectionInfo}, showing a placeholder meanwhile.
	 * @param mci The connection to connect asynchronously.
	 */
	private void connectTarget(final MongoConnectionInfo mci, final Consumer consumer, final Runnable onFailure) {
        SwtHelper.asyncExecIfAlive(this, () -> {
	        targetStack.topControl = targetPlaceholder;
	        targetHolder.layout();
            
			final ExecutorService pool = Executors.newSingleThreadExecutor();
			pool.submit(() -> {
				try {
					targetConnection = (MongoConnection) connectAsync(mci).get();

					SwtHelper.asyncExecIfAlive(this, () -> {
						if (targetConnection == null) {
					        targetPane.setFailureVisible(true);
		                    targetStack.topControl = targetPane;
		                    targetHolder.layout();

							onFailure.run();
						} else {
							targetPane.setFailureVisible(false);

							consumer.accept(targetConnection);
						}
					});
				} catch (final Exception x) {
					SwtHelper.asyncExecIfAlive(this, () -> {
					    targetPane.setFailureVisible(true);
	                    targetStack.topControl = targetPane;
	                    targetHolder.layout();

						onFailure.run();
					});
				}
			});
			pool.shutdown();
		});
	}

	/**
	 * Creates the task header with the toolbar for saving and running the comparison.
	 * 
	 * @param parent
	 *            The top-level parent composite to add the header to.
	 * @param name
	 *            The task name.
	 */
	private void createHeader(final Composite parent, final String name) {
		final Composite headerPanel = new Composite(parent, SWT.NONE);
		headerPanel.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).indent(0, 5).build());
		headerPanel.setLayout(LayoutBuilder.fillDefaults().columns(1).build());

		header = new TaskControllerBuilder().withTaskName(name).withErrors((Function<TaskScope, List>) this::validate).withParentShell(getShell())
				.withTaskLookup((Function<String, DataCompareTask>) (taskName) -> {
					// Both connections are dereferenced here. This lookup relies on both sides
					// being connected, which validate() reports as errors when they are not.
					comparisonSet.getComparisonSet().setSourceConnectionId(sourceConnection.getConnectionInfo().getId());
					comparisonSet.getComparisonSet().setTargetConnectionId(targetConnection.getConnectionInfo().getId());
					
					return new DataCompareTask(taskName, (DcsUnit) comparisonSet.copy());
				}).withOnSaved((Consumer<DataCompareTask>) task -> {
					if (!tabItem.isDisposed()) {
						tabItem.setText(task.getName());	
					}
					
					// Saving clears the dirty flag. canClose() relies on this after its dialog
					// returns.
					unsavedChanges = false;
					TabManager.getInstance().putTab(this, task);

					fireStateChanged();
				}).withOnExecute(() -> {
				    // A missing set or list counts as 0 comparisons.
				    int comparisonCount = this.comparisonSet.getComparisonSet() == null ||
				    		this.comparisonSet.getComparisonSet().getComparisons() == null
				                    ? 0 : this.comparisonSet.getComparisonSet().getComparisons().size();

				    // Do a final dialog check if you should run the comparisons.
	                final String key = "ComparisonTab_many_comparisons_at_once_warning";
					// The extra warning appears only above 20 comparisons when no remembered
					// choice is stored (choice < 0). Example: 21 comparisons and no stored choice
					// show the dialog, and only button 0 ("Yes") runs them. Otherwise the usual
					// job confirmation decides.
					final boolean shouldOK = comparisonCount > 20 &&
										AppProperties.getInstance().getInstructionFlags().getValue(key) < 0
							? RememberableMessageDialog.open(
									this.getShell(),
									"High number of comparisons",
									"You're about to compare " + comparisonCount + " collection pairs at once. " +
											"That many comparisons could cause Norvale to run out of memory " +
											"if the collections are very large " +
											"and/or your computer has a limited amount of RAM.\n\nDo you want to proceed anyway?",
								    MessageDialog.QUESTION,
								    key,
								    new String[] {
								    		"Yes, run comparisons",
								    		IDialogConstants.CANCEL_LABEL
									},
								    0, 1) == 0
									: JobConfirmations
										.confirmDataCompareSyncExecution(this.getShell(), comparisonCount);

					if (shouldOK) {
						this.runner.startComparison(sourceConnection, targetConnection, comparisonSet.getComparisonSet());
					}
				}).build();

		new TaskToolbar(headerPanel, SWT.NONE, header);
	}

	/**
	 * Creates the tree viewers and canvas where the lines will be drawn in
	 * between comparisons.
	 * 
	 * @param body
	 *            The top-level parent composite to add the tree viewers to.
	 */
	private void createConnectionPanels(final Composite body) {
		final Composite connectionHolder = new Composite(body, SWT.NONE);
		connectionHolder.addFocusListener(focusListener);
		connectionHolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
		// Five equal columns: two for the source, one for the link canvas and two for the target.
		// The spans of 2, 1 and 2 below rely on this.
		connectionHolder.setLayout(LayoutBuilder.swtDefaults().columns(5).equalWidth(true)
				.spacing(0, LayoutConstants.getSpacing().x).build());

		final Label sourceHeader = new Label(connectionHolder, SWT.NONE);
		sourceHeader.setText("Source connection:");
		sourceHeader.setLayoutData(LayoutDataBuilder.defaults().span(2, 1).grab(true, false).build());

		new Label(connectionHolder, SWT.NONE);

		final Label targetHeader = new Label(connectionHolder, SWT.NONE);
		targetHeader.setText("Target connection:");
		targetHeader.setLayoutData(LayoutDataBuilder.defaults().span(2, 1).grab(true, false).build());

		// Source Section:
		// ============================================
		sourceHolder = new Composite(connectionHolder, SWT.NONE);
        sourceHolder.addFocusListener(focusListener);
        sourceHolder.setLayoutData(LayoutDataBuilder.defaults().span(2, 1).grab(true, true).build());
        sourceStack = new StackLayout();
        sourceHolder.setLayout(sourceStack);
        
        sourcePane = new ServerStatusPanel(this, sourceHolder, ServerSide.SOURCE);
        
        final DropTarget sourceDropTarget = new DropTarget(sourcePane, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE);
        sourceDropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
        sourceDropTarget.addDropListener(new HighlightingDropTarget(sourcePane, (Consumer<List>) dNodes -> {
        	if (dNodes.isEmpty()) {
        		return;
        	}
        	
        	// Only the first dropped item is used. It must be a SourceItem, and a drop whose
        	// connection has no info is ignored.
        	SourceItem dNodeAsMCI = (SourceItem) dNodes.get(0);
        	final MongoConnectionInfo mci = dNodeAsMCI.getConnection().getConnectionInfo();
        	if (mci == null) {
				return;
			}
        	
    		// The previous connection on this side is released before the new one is started, so
    		// no more than one is held per side.
    		if (sourceConnection != null) {
    			ConnectionManager.getInstance().closeConnection(sourceConnection);
    			sourceConnection = null;
    		}
    		connectSource(mci, (Consumer<MongoConnection>) c -> {
    			sourceConnection = c;

				SwtHelper.asyncExecIfAlive(this, () -> setConnectionInput(true, c, sourceViewer));
    		});
        }));
        
        sourcePlaceholder = new ConnectingPanel(sourceHolder);

		// The custom painted listener must be added before building the JFace Tree Viewer.
		final Tree sourceTree = (Tree) WidgetFactory.TREE.create(sourceHolder);
		sourceTree.setLinesVisible(false);
		if (ThemeManager.instance.isCustomTheme()) {
			// Replace the first erase listener of the tree with our own.
			sourceTree.removeListener(SWT.EraseItem, sourceTree.getListeners(SWT.EraseItem)[0]);
			sourceTree.addListener(SWT.EraseItem, new SourcePaintListener(this));
		} else {
			sourceTree.addListener(SWT.EraseItem, new SourceDefaultPaintListener(this));
		}

		sourceViewer = new TreeViewer(sourceTree);
		sourceViewer.getTree().setLayoutData(LayoutDataBuilder.defaults().grab(true, true).build());
		sourceProvider = new ConnectionTreeContentProvider(sourceViewer, sourceViewer.getTree().getDisplay());
		sourceViewer.setContentProvider(sourceProvider);
		if (Platform.isLinux()) {
			sourceViewer.setLabelProvider(
					new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(new ConnectionTreeLabelProvider())));
		} else {
			sourceViewer.setLabelProvider(new ConnectionTreeLabelProvider());
		}
		// New inputs show two levels expanded without user action.
		sourceViewer.setAutoExpandLevel(2);

		// Setup 'Disconnect' context menu for the tree:
		// ============================================
		this.sourceMenu = new Menu(sourceViewer.getTree());
		sourceViewer.getTree().setMenu(sourceMenu);
		
		sourceViewer.getTree().addFocusListener(focusListener);
		
		bindTreeViewer(sourceViewer);

		// Each side starts on its status pane. setConnectionInput switches to the tree once a
		// connection arrives.
		sourceStack.topControl = sourcePane;
		// ============================================

		// Link Canvas Section:
		// ============================================
		this.linkCanvas = new Composite(connectionHolder, SWT.DOUBLE_BUFFERED);
		linkCanvas.setLayoutData(LayoutDataBuilder.defaults().span(1, 1).grab(true, true).build());
		linkCanvas.setLayout(LayoutBuilder.fillDefaults().build());

		hintLabel = new Label(linkCanvas, SWT.CENTER | SWT.WRAP);
		hintLabel.setLayoutData(LayoutDataBuilder.defaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).build());
		hintLabel.setText("\u2192\n" + "Drag and drop source collection onto target collection to add to the comparison\n\n" + 
		                  "Once added, right click the collection on either side or on the row below to edit");
		// ============================================

		// Target Section:
		// ============================================
		targetHolder = new Composite(connectionHolder, SWT.NONE);
		targetHolder.setLayoutData(LayoutDataBuilder.defaults().span(2, 1).grab(true, true).build());
		targetStack = new StackLayout();
		targetHolder.setLayout(targetStack);
		
		targetPane = new ServerStatusPanel(this, targetHolder, ServerSide.TARGET);
		
		final DropTarget targetDropTarget = new DropTarget(targetPane, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE);
		targetDropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		targetDropTarget.addDropListener(new HighlightingDropTarget(targetPane, (Consumer<List>) dNodes -> {
        	if (dNodes.isEmpty()) {
        		return;
        	}
        	
        	SourceItem dNodeAsMCI = (SourceItem) dNodes.get(0);
        	final MongoConnectionInfo mci = dNodeAsMCI.getConnection().getConnectionInfo();
        	if (mci == null) {
				return;
			}
        	
    		if (targetConnection != null) {
    			ConnectionManager.getInstance().closeConnection(targetConnection);
    			targetConnection = null;
    		}
    		connectTarget(mci, (Consumer<MongoConnection>) c -> {
    			targetConnection = c;

				SwtHelper.asyncExecIfAlive(this, () -> setConnectionInput(true, c, targetViewer));
    		});
        }));
		
		targetPlaceholder = new ConnectingPanel(targetHolder);

		final Tree targetTree = (Tree) WidgetFactory.TREE.create(targetHolder);
		targetTree.setLinesVisible(false);
		if (ThemeManager.instance.isCustomTheme()) {
			// Replace the first erase listener of the tree with our own.
			targetTree.removeListener(SWT.EraseItem, targetTree.getListeners(SWT.EraseItem)[0]);
			targetTree.addListener(SWT.EraseItem, new TargetPaintListener(this));
		} else {
			targetTree.addListener(SWT.EraseItem, new TargetDefaultPaintListener(this));
		}

		targetViewer = new TreeViewer(targetTree);
		targetViewer.getTree().setLayoutData(LayoutDataBuilder.defaults().grab(true, true).build());
		targetProvider = new ConnectionTreeContentProvider(targetViewer, targetViewer.getTree().getDisplay());
		targetViewer.setContentProvider(targetProvider);
		if (Platform.isLinux()) {
			targetViewer.setLabelProvider(
					new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(new ConnectionTreeLabelProvider())));
		} else {
			targetViewer.setLabelProvider(new ConnectionTreeLabelProvider());
		}
		targetViewer.setAutoExpandLevel(2);

		// Setup 'Disconnect' context menu for the tree:
		// ============================================
		this.targetMenu = new Menu(targetViewer.getTree());
		targetViewer.getTree().setMenu(targetMenu);
		targetViewer.getTree().addFocusListener(focusListener);
		
		bindTreeViewer(targetViewer);

		targetStack.topControl = targetPane;
		// ============================================

		sourcePane.connectButton.addSelectionListener(new SourceConnectListener(
					this, body));
		targetPane.connectButton.addSelectionListener(new TargetConnectListener(
					this, body));
	}

	private void bindTreeViewer(TreeViewer vwr) {
		vwr.getTree().addListener(SWT.MeasureItem, event -> {
		});

		// Toggle the expanded state on double click.
		vwr.addDoubleClickListener(list -> {
			IStructuredSelection selection = (IStructuredSelection) list.getSelection();
			if (selection == null || selection.isEmpty()) {
				return;
			}

			Object node = selection.getFirstElement();
			// Expansion changes row positions, so the links are redrawn afterwards.
			vwr.setExpandedState(node, !vwr.getExpandedState(node));	

			SwtHelper.asyncExecIfAlive(linkCanvas, () -> linkCanvas.redraw());
		});
	}

	/**
	 * Sets the viewer's input to the root node of the given {@link MongoConnection}.
	 * 
	 * @param clearComparisonList
	 *            Whether to reset the comparison list.
	 * @param conn
	 *            The connection to set...
	 * @param viewer
	 *            ...to this viewer.
	 */
	void setConnectionInput(final boolean clearComparisonList, final MongoConnection conn, final TreeViewer viewer) {
		if (conn == null) {
			return;
		}

		final ConnectionNode input = ConnectionNode.create(conn);
		final List roots = Lists.newArrayList(input);

		// The input is a one-element list holding the connection's root node. If it equals the
		// current input, nothing is reset or redrawn, so reconnecting to the same connection keeps
		// the comparisons.
		if (!roots.equals(viewer.getInput())) {
			// True when a side is picked by the user: all comparisons are cleared and the tab
			// becomes dirty. False when restoring a saved set.
			if (clearComparisonList) {
				comparisonSet.getComparisonSet().reset(comparisonViewer);
				markUnsaved();
			} else {
				comparisonSet.getComparisonSet().initPalette();
			}

			comparisonSet.getComparisonSet().refreshTable(comparisonViewer);
			viewer.setInput(roots);

			linkCanvas.redraw();

			// The stack switches from the placeholder or status pane to the tree only when the
			// input actually changed.
			if (viewer == sourceViewer) {
				sourceStack.topControl = sourceViewer.getTree();
				sourceHolder.layout();
			} else if (viewer == targetViewer) {
				targetStack.topControl = targetViewer.getTree();
				targetHolder.layout();
			}
		}
	}

	/**
	 * Checks that both servers are connected and at least one comparison is defined.
	 * 
	 * @return The list of validation errors.
	 */
	private List validate(final TaskScope scope) {
		final List errors = new ArrayList();

		// Step 1: Make sure all servers are reached.
		if (sourceConnection == null || sourceConnection.getMongoClient() == null) {
			errors.add("You must specify a source connection.");
		}
		if (targetConnection == null || targetConnection.getMongoClient() == null) {
			errors.add("You must specify a target connection.");
		}

		// Step 2: Make sure that there's at least one comparison to be made.
		if (this.comparisonSet.getComparisonSet() == null
					|| this.comparisonSet.getComparisonSet().getComparisons().isEmpty()) {
			errors.add("You must define at least one comparison.");
		}

		return errors;
	}

	private void createComparisonTable(final Composite body) {
		final Composite tablePanel = new Composite(body, SWT.NONE);
		tablePanel.setLayoutData(LayoutDataBuilder.defaults().grab(true, true).span(5, 2).hint(400, 150).minSize(200, 150).build());
		tablePanel.setLayout(LayoutBuilder.fillDefaults().margins(5, 5, 5, 5).columns(2).build());

		final Label instructionLabel = new Label(tablePanel, SWT.NONE);
		instructionLabel.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).span(2, 1).build());
		instructionLabel.setText("The following comparisons will be run:");

		final Composite comparisonMainPane = new Composite(tablePanel, SWT.NONE);
		comparisonMainPane.setLayoutData(LayoutDataBuilder.defaults().grab(true, true).build());

		comparisonTable = (Table) WidgetFactory.TABLE.create(comparisonMainPane);

		// Create and install the row paint listeners.
		initListeners();
		installRowListeners();

		comparisonTable.addFocusListener(focusListener);

		// Configure and lay out the table columns.
		TableColumn sourceDbColumn = new TableColumn(comparisonTable, SWT.NONE);
		sourceDbColumn.setText("Source database");
		TableColumn sourceCollectionColumn = new TableColumn(comparisonTable, SWT.NONE);
		sourceCollectionColumn.setText("Source collection");
		TableColumn compareWithColumn = new TableColumn(comparisonTable, SWT.NONE);
		compareWithColumn.setAlignment(SWT.CENTER);
		compareWithColumn.setText("Compare with");
		TableColumn targetDbColumn = new TableColumn(comparisonTable, SWT.NONE);
		targetDbColumn.setText("Target database");
		TableColumn targetCollectionColumn = new TableColumn(comparisonTable, SWT.NONE);
		targetCollectionColumn.setText("Target collection");

		TableColumnLayout columnLayout = new TableColumnLayout();
		columnLayout.setColumnData(sourceDbColumn, new ColumnWeightData(3));
		columnLayout.setColumnData(sourceCollectionColumn, new ColumnWeightData(3));
		columnLayout.setColumnData(compareWithColumn, new ColumnWeightData(1));
		columnLayout.setColumnData(targetDbColumn, new ColumnWeightData(3));
		columnLayout.setColumnData(targetCollectionColumn, new ColumnWeightData(3));

		comparisonMainPane.setLayout(columnLayout);

		comparisonViewer = new TableViewer(comparisonTable);
		TableViewerColumn sourceDbViewerColumn = new TableViewerColumn(comparisonViewer, sourceDbColumn);
		final SourceDatabaseLabelProvider sourceDbLabelProvider = new SourceDatabaseLabelProvider(this);
		if (Platform.isLinux()) {
			sourceDbViewerColumn.setLabelProvider(
					new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(sourceDbLabelProvider)));
		} else {
			sourceDbViewerColumn.setLabelProvider(sourceDbLabelProvider);
		}
		TableViewerColumn sourceCollectionViewerColumn = new TableViewerColumn(comparisonViewer, sourceCollectionColumn);
		final SourceCollectionLabelProvider sourceCollectionLabelProvider = new SourceCollectionLabelProvider(this);
		if (Platform.isLinux()) {
			sourceCollectionViewerColumn.setLabelProvider(
					new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(sourceCollectionLabelProvider)));
		} else {
			sourceCollectionViewerColumn.setLabelProvider(sourceCollectionLabelProvider);
		}

		TableViewerColumn compareWithViewerColumn = new TableViewerColumn(comparisonViewer, compareWithColumn);
		final CompareWithLabelProvider compareWithLabelProvider = new CompareWithLabelProvider(this);
		if (Platform.isLinux()) {
			compareWithViewerColumn.setLabelProvider(
					new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(compareWithLabelProvider)));
		} else {
			compareWithViewerColumn.setLabelProvider(compareWithLabelProvider);
		}

		TableViewerColumn targetDbViewerColumn = new TableViewerColumn(comparisonViewer, targetDbColumn);
		final TargetDatabaseLabelProvider targetDbLabelProvider = new TargetDatabaseLabelProvider(this);
		if (Platform.isLinux()) {
			targetDbViewerColumn.setLabelProvider(
					new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(targetDbLabelProvider)));
		} else {
			targetDbViewerColumn.setLabelProvider(targetDbLabelProvider);
		}

		TableViewerColumn targetCollectionViewerColumn = new TableViewerColumn(comparisonViewer, targetCollectionColumn);
		final TargetCollectionLabelProvider targetCollectionLabelProvider = new TargetCollectionLabelProvider(this);
		if (Platform.isLinux()) {
			targetCollectionViewerColumn.setLabelProvider(
					new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(targetCollectionLabelProvider)));
		} else {
			targetCollectionViewerColumn.setLabelProvider(targetCollectionLabelProvider);
		}

		comparisonMenu = new Menu(comparisonViewer.getTable());
		comparisonViewer.getTable().setMenu(comparisonMenu);
		comparisonViewer.setContentProvider(ArrayContentProvider.getInstance());
		comparisonViewer.setInput(comparisonSet.getComparisonSet().getComparisons());

		comparisonMenu.addMenuListener(new ContextMenuAdapter(this));
		comparisonViewer.addSelectionChangedListener(event -> {
			IStructuredSelection selection = comparisonViewer.getStructuredSelection();
			if (!selection.isEmpty()) {
				ComparisonEntry item = (ComparisonEntry) selection.getFirstElement();
				// Remove stays usable for incomplete entries, but Configure needs a complete one.
				configureButton.setEnabled(item.isComplete());
				removeButton.setEnabled(true);
			} else {
				configureButton.setEnabled(false);
				removeButton.setEnabled(false);
			}
		});

		final Composite buttonHolder = new Composite(tablePanel, SWT.NONE);
		buttonHolder.setLayoutData(LayoutDataBuilder.defaults().grab(false, true).build());
		buttonHolder.setLayout(PopupUtils.createGridLayout(1));

		configureButton = new Button(buttonHolder, SWT.PUSH);
		configureButton.setText("&Configure...");
		configureButton.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).build());
		configureButton.addFocusListener(focusListener);
		configureButton.addSelectionListener(new ResetAndConfigureListener(this));
		configureButton.setEnabled(false);

		removeButton = new Button(buttonHolder, SWT.PUSH);
		removeButton.setText("R&emove");
		removeButton.addFocusListener(focusListener);
		removeButton.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).build());
		removeButton.addSelectionListener(new ResetAndRemoveListener(this));
		removeButton.setEnabled(false);

		comparisonTable.addMouseListener(new DoubleClickConfigureListener(this));
		comparisonTable.addKeyListener(new KeyPressListener(this));
	}

	/**
	 * Click/Enter event to open single view dialog.
	 */
	final void editSelectedComparison() {
		final TableItem[] selectedRows = comparisonTable.getSelection();
		if (ArrayUtils.isEmpty(selectedRows)) {
			return;
		}
		
		final ComparisonEntry item = (ComparisonEntry) selectedRows[0].getData();
		// Incomplete entries cannot be opened. This matches the Configure button, which is enabled
		// only for complete entries.
		if (!item.isComplete()) {
			return;
		}

		openComparison(item);
	}

	void openComparison(final ComparisonEntry item) {
		if (item == null) {
			return;
		}

	    ComparisonViewDialog viewer = new ComparisonViewDialog(comparisonTable.getShell(), item,
		            sourceConnection.getConnectionInfo(), targetConnection.getConnectionInfo());
		    body.getDisplay();

			// Reuse a document loaded before for this comparison.
			if (documentCache.containsKey(item)) {
				final RootDocument source = (RootDocument) documentCache.get(item);

				viewer.setDocument(source);
			} else {
				final SchemaScannerImpl loader = new SchemaScannerImpl();
				loader.scanColumnsFiltered(sourceConnection, item.getSourceLocation().getDatabase(),
					            item.getSourceLocation().getCollection(), 3, true, (document, failed) -> {
					// On failure nothing is cached, so the next open of this entry tries to load
					// again.
					if (failed) {
						return;
					}

					SwtHelper.asyncExecIfAlive(this, () -> {
						documentCache.put(item, document);

						viewer.setDocument(document);
					});
				});
			}

		viewer.open();

		// Opening a comparison always marks the tab dirty, even if nothing is changed in the
		// dialog.
		markUnsaved();
	}
	
	/**
	 * Delete key configuration for comparison set table viewer.
	 */
	final void removeSelectedComparisons() {
		final ISelection selection = comparisonViewer.getSelection();
		if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
			return;
		}

		final IStructuredSelection currentSelection = (IStructuredSelection) selection;
		final List entries = new ArrayList();
		for (final Object obj : currentSelection.toList()) {
			if (obj instanceof ComparisonEntry) {
				final ComparisonEntry entry = (ComparisonEntry) obj;
				entries.add(entry);
			}
		}
		
		removeComparisons(entries);
	}

	/**
	 * Removes the given comparison from the comparison set.
	 * 
	 * @param item
	 *            The item to remove.
	 */
	void removeComparison(final ComparisonEntry item) {
		final List entries = new ArrayList();
		entries.add(item);
		
		removeComparisons(entries);
	}

	private void removeComparisons(final List items) {
		for (final ComparisonEntry item : (List<ComparisonEntry>) items) {
			comparisonSet.getComparisonSet().removeComparison(item);
		}
		
		comparisonSet.getComparisonSet().refreshTable(comparisonViewer);

		sourceViewer.setSelection(null);
		targetViewer.setSelection(null);
		comparisonViewer.setSelection(null);

		sourceViewer.getTree().redraw();
		targetViewer.getTree().redraw();
		linkCanvas.redraw();

		markUnsaved();
	}

	/**
	 * Loads a new comparison into the body using the given source and target
	 * connection information.
	 * 
	 * @param source The source connection information.
	 * @param target the target connection information.
	 * @param set
	 *            The list of comparisons (as source and target items).
	 */
	public void openComparisonSet(final MongoConnectionInfo source, final MongoConnectionInfo target, final ComparisonSet set) {
		this.comparisonSet = new DcsUnit(set);
		connect(source, target);
	}

	protected void onClose() {
		runner.cancel();
	}

	@Override
	public boolean canClose() {
		if (unsavedChanges) {
			SwtHelper.selectTabOf(this);
			
			// Window.OK closes at once. For any other result the flag is checked again, because the
			// dialog may have saved the task, and the save callback resets the flag.
			if (new UnsavedChangesDialog(getShell(), header).open() == Window.OK) {
				return true;
			}
			if (unsavedChanges) { // if user cancels closing, the var is true
				return false;
			}

			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean canClose(final boolean force) {
		return canClose();
	}

	/**
	 * Connects both sides in the background and restores the comparisons once
	 * both connection attempts are finished.
	 * 
	 * @param source The source connection information, or {@code null} if none.
	 * @param target The target connection information, or {@code null} if none.
	 */
	private void connect(final MongoConnectionInfo source, final MongoConnectionInfo target) {
		// Any saved set replaces the hint, even one with no comparisons.
		hintLabel.dispose();

		int connections = 0;
		if (source != null) {
			connections++;
		}
		if (target != null) {
			connections++;
		}

		// The count equals the number of non-null sides, so it is 0, 1 or 2. With 0, await()
		// returns at once and only the viewer updates below run. Each started side counts down
		// exactly once, on success through the consumer or on failure through onFailure. A null
		// side returns without counting, which is why it is not included in the count.
		final CountDownLatch latch = new CountDownLatch(connections);
		final NamedThread connectToSourceThread = new NamedThread(() -> {
			if (source == null) {
				return;
			}

			connectSource(source, (Consumer<MongoConnection>) c -> {			
				latch.countDown();
				fireStateChanged();
			}, () -> latch.countDown());
		}, "ComparisonTab::connectToSource");

		final NamedThread connectToTargetThread = new NamedThread(() -> {
			if (target == null) {
				return;
			}

			connectTarget(target, (Consumer<MongoConnection>) c -> {			
				latch.countDown();
				fireStateChanged();
			}, () -> latch.countDown());
		}, "ComparisonTab::connectToTarget");

		// Waits off the UI thread and then hops back to it. Setting the inputs and restoring the
		// selections must happen only after both connection fields have been assigned.
		new NamedThread(() -> {
			try {
				latch.await();

				SwtHelper.asyncExecIfAlive(this, () -> {
					if (sourceConnection != null) {
						// Passes false so that a restored comparison set is kept; only the palette
						// is re-initialised.
						setConnectionInput(false, sourceConnection, sourceViewer);
					}
					if (targetConnection != null) {
						setConnectionInput(false, targetConnection, targetViewer);
					}

					// The comparisons can only be restored when both sides are connected.
					if (sourceConnection != null && targetConnection != null) {
						comparisonSet.getComparisonSet().restoreSelections(sourceConnection, targetConnection,
								sourceViewer, targetViewer, comparisonViewer, linkCanvas);
					}
				});
			} catch (final InterruptedException x) {
				Logger.debug(x, "ComparisonTab::restoreComparisons");
			}
		}, "ComparisonTab::restoreComparisons").start();

		// The side threads start after the waiter. Their order does not matter because the latch
		// makes the waiter block until every counted side reports.
		connectToSourceThread.start();
		connectToTargetThread.start();
	}

	public void initListeners() {
		this.defaultPaintListener = new RowPaintListener(this);
		this.linuxPaintListener = new RowEraseListener(this);
		this.windowsPaintListener = new RowBackgroundPainter(this);
		this.windowsSelectListener = new RowTextPainter(this);
	}

	public void installRowListeners() {
		if (ThemeManager.instance.isCustomTheme()) {
			// The table may have no EraseItem listener yet, so it is removed only when one exists.
			if (comparisonTable.getListeners(SWT.EraseItem).length > 0) {
				comparisonTable.removeListener(SWT.EraseItem, comparisonTable.getListeners(SWT.EraseItem)[0]);
			}

			// On Windows the custom theme replaces both the erase and the paint handling. Other
			// platforms only add an erase listener.
			if (Platform.isWindows()) { // Windows
				comparisonTable.addListener(SWT.EraseItem, windowsPaintListener);

				if (comparisonTable.getListeners(SWT.PaintItem).length > 0) {
					comparisonTable.removeListener(SWT.PaintItem, comparisonTable.getListeners(SWT.PaintItem)[0]);
				}

				comparisonTable.addListener(SWT.PaintItem, windowsSelectListener);
			} else { // Other platforms
				comparisonTable.addListener(SWT.EraseItem, linuxPaintListener);
			}
		} else {
			comparisonTable.addListener(SWT.EraseItem, defaultPaintListener);
		}
	}

	/**
	 * Paints a tree item row.
	 * 
	 * @param type The tree side of the item.
	 * @param e The erase event emitted by the tree.
	 */
	void paintTreeItem(TreeSide type, Event e) {
		TreeItem item = (TreeItem) e.item;
		if ((e.detail & SWT.HOT) != 0 && Platform.isWindows()) {
			// Hovered row on Windows.
			GC gc = e.gc;
			gc.setForeground(highlight);
			gc.fillRectangle(e.getBounds());
		}

		if ((e.detail & SWT.SELECTED) != 0 && Platform.isWindows()) {
			// Selected row on Windows: paint the selection colors ourselves.
			GC gc = e.gc;
			gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(e.getBounds());

			// Clearing SELECTED stops the native selection highlight from painting over the colors
			// filled in just above.
			e.detail &= ~SWT.SELECTED;
		} else {
			// A hovered, unselected row on Windows keeps its current foreground. Comparison colors
			// are applied only when the row is not hovered.
			if ((e.detail & SWT.HOT) != 0 && Platform.isWindows()) {
				item.setForeground(item.getForeground());
			} else {
				paintTreeItemColors(type, e);
			}
		}
	}

	void paintTreeItemColors(TreeSide type, Event e)  {
		// Items that are part of a comparison are colored with the comparison's color.
		final Map paintedTreeItems = new HashMap();
		final Tree tree = type == TreeSide.SourceTree ? sourceViewer.getTree() : targetViewer.getTree();
		final TreeItem item = (TreeItem) e.item;
		// With no comparisons, every row is reset to the tree's own colors so that old comparison
		// colors do not remain.
		if (comparisonSet.getComparisonSet().getComparisons().isEmpty()) { // Does not have any comparisons.
			item.setForeground(tree.getForeground());
			item.setBackground(tree.getBackground());
			return;
		}
		
		for (final ComparisonEntry entry : (List<ComparisonEntry>) comparisonSet.getComparisonSet().getComparisons()) { // Grab the correct comparison item.
			// Incomplete entries are left out, so they never color a tree row.
			if (!entry.isComplete()) {
				continue;
			}
			
			// Keyed by the tree item of this side only. An entry colors its source item in the
			// source tree and its target item in the target tree.
			paintedTreeItems.put(type == TreeSide.SourceTree ? entry.getSourceItem() : entry.getTargetItem(), entry.getColor());
		}
		
		if (paintedTreeItems.containsKey(item)) { // item alone
			item.setForeground(highlight);
			item.setBackground((Color) paintedTreeItems.get(item));
		} else if (item.getParentItem() == null && !item.getExpanded() && !paintedTreeItems.isEmpty()) { // collapsed root item
			item.setForeground(highlight);
			item.setBackground(ColorMixer.mix(getDisplay(), new ArrayList(paintedTreeItems.values())));
		} else if (item.getItems().length > 0 && item.getParentItem() != null && item.getParentItem().getParentItem() == null && !item.getExpanded()) {
			// Collapsed second-level item: mix the colors of its grandchildren.
			final List parentColors = new ArrayList();
			final TreeItem[] projectNames = item.getItems();
			for (final TreeItem project : projectNames) {
				final TreeItem[] fileNames = project.getItems();
				for (final TreeItem file : fileNames) {
					Color color = (Color) paintedTreeItems.get(file);
					if (color != null) {
						parentColors.add(color);
					}
				}
			}

			if (!parentColors.isEmpty()) {
				item.setForeground(highlight);
				item.setBackground(ColorMixer.mix(getDisplay(), parentColors));
			}
		} else if (item.getItems().length > 0 && item.getParentItem() != null && item.getParentItem().getParentItem() != null &&!item.getExpanded()) {
			// Collapsed deeper item: mix the colors of its children.
			final List projectColors = new ArrayList();
			for (final TreeItem treeItem : item.getItems()) {
				Color color = (Color) paintedTreeItems.get(treeItem);
				if (color != null) {
					projectColors.add(color);
				}
			}
			
			if (!projectColors.isEmpty()) {
				item.setForeground(highlight);
				item.setBackground(ColorMixer.mix(getDisplay(), projectColors));
			}
		} else { // draw in normal colors
			item.setForeground(tree.getForeground());
			item.setBackground(tree.getBackground());
		}
	}
	
    public final ComparisonTabDescriptor saveState() {
        final ComparisonTabDescriptor descriptor = new ComparisonTabDescriptor();
        
        // Only connected sides are saved. The names and keys written here are the ones the
        // restoring constructor reads.
        if (sourceConnection != null) {
            descriptor.put("sourceConnectionId", sourceConnection.getServerId().toString());
        }
        
        if (targetConnection != null) {
            descriptor.put("targetConnectionId", targetConnection.getServerId().toString());
        }
        
        if (header.getTaskName() != null) {
            descriptor.put("name", header.getTaskName());
        }
        
        descriptor.put("unsavedChanges", this.unsavedChanges);
        descriptor.put("comparisonSet", comparisonSet.toMap());
        
        return descriptor;
    }

    @Override
    public State getState() {
        return saveState();
    }

}
