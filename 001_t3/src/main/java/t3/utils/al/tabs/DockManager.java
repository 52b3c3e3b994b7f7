package t3.utils.al.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.DatabaseInfoBarPanel;
import t3.utils.NestedMap;
import t3.utils.gui.notification.MessageReporter;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ArchiveMessage;
import t3.utils.state.DisplayState;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizablePanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabFolderAdapter;
import t3.utils.widgets.TabHost;
import app.utils.connman.MongoConnection;
import app.utils.gui.ColorUtils;
import app.utils.gui.EditorLifecycle;
import app.utils.gui.ImageCache;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.swt.dock.DockItem;

public abstract class DockManager {
	
	private static final boolean debugEnabled = true;
	private static HashMap<Shell, DockManager> areasByShell = new HashMap<>();
	private final Composite root;
	
	/**
	 * List of all DpiSashForms in the layout.
	 */
	private List<ResizablePanel> sashes = new ArrayList<>();


	
	/**
	 * List of the tab folders managed by this area.
	 */
	final List<EditorContext> folders = new ArrayList<>();
	
	/**
	 * Drag handler of this area, disposed together with the root composite.
	 */
	private final TabDragHandler disposer = new TabDragHandler(this);
	private DockItem activeTab = null;
	private ResizablePanel rootSash;
	/**
	 * Legacy list of folders. This isn't used.
	 */
	@Deprecated

	final List legacyFolders = new ArrayList();
	/**
	 * For subclasses to setup callbacks when new folders are created.
	 */
	private final Consumer onNewFolder;
	/**
	 * Parent composite for actual host and progress display.
	 */
	private Composite restoreHost = null;
	private StackLayout restoreStack = null;
	/**
	 * Progress bar displayed during restoration process.
	 */
	ProgressBar progressBar;
	private Timer restoreTimer;
	private List<SelectionListenerFactory> selectionFactories = new ArrayList<>();
	private List<FocusListenerFactory> focusFactories = new ArrayList<>();
	private List<MouseListenerFactory> mouseFactories = new ArrayList<>();
	private List<EventListenerFactory> eventFactories = new ArrayList<>();
	private List<PaintListenerFactory> paintFactories = new ArrayList<>();
	private List<TabFolderListenerFactory> ctabFactories = new ArrayList<>();
	private List<ShellListenerFactory> shellFactories = new ArrayList<>();
	private List<TabItemFactory> itemFactories = new ArrayList<>();
	private List<TabDisposeListenerFactory> itemListenerFactories = new ArrayList<>();

	/**
	 * Creates a new DockArea.
	 * 
	 * @param parent
	 *            the parent composite in which to place this
	 * @param onNewFolder
	 *            called with each folder created for a detached tab
	 */
	@SuppressWarnings("unchecked")
	protected DockManager(Composite parent, Consumer onNewFolder) {
		this.onNewFolder = onNewFolder;
		
		// The extra host is built only when restoring a saved session of one of these two types.
		// Its StackLayout shows the restoring panel on top until endRestoration swaps in root.
		State rootstate = ArchiveImportPage.pendingImport();
		// only add extra level of abstraction if restoring saved session state
		if (rootstate != null
				&& (rootstate.getType().equals("PrimaryDTabFolderComposite") || rootstate.getType().equals("UndockedDTabFolderComposite"))) {
			this.restoreHost = new Composite(parent, SWT.NONE);
			this.restoreHost.setLayoutData(LayoutDataBuilder.defaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

			this.restoreStack = new StackLayout();
			this.restoreHost.setLayout(restoreStack);
			this.root = new Composite(restoreHost, SWT.NONE);

			Composite restoreArea = createRestoringPanel(restoreHost);
			restoreStack.topControl = restoreArea;
			
			// The daemon timer fires every 100 ms after a first 100 ms delay. It is cancelled
			// either by endRestoration or when root is disposed.
			restoreTimer = new Timer("Restoration Progress Timer", true);
			restoreTimer.scheduleAtFixedRate(new SpinnerTask(this), 100L, 100L);
			root.addDisposeListener(e -> {
				restoreTimer.cancel();
			});
		} else {
			this.root = new Composite(parent, SWT.NONE);
		}
		// The drag handler lives exactly as long as root.
		root.addDisposeListener(e -> this.disposer.dispose());
		root.setLayout(LayoutBuilder.filled().build());
		root.setLayoutData(LayoutDataBuilder.filled().grab(true, true).build());

		Shell shell = root.getShell();
		
		this.rootSash = createSash(root, SWT.HORIZONTAL);
		rootSash.setLayoutData(LayoutDataBuilder.filled().grab(true, true).build());

		/*
		 * React to tab selection.
		 */
		this.addSelectionFactory(folder -> new TabActivateListener(this, shell));
		
		/*
		 * When a folder is activated, reset the current editor and persist the state.
		 */
		this.addEventFactory(folder -> new Pair(SWT.Activate, (Listener) e -> {
			// Every folder activation resets the selected editor and persists the state.
			this.disposeCurrent();
		}));
		/*
		 * Track focus of the folders.
		 */
		this.addFocusFactory(folder -> new TabFocusListener(this));
		/*
		 * Track mouse clicks on the folders.
		 */
		this.addMouseFactory(folder -> new TabMouseListener(this, folder));
		// While the app window is locked, a tab dispose neither resets the editor nor refreshes
		// the tabs.
		final DisposeListener simpleDisposeListener = (e) -> {
			if (!AppWindow.current().isUnlocked()) {
				return;
			}
			this.disposeCurrent();
			this.refreshTabs(false, false);
		};
		/*
		 * When a tab is disposed, reset the current editor and refresh the tabs.
		 */
		this.addItemListenerFactory(item -> simpleDisposeListener);
		/*
		 * Set up the context menu.
		 */
		this.addEventFactory(folder -> new Pair(SWT.MenuDetect, new TabContextMenuListener(this, folder)));
		/*
		 * Set up the selected tab indicator.
		 */
		this.addPaintFactory(folder -> e -> {
			DockItem selectedTab = folder.getSelectedTab();
			Color selectedColor = null;
			/*
			 * Colorize the current tab.
			 */
			for (DockItem tabItem : folder.getAllTabs()) {
				ComposablePanel content = tabItem.getContent();
				if (content != null && !content.isDisposed()) {
					Color color = tabItem.getColor();
					/*
					 * The tab has no color of its own, so attempt to resolve it from its content.
					 */
					if (color == null) {
						/*
						 * This tab is a tab host, grab its color from the class.
						 */
						if (content instanceof TabHost) {
							color = ((TabHost) content).getColor();
						}
						/*
						 * This is a base tab, so we'll grab the color from its connection.
						 */
						if (color == null && content instanceof BaseTab) {
							BaseTab base = (BaseTab)content;
							MongoConnection conn = base.getConnection();
							if (conn != null) {
								// A base tab without its own colour takes one from its
								// connection's deployment info, keyed by the tab title.
								color = conn.getDeploymentInfo().getColor(base.getTitle());
							}
						}
					}
					
					if (color != null) {
						Rectangle b = tabItem.getBounds();
						
						if (b.width > 0) {
							// A strip 3 high is drawn along the top of each coloured tab, starting
							// one pixel in and one pixel narrower than the tab. Tabs of zero width
							// get no strip.
							e.gc.drawImage(ImageCache.createColorTile(color, SwtHelper.unscaleX(b.width - 1), 3),
									b.x + 1, b.y);
						}
						// The outline colour is taken only from the selected tab, and only when
						// that tab has live content and a resolved colour.
						if (selectedTab == tabItem) {
							selectedColor = color;
						}
					}
				}
			}
			/*
			 * Outline the current tab.
			 */
			if (selectedColor != null) {
				/*
				 * Draw the lines around the selected tab
				 */
				e.gc.setBackground(selectedColor);
				e.gc.setForeground(selectedColor);
				Rectangle r = folder.getBounds();
				Rectangle tabBounds = selectedTab.getBounds();
				int selectedTabBottom = tabBounds.height;
				int tabIdx = folder.indexOf(selectedTab);
				/*
				 * Overpaint the line left of the tab
				 */
				if(tabIdx>0) {
					e.gc.drawLine(0, selectedTabBottom-1, tabBounds.x, selectedTabBottom-1);
				}
				/*
				 * Draw the left of the tab
				 */
				e.gc.drawLine(tabBounds.x, 0, tabBounds.x, selectedTabBottom - (tabIdx == 0 ? 0 : 1));
				/*
				 * Draw the right of the tab
				 */
				e.gc.drawLine(tabBounds.x + tabBounds.width, 0, tabBounds.x + tabBounds.width, selectedTabBottom-1);
				/*
				 * Draw the remainder of the tab bottom
				 */
				e.gc.drawLine(tabBounds.x + tabBounds.width, selectedTabBottom-1, r.width, selectedTabBottom-1);
				
				/*
				 * Draw the border around the folder body
				 */
				int thickness = (int) Math.round(1.0 * SwtHelper.getDpiScaleX());
				e.gc.drawLine(0, tabBounds.height, 0, r.height);
				e.gc.drawLine(r.width - thickness, tabBounds.height, r.width - thickness, r.height);
				e.gc.drawLine(0, r.height - thickness, r.width - thickness, r.height - thickness);
			}

		});
		/*
		 * Set up the CTabFolder2 listener of each folder.
		 */
		this.addCTabFactory(folder -> new TabFolderAdapter());
		/*
		 * Listen to the shell of each folder.
		 */
		this.addShellFactory(folder -> new TabShellCloseListener(this, folder));
		/*
		 * Persist the state whenever a folder is resized.
		 */
		this.addEventFactory(folder -> new Pair(SWT.Resize, (Listener) e->{
			// A resize persists the state of the folder's group, not this area directly.
			folder.getGroup().persistState();
		}));
		// One manager is registered per shell in a static map. A later manager on the same shell
		// replaces the earlier entry until unregister removes it.
		areasByShell.put(root.getShell(), this);
	}

	/**
	 * Implementing code does whatever is necessary to refresh the UI state
	 * of this DockManager.
	 */
	public abstract void refresh();

	/**
	 * Notify this Dock Manager that it is finished restoring its layout. This
	 * replaces the restoration progress display with the actual layout.
	 */
	protected void endRestoration() {
		if (this.restoreHost != null) {
			restoreTimer.cancel();
			restoreStack.topControl = root;
			// Redraw is off while the whole tree is laid out and is turned back on in a later
			// asyncExec. This keeps the new layout from being painted in steps.
			this.restoreHost.setRedraw(false);
			this.restoreHost.layout(true, true);
			SwtHelper.getDisplay().asyncExec(() -> this.restoreHost.setRedraw(true));
		}
	}

	private Composite createRestoringPanel(Composite host) {
		Composite restoreArea = new Composite(host, SWT.NONE);
		restoreArea.setLayoutData(LayoutDataBuilder.defaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		restoreArea.setLayout(LayoutBuilder.defaults().columns(1).build());

		Composite spinnerPanel = new Composite(restoreArea, SWT.NONE);
		spinnerPanel.setLayoutData(LayoutDataBuilder.defaults().align(SWT.FILL, SWT.BOTTOM).span(1, 1).grab(true, true).build());
		spinnerPanel.setLayout(LayoutBuilder.defaults().columns(2).equalWidth(false).spacing(8, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).build());

		/*
		 * Layout specially for restoration
		 */
		progressBar = new ProgressBar(spinnerPanel, SWT.NONE | SWT.HORIZONTAL);
		progressBar.setLayoutData(LayoutDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).hint(150, SWT.DEFAULT).span(1, 1).grab(false, false).build());

		progressBar.setVisible(true);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);

		Label restoreLabel = new Label(spinnerPanel, SWT.NONE);
		restoreLabel.setLayoutData(LayoutDataBuilder.defaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
		restoreLabel.setText("Restoring session...");
		return restoreArea;
	}

	/**
	 * Resets the selected content if it is an editor.
	 * 
	 * This method also calls {@link #persistState()}.
	 */
	protected void disposeCurrent() {
		ComposablePanel body = this.getSelectedContent();
		if (body instanceof EditorLifecycle) {
			((EditorLifecycle) body).reset();
		}
		this.persistState();
	}

	/**
	 * Returns the primary window that will host this DTabFolder
	 * 
	 * @return the window
	 */
	protected abstract Shell getWindowShell();

	public abstract void refreshTabs(boolean rebuildAll, boolean persist);

	/**
	 * Returns the primary folder at the root of this DTabFolder area.
	 * 
	 * @return the folder, if any, or null
	 */
	protected EditorContext getPrimaryFolder() {
		return null;
	}

	/**
	 * Compute a new set of weights for a new child tab folder.
	 * 
	 * @param sash
	 *            the sash that will host the new folder
	 * @return the new weight set
	 */
	private int[] computeWeights(ResizablePanel sash) {
		int[] weights = sash.getWeights();
		int[] newWeights = new int[weights.length + 1];
		if (weights.length < 1) {
			newWeights[0] = 1;
		} else {
			int total = 0;
			int i = 0;
			for (; i < weights.length; ++i) {
				newWeights[i] = weights[i];
				total += weights[i];
			}

			// The new child gets the integer average of the existing weights, so {2, 4} becomes
			// {2, 4, 3} and {1, 2} becomes {1, 2, 1}. With no existing weights the result is the
			// single weight {1}.
			newWeights[i] = total / weights.length;
		}

		return newWeights;
	}

	/**
	 * Add a CTabFolder2 to the main dock sash of the top level.
	 * 
	 * @return the new folder
	 */
	protected EditorContext addFolderToRoot() {
		return newFolderIn(this.rootSash);
	}

	private EditorContext newFolderIn(ResizablePanel sash) {
		// The weights are read before the folder exists, so the array holds one entry per old
		// child plus one for the folder created next. setWeights then runs once that folder has
		// been added.
		int[] weights = computeWeights(sash);
		EditorContext newFolder = newFolder(sash);
		sash.setWeights(weights);
		return newFolder;
	}

	/**
	 * Adds a current item to a given folder.
	 * 
	 * @param parent
	 *            the parent tabfolder
	 * @param position
	 *            the position in the container for this tab
	 * @param isPinned
	 *            the flag passed to the new tab item
	 * @return the added item
	 */
	private DockItem addTab(EditorContext parent, int position, boolean isPinned) {
		// A folder not managed by this area is rejected with IllegalArgumentException.
		if (!this.folders.contains(parent)) {
			throw new IllegalArgumentException("Parent CTabFolder does not belong here");
		}

		// A negative position appends the tab after the existing items.
		if (position < 0) {
			position = parent.getItemCount();
		}

		this.logState();

		DockItem item = new DockItem(parent, position, isPinned);
		this.attachItemListeners(item);
		this.refresh();
		
		/*
		 * Refresh again when the tab is disposed.
		 */
		item.addDisposeListener(e -> {
			this.refresh();
		});

		return item;
	}

	/**
	 * Adds a new tab to the specified folder.
	 * 
	 * @param parent
	 *            the parent folder
	 * @return the new tab
	 */
	public DockItem addTab(EditorContext parent) {
		return this.addTab(parent, -1, true);
	}

	/**
	 * Adds a new tab to the specified folder.
	 * 
	 * @param parent
	 *            the parent folder
	 * @param pinned
	 *            the flag passed to the new tab item
	 * @return the new tab
	 */
	public DockItem addTab(EditorContext parent, boolean pinned) {
		return this.addTab(parent, -1, pinned);
	}

	/**
	 * Cleans up after a tab was removed: disposes empty folders and collapses
	 * empty or redundant sashes.
	 * 
	 * @param item
	 *            the tab item
	 */
	public void removeTab(DockItem item) {
		if (this.activeTab == item) {
			this.activeTab = null;
		}

		// The loop runs only while at least two folders are listed, so the last folder is never
		// disposed even when it is empty. Folders being dragged are also kept. Disposed folders
		// stay in the list until the removeIf below, so the indices do not shift during the loop.
		for (int folderIdx = 0; folderIdx < this.folders.size() && this.folders.size() >= 2; ++folderIdx) {
			EditorContext folder = this.folders.get(folderIdx);
			if (!folder.isDragging() && !folder.isDisposed() && folder.getItemCount() < 1) {
				folder.dispose();
			}
		}

		this.folders.removeIf(Widget::isDisposed);

		/*
		 * Repeat until no more sashes are removed: dispose sashes without live
		 * children and replace sashes holding only another sash by that sash.
		 */
		int oldSize = -1;
		// Collapsing one sash can leave its parent empty or with a single sash child, so passes
		// repeat until a pass removes nothing. oldSize starts at -1 so at least one pass always
		// runs.
		while (oldSize != this.sashes.size()) {
			oldSize = this.sashes.size();
			this.sashes.stream().filter(s -> !s.isDisposed()).filter(s -> Arrays.asList(s.getChildren()).stream()
					.allMatch(c -> c.isDisposed())).forEach(new ItemDisposer(this)); 
			// The check on the parent keeps sashes placed directly in root, such as rootSash, from
			// being collapsed. A sash whose only child is another sash is replaced by that child
			// at the same position.
			this.sashes.stream().filter(s -> !s.isDisposed()).filter(s -> s.getParent() != this.root)
					.filter(s -> s.getChildren().length == 1).filter(s -> s.getChildren()[0] instanceof ResizablePanel)
					.forEach(s -> {
						Composite parent = s.getParent();
						{
							// The parent's weights are captured before the reparenting and
							// reapplied after it. The child takes the disposed sash's slot, so the
							// parent's child count and proportions stay the same.
							int[] parentWeights = null;
							if (parent instanceof ResizablePanel) {
								ResizablePanel parentSash = (ResizablePanel) parent;
								parentWeights = parentSash.getWeights();
							}
							ResizablePanel child = (ResizablePanel) s.getChildren()[0];
							child.setParent(parent);
							child.moveBelow(s);
							s.dispose();
							if (parentWeights != null) {
								((ResizablePanel) parent).setWeights(parentWeights);
							}
						}
					});

			this.sashes.removeIf(Widget::isDisposed);
		}

		this.sashes.forEach(Composite::layout);
		this.logState();
		this.persistState();
	}

	/**
	 * Attempt to close a list of tabs ...
	 * 
	 * @return true if the tabs are closed, false otherwise
	 */
	public static boolean closeTabs(DockItem[] items) {
		// A first pass checks every closable tab before any is disposed, so a single unusable tab
		// leaves all of them open. Tabs without a close button are skipped and do not make the
		// result false.
		for (DockItem item : items) {
			if (item.getShowClose() && !SwtHelper.isTabItemUsable(item)) {
				return false;
			}
		}

		// Each content is then asked as the tab's close button asks it (TabFolderAdapter); a refusal
		// keeps that tab and the ones after it, the ones before stay closed.
		for (DockItem item : items) {
			if (item.getShowClose()) {
				if (!TabFolderAdapter.tryClose(item.getControl())) {
					return false;
				}
				item.dispose();
			}
		}

		return true;
	}

	/**
	 * Attempt to close all tabs in all DTabFolder2 instances
	 * that currently exist.
	 * @return true if all tabs were closed.
	 */
	public static boolean closeAllAreas() {
		// The areas are visited in HashMap order. Tabs of areas already processed stay closed when
		// a later area refuses.
		for (Object obj : areasByShell.values()) {
			DockManager area = (DockManager) obj;
			if (!SwtHelper.isWidgetNullOrDisposed(area.getShell())) {
				area.getShell().setActive();
			}
			if (!closeTabs(area.getAllTabs())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks to see if the specified destination folder accepts the provided
	 * new child at the specified position.
	 * 
	 * @param folder
	 *            the destination folder
	 * @param pos
	 *            the position where the child is being moved
	 * @return true if the move can occur, false otherwise
	 */
	private boolean canMoveTab(EditorContext folder, int pos) {
		EditorContext primary = folder.getGroup().getPrimaryFolder();
		// Only position 0 of a group's primary folder is refused. Without a primary folder every
		// move is allowed.
		return primary == null || folder != primary || pos != 0;
	}

	/**
	 * Moves a tab item to the specified folder at the set index.
	 * 
	 * @param item
	 *            the item to move
	 * @param folder
	 *            the folder to host the new item.
	 * @param pos
	 *            the position within the hosting folder
	 */
	public void moveTab(DockItem item, EditorContext folder, int pos) {
		if (this.canMoveTab(folder, pos)) {
			item.moveTo(folder, pos);
			this.refreshTabs(false, false);
			SwtHelper.activateShell(folder.getShell());
			AppWindow.current().updateActions(folder.getGroup());
			folder.getGroup().persistState();
			folder.getGroup().refresh();
			this.refresh();
		}
	}

	/**
	 * Factory to create a new Shell associated with an UndockedDTabFolder2.
	 * 
	 * @param location
	 *            the initial location of the new shell
	 * @return the new shell
	 */
	protected Shell createShell(Rectangle location) {
		Display display = this.rootSash.getDisplay();
		Shell shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setImages(Window.getDefaultImages());
		shell.setText(this.rootSash.getShell().getText());

		shell.setLayout(new GridLayout());
		if (location != null) {
			shell.setBounds(shell.computeTrim(location.x, location.y, location.width, location.height));
		}

		return shell;
	}

	/**
	 * Detaches the specified tab item into a new area and shell.
	 * 
	 * @param item
	 *            the item to detach
	 * @param desiredLocation
	 *            the point (in screen coordinates) around which to
	 *            build the new area. Null to keep the current bounds.
	 */
	public void detachTab(DockItem item, Point desiredLocation) {
		if (!item.isDraggable()) {
			return;
		}
		Display display = this.rootSash.getDisplay();
		ComposablePanel composite = item.getContent();
		/*
		 * Make sure that the size of the tab we're using for reference when
		 * detaching stays the same.
		 */
		Rectangle bounds = display.map(item.getFolder(), null, composite.getBounds());
		if (desiredLocation != null) {
			Rectangle dragEnd = item.getBounds();
			bounds.x = desiredLocation.x - dragEnd.width / 2;
			bounds.y = desiredLocation.y - dragEnd.height / 2;
		}

		// The focus is captured before the move so it can be restored if the focused control ended
		// up in the new shell.
		Control focus = display.getFocusControl();
		Shell s = this.createShell(bounds);
		UndockedTabFolderComposite comp = new UndockedTabFolderComposite(s, this.onNewFolder);
		EditorContext refF = comp.getFocusedFolder();
		item.moveToFolder(refF);

		this.onNewFolder.accept(refF);
		s.open();

		this.refreshTabs(false, false);

		SwtHelper.activateShell(s);
		if (this.getFocusedFolder() != null) {
			AppWindow.current().updateActions(this.getFocusedFolder().getGroup());
		}

		if (focus != null && !focus.isDisposed() && focus.getShell() == s) {
			focus.setFocus();
		}

		// Only a detach without a drop point persists the state here.
		if (desiredLocation == null) {
			this.persistState();
		}

		this.refresh();
	}

	/**
	 * Disposes all tabs of the folders in this area that are not disposed.
	 */
	protected void disposeAllTabs() {
		List<DockItem> tabs = new ArrayList<>();
		for (EditorContext folder : this.folders) {
			if (folder.isDisposed()) {
				continue;
			}
			Collections.addAll(tabs, folder.getAllTabs());
		}

		for (DockItem tab : tabs) {
			tab.dispose();
		}
	}

	/**
	 * Splits the area hosting the specified tabToSplit in two. A new
	 * CTabFolder2 will be used to host the moved tab.
	 * 
	 * @param tabToSplit
	 *            the new tab to split
	 * @param orientation
	 *            the orientation of the new split
	 */
	public void splitTab(DockItem tabToSplit, int orientation) {
		if (!tabToSplit.isDraggable()) {
			return;
		}
		EditorContext folder = tabToSplit.getFolder();
		Composite parent = folder.getParent();
		// This will always be a DpiSashForm
		if (parent instanceof ResizablePanel) {
			ResizablePanel sash = (ResizablePanel) parent;
			EditorContext newF = null;
			// When the orientations match, the new folder becomes a sibling placed directly after
			// the split folder in the same sash.
			if (orientation == sash.getOrientation()) {
				ResizablePanel parentSash = sash;
				newF = this.newFolderIn(parentSash);
				newF.moveBelow(folder);
			} else {
				EditorContext oldfolder = folder;
				ResizablePanel parentform = sash;
				{
					int[] oldWeights = parentform.getWeights();

					// For a split across the current orientation, a new sash takes the folder's
					// place and the folder moves into it beside the new folder. createSash adds
					// one child to parentform and the reparenting removes one, so the saved
					// weights fit again afterwards.
					ResizablePanel newSash = this.createSash(parentform, orientation);
					newSash.moveAbove(oldfolder);
					oldfolder.setParent(newSash);
					newF = this.newFolderIn(newSash);

					parentform.setWeights(oldWeights);
				}
			}
			if (newF != null) {
				tabToSplit.moveToFolder(newF);
				this.refresh();
			} else {
				Logger.error("Something went wrong...");
			}

			this.persistState();
			return;
		} else {
			Logger.error("Unexpected: folder of tabToSplit is not in a DpiSashForm");
		}
	}

	/**
	 * Logs the sashes and folders of this area. The report is currently
	 * switched off.
	 */
	public void logState() {
		if (false && Logger.getLevel().compareTo(Level.DEBUG) >= 0) {
			StringBuilder string = new StringBuilder();
			string.append("Report for " + this.getClass() + "." + this.hashCode() + "\n");
			string.append("Sashes:\n");
			this.sashes.forEach((sash) -> {
				string.append("\t in " + sash + " --> " + Arrays.asList(sash.getChildren()) + "\n");
			});
			string.append("Folders:\n");
			this.folders.forEach((f) -> {
				string.append("\t in " + f + " --> " + Arrays.asList(f.getAllTabs()).stream().map((t) -> {
					return t.isDisposed() ? "*disposed" : t.getText();
				}).collect(Collectors.toList()) + "\n");
			});
			Logger.debug(string);
		}
	}

	/**
	 * Set the active tab of this DockArea
	 * @param tab the tab to set
	 */
	void setActiveTab(DockItem tab) {
		this.activeTab = tab;
	}

	/**
	 * Returns the CTabFolder2 that has focus, if any. Otherwise the folder
	 * of the active tab or the first folder that is not disposed.
	 * @return a CTabFolder2, if any, or null
	 */
	public EditorContext getFocusedFolder() {
		if (this.isDisposed()) {
			return null;
		}
		Control c = Display.getCurrent().getFocusControl();
		/*
		 * Is there a parent folder we can add this to?
		 */
		while (c != null) {
			if (c instanceof EditorContext && this.folders.contains(c)) {
				return (EditorContext) c;
			}
			c = c.getParent();
		}
		if (this.activeTab != null && !this.activeTab.isDisposed() && !activeTab.getFolder().isDisposed()) {
			return this.activeTab.getFolder();
		}

		/*
		 * Take the first parent folder available
		 */
		for (EditorContext folder : this.folders) {
			if (folder.isDisposed()) {
				continue;
			}
			return folder;
		}

		return null;
	}

	/** The folder new tabs are opened in: see getFocusedFolder. */
	public EditorContext getActiveContext() {
		return getFocusedFolder();
	}

	public EditorContext getCurrentContext() {
		return getFocusedFolder();
	}

	/** Adds a new tab to the folder: see addTab(EditorContext, boolean). */
	public DockItem createItem(EditorContext parent, boolean canBeRenamed) {
		return addTab(parent, canBeRenamed);
	}

	/** Activates the tab: see selectTab. */
	public void show(DockItem tab) {
		selectTab(tab);
	}

	/**
	 * Return the body of the selected tab item, if it is of the
	 * specified type.
	 * 
	 * @param type
	 *            the type of body to return, this is used with isInstance()
	 * @return the object of this type, or null
	 */
	public Object getBodyOfType(@SuppressWarnings("rawtypes") Class type) {
		ComposablePanel content = this.getSelectedContent();
		return type.isInstance(content) ? content : null;
	}

	/** The selected tab's body if it is of the type, else null: see getBodyOfType. */
	public <T> T findTab(Class<T> type) {
		return type.cast(getBodyOfType(type));
	}

	/**
	 * Returns the number of items in the tab system.
	 * 
	 * @return the number of items
	 */
	public int countItems() {
		int totalCount = 0;

		for (EditorContext entry : this.folders) {
			if (SwtHelper.isWidgetNullOrDisposed(entry)) {
				continue;
			}
			totalCount += entry.getItemCount();
		}

		return totalCount;
	}

	/**
	 * Return the selected tab of the focused folder, if any.
	 * 
	 * @return the tab, or null
	 */
	public DockItem getSelectedTab() {
		EditorContext folder = this.getFocusedFolder();
		return folder == null ? null : folder.getSelectedTab();
	}
	public ComposablePanel getSelectedContent() {
		DockItem tab = this.getSelectedTab();
		if (tab == null || tab.isDisposed()) {
			return null;
		}
		return tab.getContent();
	}

	/**
	 * Finds the tab item that corresponds to the specified composable
	 * 
	 * @param obj
	 *            the object to look for
	 * @return the tab item or null
	 */
	public DockItem findTab(ComposablePanel obj) {
		for (EditorContext folder : this.folders) {
			if (folder.isDisposed()) {
				continue;
			}
			for (DockItem tab : folder.getAllTabs()) {
				if (!tab.isDisposed() && tab.getContent() == obj) {
					return tab;
				}
			}
		}
		return null;
	}

	/**
	 * Returns all the tabs in this DTabFolder2 instance
	 * 
	 * @return an array of all the tabs available
	 */
	public DockItem[] getAllTabs() {
		List<DockItem> items = new ArrayList<>();
		this.folders.forEach(f -> {
			items.addAll(Arrays.asList(f.getAllTabs()));
		});

		return items.toArray(new DockItem[items.size()]);
	}

	/**
	 * Activates a tab
	 * 
	 * @param tab
	 *            the tab to activate
	 */
	public void selectTab(DockItem tab) {
		tab.getFolder().setSelection(tab);
		MessageReporter.INSTANCE.closeStack(tab.getFolder().getShell());
		// The newly selected content is reset if it is an editor, and the state is persisted.
		this.disposeCurrent();
	}

	/**
	 * Activates a tab by specifying the composite that corresponds to it.
	 * 
	 * @param composite
	 *            the composite to activate
	 */
	public void selectContent(ComposablePanel composite) {
		DockItem tab = this.findTab(composite);
		if (tab != null) {
			this.selectTab(tab);
		}
	}

	/**
	 * Adds a selection listener factory to this
	 * 
	 * @param selectionListener
	 *            creates the selection listener for each folder
	 */
	public void addSelectionFactory(SelectionListenerFactory selectionListener) {
		// Add to list
		this.selectionFactories.add(selectionListener);
		// The factory is applied to existing folders now and kept so attachListeners applies it to
		// folders created later. Factories registered in the constructor find no folders yet and
		// are only stored.
		this.folders.forEach(contained -> contained.addSelectionListener(selectionListener.apply(contained)));
	}

	/**
	 * Adds a focus listener factory to this
	 * 
	 * @param focusListener
	 *            creates the focus listener for each folder
	 */
	public void addFocusFactory(FocusListenerFactory focusListener) {
		// Add to list
		this.focusFactories.add(focusListener);
		this.folders.forEach(contained -> contained.addFocusListener(focusListener.apply(contained)));
	}

	/**
	 * Adds a mouse listener factory to this
	 * 
	 * @param focusListener
	 *            creates the mouse listener for each folder
	 */
	public void addMouseFactory(MouseListenerFactory focusListener) {
		// Add to list
		this.mouseFactories.add(focusListener);
		this.folders.forEach(contained -> contained.addMouseListener(focusListener.apply(contained)));
	}

	/**
	 * Adds an event listener factory to this
	 * 
	 * @param eventListener
	 *            creates the event type and listener for each folder
	 */
	public void addEventFactory(EventListenerFactory eventListener) {
		// Add to list
		this.eventFactories.add(eventListener);
		this.folders.forEach(contained -> {
			Pair tuple = eventListener.apply(contained);
			contained.addListener((Integer) tuple.getFirst(), (Listener) tuple.getSecond());
		});
	}

	/**
	 * Adds a painting listener factory to this
	 * 
	 * @param paintListener
	 *            creates the paint listener for each folder
	 */
	public void addPaintFactory(PaintListenerFactory paintListener) {
		// Add to list
		this.paintFactories.add(paintListener);
		this.folders.forEach(contained -> contained.addPaintListener(paintListener.apply(contained)));
	}

	/**
	 * Adds a CTabFolder2 listener factory to this
	 * 
	 * @param ctabListener
	 *            creates the CTabFolder2 listener for each folder
	 */
	public void addCTabFactory(TabFolderListenerFactory ctabListener) {
		// Add to list
		this.ctabFactories.add(ctabListener);
		this.folders.forEach(contained -> contained.addCTabFolder2Listener(ctabListener.apply(contained)));
	}

	/**
	 * Adds a shell listener factory to this
	 * 
	 * @param shellListener
	 *            creates the listener for the shell of each folder
	 */
	public void addShellFactory(ShellListenerFactory shellListener) {
		// Add to list
		this.shellFactories.add(shellListener);
		this.folders.forEach(contained -> contained.getShell().addShellListener(shellListener.apply(contained)));
	}

	/**
	 * Attach all of the listeners that this dock area is currently registered
	 * with.
	 * 
	 * @param folder
	 *            the folder to attach listeners to
	 */
	private void attachListeners(EditorContext folder) {
		// Stored factories are applied in registration order, producing one new listener per
		// folder.
		this.selectionFactories.forEach(listener -> {
			folder.addSelectionListener(listener.apply(folder));
		});
		this.focusFactories.forEach(listener -> {
			folder.addFocusListener(listener.apply(folder));
		});
		this.mouseFactories.forEach(listener -> {
			folder.addMouseListener(listener.apply(folder));
		});
		this.eventFactories.forEach(listener -> {
			Pair tuple = listener.apply(folder);
			folder.addListener((Integer) tuple.getFirst(), (Listener) tuple.getSecond());
		});
		this.paintFactories.forEach(listener -> {
			folder.addPaintListener(listener.apply(folder));
		});
		this.ctabFactories.forEach(listener -> {
			folder.addCTabFolder2Listener(listener.apply(folder));
		});
		// Shell listeners go on the folder's shell, so a shell holding several folders gets one
		// listener per folder.
		this.shellFactories.forEach(listener -> folder.getShell().addShellListener(listener.apply(folder)));
	}

	/**
	 * Adds a tab item factory to this
	 * 
	 * @param itemFactory
	 *            the item factory applied to every new tab item
	 */
	public void addItemFactory(TabItemFactory itemFactory) {
		this.itemFactories.add(itemFactory);
	}

	/**
	 * Adds a dispose listener factory to this
	 * 
	 * @param eventFactories2
	 *            the factory applied to every new tab item
	 */
	private void addItemListenerFactory(TabDisposeListenerFactory eventFactories2) {
		this.itemListenerFactories.add(eventFactories2);
	}

	/**
	 * Attach all of the item factories that this dock area is currently registered
	 * with.
	 * 
	 * @param item
	 *            the tab item to attach listeners to
	 */
	private void attachItemListeners(DockItem item) {
		// Item factories run before the dispose listener factories, each in registration order.
		this.itemFactories.forEach(factory -> item.applyItemFactory(factory));
		this.itemListenerFactories.forEach(factory -> item.applyDisposeListenerFactory(factory));
	}

	/**
	 * Returns whether or not this group was disposed.
	 * 
	 * @return the disposed state of this instance.
	 */
	public boolean isDisposed() {
		return this.root.isDisposed();
	}

	/**
	 * Returns this tab's shell.
	 * 
	 * @return the shell, if any, or null.
	 */
	public Shell getShell() {
		return SwtHelper.isWidgetNullOrDisposed(this.root) ? null : this.root.getShell();
	}

	/**
	 * Returns the drag handler of this area.
	 * 
	 * @return the disposer
	 */
	public TabDragHandler getDisposer() {
		return this.disposer;
	}

	public static Collection getAllAreas() {
		// A copy is returned, so callers may iterate while areas register or unregister.
		return new ArrayList<>(areasByShell.values());
	}

	public static DockManager getAreaFor(Shell s) {
		return areasByShell.get(s);
	}

	/** The tab area of the shell, or null: see getAreaFor. */
	public static DockManager forShell(Shell s) {
		return getAreaFor(s);
	}

	/**
	 * Redraw all
	 */
	public static void redrawAll() {
		for (Object area : areasByShell.values()) {
			((DockManager) area).redraw();
		}
	}

	/**
	 * Unregisters the shell as a DTabFolder2 container.
	 * 
	 * @param s
	 *            the shell
	 */
	public static void unregister(Shell s) {
		areasByShell.remove(s);
	}

	public static void disposeAllShells() {
		try {
			// A shell that fails to dispose is logged and the loop continues. An exception from
			// the iteration itself ends the loop and is only logged.
			for (Object object : areasByShell.values()) {
				DockManager area = (DockManager) object;
				if (area != null) {
					Shell shell = area.getShell();

					if (!SwtHelper.isWidgetNullOrDisposed(shell)) {
						try {
							shell.dispose();
						} catch (Throwable e) {
							Logger.debug("Couldn't dispose shell: ", e);
						}
					}
				}
			}
		} catch (Throwable e) {
			Logger.debug("Failed to dispose all shells: ", e);
		}
	}

	/**
	 * Finds the tab whose contents are the given object in any area.
	 * 
	 * @param content
	 *            the content to look for
	 * @return the tab item, if any
	 */
	public static DockItem findTabFor(ComposablePanel content) {
		for (Object object : areasByShell.values()) {
			DockManager area = (DockManager) object;
			if (area != null) {
				DockItem item = area.findTab(content);
				// The first area holding a live tab for the content wins.
				if (!SwtHelper.isWidgetNullOrDisposed((Widget) item)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Create a new sash with the specified style.
	 * 
	 * @param panel
	 *            parent panel
	 * @param style
	 *            the style of the sash, either SWT.VERTICAL or SWT.HORIZONTAL
	 * @return the new sash
	 */
	protected ResizablePanel createSash(Composite panel, int style) {
		ResizablePanel sash = new DockSash(panel, style);
		// Every sash is recorded so that removeTab can collapse it later.
		this.sashes.add(sash);
		return sash;
	}

	/**
	 * Creates a new tab folder with the DTabFolder2 settings.
	 * 
	 * @param sash
	 *            parent sash
	 * @return the new tab folder
	 */
	private EditorContext newFolder(ResizablePanel sash) {
		// Each new folder gets every stored listener factory.
		EditorContext folder = new EditorContext(this, sash);
		this.attachListeners(folder);
		return folder;
	}

	public void redraw() {
		if (SwtHelper.isWidgetNullOrDisposed(this.root)) {
			return;
		}

		this.root.redraw();

		this.folders.forEach(Control::redraw);
	}

	List getFolderList() {
		return this.folders;
	}

	public void addFolder(EditorContext folder) {
		this.folders.add(folder);
	}

	public void removeFolder(EditorContext folder) {
		this.folders.remove(folder);
		this.persistState();
	}

	protected Composite getRoot() {
		return this.root;
	}

	/**
	 * Returns false unless overridden.
	 * 
	 * @return false
	 */
	protected boolean isLocked() {
		return false;
	}

	/**
	 * Determines if this session manager may produce persistent sessions.
	 * 
	 * @return true if this manager is persistent, false otherwise.
	 */
	public abstract boolean isPersistent();

	/**
	 * Stores the bounds, full screen and maximized state of the window in the
	 * display settings of the given state.
	 */
	protected void saveWindowBounds(DisplayState state) {
		Shell shell = this.getWindowShell();
		Rectangle rectangle = shell.getBounds();

		NestedMap displaySettings = state.getDisplaySettings();
		displaySettings.set("window.bounds.x", rectangle.x);
		displaySettings.set("window.bounds.y", rectangle.y);
		displaySettings.set("window.bounds.width", rectangle.width);
		displaySettings.set("window.bounds.height", rectangle.height);
		displaySettings.set("window.fullScreen", shell.getFullScreen());
		displaySettings.set("window.maximized", shell.getMaximized());
	}

	/**
	 * Restores the dimensions of the main window displayed by this session
	 * manager from the display settings of the given state.
	 * 
	 * @param state
	 *            the state to restore from.
	 */
	@SuppressWarnings("unchecked")
	protected void restoreWindowBounds(DisplayState state) {

		NestedMap displaySettings = state.getDisplaySettings();
		// An empty settings map leaves the window as it is.
		if (displaySettings.isEmpty()) {
			return;
		}
		// The casts unbox Integer and Boolean values. A missing key fails here, because only a
		// fully empty settings map returns early.
		int x = (int) displaySettings.get("window.bounds.x");
		int y = (int) displaySettings.get("window.bounds.y");
		int w = (int) displaySettings.get("window.bounds.width");
		int h = (int) displaySettings.get("window.bounds.height");
		boolean fullScreen = (boolean) displaySettings.get("window.fullScreen");
		boolean maximized = (boolean) displaySettings.get("window.maximized");

		Shell shell = this.getWindowShell();
		shell.setLocation(x, y);
		// Maximized takes precedence over full screen, and the saved size is applied only when
		// neither is set. The location is always applied.
		if (maximized) {
			shell.setMaximized(true);
		} else if (fullScreen) {
			shell.setFullScreen(true);
		} else {
			shell.setSize(w, h);
		}
		shell.requestLayout();
	}

	/**
	 * Save away this object's layout to the specified state object.
	 * @param state the state to save to
	 */
	protected void saveLayout(State state) {
		/*
		 * Layout is stored directly under the session state root.
		 */
		state.put("form", this.serializeSash(this.rootSash, state));
	}

	/**
	 * Restore the layout saved in the given state. This object's
	 * layout is modified directly.
	 * 
	 * @param state
	 *            the state to restore from
	 */
	protected void restoreLayout(State state) {
		// The "form" map read here is the one saveLayout writes under the same key.
		this.deserializeSash(rootSash, new NestedMap((Map) state.get("form")));
	}

	/**
	 * Serializes a sash and all of its children. The result map is returned.
	 * 
	 * @param sash
	 *            the sash to serialize
	 * @param state
	 *            the state map that will host the metadata
	 * @return the result map with metadata entries for all of the children
	 */
	@SuppressWarnings("unchecked")
	private Map serializeSash(ResizablePanel sash, State state) {
		NestedMap map = new NestedMap();

		Control[] children = sash.getChildren();
		int[] weights = sash.getWeights();

		/*
		 * Storing the children
		 */
		List childList = new ArrayList();
		List weightList = new ArrayList();

		// childIdx counts only sash and folder children, and weights are indexed by that count.
		// Other controls in the sash are skipped and get no weight entry.
		for (int i = 0, childIdx = 0; i < children.length; i++) {
			Control child = children[i];
			if (child instanceof ResizablePanel) {
				NestedMap childmap = new NestedMap();
				childmap.set("type", "form");
				childmap.set("form", this.serializeSash((ResizablePanel) child, state));

				childList.add(childmap.getData());
				/*
				 * Add the weight too
				 */
				weightList.add(weights[childIdx++]);
			} else if (child instanceof EditorContext) {
				NestedMap childmap = new NestedMap();
				childmap.set("type", "folder");
				childmap.set("folder", this.serializeFolder((EditorContext) child, state));

				childList.add(childmap.getData());
				/*
				 * Add the weight too
				 */
				weightList.add(weights[childIdx++]);
			}
		}

		// Any set SWT.VERTICAL bit is stored as "vertical", and deserializeSash maps every other
		// value back to horizontal.
		map.set("orientation", (sash.getOrientation() & SWT.VERTICAL) == 0 ? "horizontal" : "vertical");
		map.set("children", childList);
		map.set("weights", weightList);
		return map.getData();
	}

	/**
	 * Reconstruct the layout saved in the specified metadata map and apply it
	 * to the specified sash.
	 * 
	 * @param sash
	 *            the sash to layout
	 * @param root
	 *            the root metadata map
	 */
	private void deserializeSash(ResizablePanel sash, NestedMap root) {
		sash.setOrientation("vertical".equals(root.get("orientation")) ? SWT.VERTICAL : SWT.HORIZONTAL);

		/*
		 * Collect the children
		 */
		List children = (List) root.get("children");

		/*
		 * A list of each child and its recovered metadata.
		 */
		List<Pair> pairs = new ArrayList<>();
		for (Object spec : children) {
			NestedMap childSpec = new NestedMap((Map) spec);
			String type = (String) childSpec.get("type");
			if ("form".equals(type)) {
				/*
				 * The child is a sash
				 */
				NestedMap map = new NestedMap((Map) childSpec.get("form"));
				// Child sashes are created horizontal, and the recursive deserializeSash call then
				// sets each one's saved orientation.
				pairs.add(Pair.create(this.createSash(sash, SWT.HORIZONTAL), map));
			} else if ("folder".equals(type)) {
				/*
				 * The child is a tab folder
				 */
				NestedMap map = new NestedMap((Map) childSpec.get("folder"));
				pairs.add(Pair.create(this.newFolder(sash), map));
			}
		}

		/*
		 * The weight array, used to load sash proportions correctly.
		 */
		List weightSpecs = (List) root.get("weights");
		// The weights list is applied as stored. It is expected to hold one entry per child
		// created above, and only "form" and "folder" specs create a child. Each entry is unboxed
		// as an Integer.
		int[] weights = new int[weightSpecs.size()];
		for (int i = 0; i < weightSpecs.size(); ++i) {
			weights[i] = (int) weightSpecs.get(i);
		}

		// Weights are applied once all direct children exist and before any grandchildren are
		// built.
		sash.setWeights(weights);
		for (Pair nmf : pairs) {
			Control folder = (Control) nmf.getFirst();
			NestedMap meta = (NestedMap) nmf.getSecond();

			if (folder instanceof ResizablePanel) {
				this.deserializeSash((ResizablePanel) folder, meta);
			} else if (folder instanceof EditorContext) {
				this.deserializeFolder((EditorContext) folder, meta);
			}
		}
	}

	/**
	 * Serializes a folder and all of its children. The result map is returned.
	 * 
	 * @param folder
	 *            the folder to serialize
	 * @param state
	 *            the state map that will host the metadata
	 * @return the result map with metadata entries for all of the children
	 */
	@SuppressWarnings("unchecked")
	private Map serializeFolder(EditorContext folder, State state) {
		NestedMap map = new NestedMap();

		// The selected flag compares tab identity with the folder's selected tab.
		map.set("tabs", Arrays.asList(folder.getAllTabs()).stream().map(item -> this.serializeTab(item, state, item == folder.getSelectedTab())).collect(Collectors.toList()));

		return map.getData();
	}

	/**
	 * Reconstruct the tabs saved in the specified metadata map and add them to
	 * the specified folder.
	 * 
	 * @param folder
	 *            the folder to add tabs to
	 * @param root
	 *            the root metadata map
	 */
	@SuppressWarnings("unchecked")
	private void deserializeFolder(EditorContext folder, NestedMap root) {
		folder.addSelectionListener(new ItemSelectListener(this));

		List tabs = (List) root.get("tabs");
		tabs.forEach(spec -> {
			NestedMap path = new NestedMap((Map) spec);
			// The saved canBeRenamed value becomes the flag passed to the new tab item.
			DockItem item = this.addTab(folder, (boolean) path.get("canBeRenamed"));
			this.deserializeTab(item, path);
		});
	}

	/**
	 * Saves a tab item to a metadata map and returns it.
	 * 
	 * @param tab
	 *            the tab to save
	 * @param state
	 *            the saved session state object
	 * @param selected
	 *            the flag determining if this tab is selected
	 * @return the new tab metadata
	 */
	private Map serializeTab(DockItem tab, State state, boolean selected) {
		// The tab keys are written into the content's own saved map, replacing any entries of the
		// same name.
		Map map = tab.getContent().toStateMap(state);

		// Persist items in the tab not in the widget
		map.put("text", tab.getText());
		map.put("canBeRenamed", tab.canBeRenamed());
		map.put("showClose", tab.getShowClose());
		map.put("selected", selected);
		if (tab.getColor() != null) {
			// The colour is stored as a single int, and deserializeTab reads it back through
			// intToRgb.
			map.put("color", SwtHelper.rgbToInt(tab.getColor().getRGB()));
		}

		return map;
	}

	/**
	 * Reconstruct the specified tab from a metadata map.
	 * 
	 * @param tab
	 *            the tab to reconstruct
	 * @param root
	 *            the root metadata map
	 */
	protected void deserializeTab(DockItem tab, NestedMap root) {
		EditorContext folder = tab.getFolder();
		// Restore items in the tab not in the widget
		tab.setText((String) root.get("text"));
		tab.setShowClose((boolean) root.get("showClose"));
		if (root.get("color") != null) {
			tab.setColor(ColorUtils.getColor(SwtHelper.intToRgb((int) root.get("color"))));
		}

		// The tab content is restored later from its saved state
		((ArchiveMessage)this).enqueue(() -> {
			State comp = StateManager.getInstance().get((String) root.get("id"));
			StateParams parms = new StateParams("appWindow", AppWindow.current(), "parent", folder, "tabItem",
					tab);
			ComposablePanel body = ArchiveImportPage.restore(ComposablePanel.class, comp, parms);
			// When the content cannot be restored, a DatabaseInfoBarPanel takes its place and the
			// tab gets a close button.
			if (body == null) {
				body = new DatabaseInfoBarPanel((Composite) folder, comp);
				tab.setShowClose(true);
			}
			tab.setControl((Control) body);
			// Selection is applied only once the content exists, within the same task.
			if ((boolean) root.get("selected")) {
				folder.setSelection(tab);
				AppWindow.current().updateActions(this);
			}
		});
	}

	/**
	 * Persists the state of the UI if the app window is unlocked.
	 */
	public void persistState() {
		// Nothing is saved without an app window or while it is locked.
		if (AppWindow.current() == null || !AppWindow.current().isUnlocked()) {
			return;
		}
		((ArchiveMessage)this).fireStateChanged();
	}

	/**
	 * Notifies this that the active tab has changed.
	 * 
	 * @param tab
	 *            the newly selected tab
	 */
	public void onTabChanged(DockItem tab) {
		/*
		 * Save the state if the tab has content.
		 */
		if (tab.getContent() != null) {
			this.persistState();
		}
	}

}
