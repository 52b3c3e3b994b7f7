/*
 * Builds a dialog with a search field, a tab folder holding a history table and a bookmarks table,
 * and Bookmark, Remove and Clear All buttons. Each edit of the search text calls refresh, which
 * re-queries both lists and resets their table inputs. The Open buttons are enabled only while the
 * active tab has exactly one item selected. Every action works on the active tab, and changes to
 * bookmarks are reported through onBookmarksChanged. Opening an item closes the dialog before the
 * callback runs.
 */
package t3.utils.history.ui.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.history.BoundedHistory;
import t3.eldanex.history.HistoryItem;
import t3.eldanex.history.HistoryStore;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.time.TimeFormatter;
import t3.utils.tools.history.ui.HistoryMode;
import t3.utils.tools.history.ui.ManagedTool;

/**
 * Lists a tool's history and bookmarks, newest first, filtered by a search text. An item can be
 * opened (optionally as the default), bookmarked from the history, or removed.
 */
public class HistoryDialog extends BaseDialog {

	/**
	 * Offsets from CLIENT_ID keep these ids apart from the standard JFace button ids;
	 * buttonPressed dispatches on them.
	 */
	private static final int OPEN_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int OPEN_DEFAULT_ID = IDialogConstants.CLIENT_ID + 2;

	private final ManagedTool tool;
	private final HistoryMode mode;
	private final Optional<String> initialSearch;
	private final BoundedHistory history;
	private final HistoryStore bookmarks;
	private final Consumer<HistoryItem> onOpen;
	private final Consumer<Void> onBookmarksChanged;
	private final Consumer<HistoryItem> onOpenAsDefault;
	private final Consumer<HistoryItem> onBookmark;

	private TabFolder folder;
	private Text searchText;
	private TableViewer historyViewer;
	private TableViewer bookmarkViewer;

	/**
	 * @param onOpenAsDefault may be null, then there is no "Open as Default" button
	 * @param onBookmark receives the history item the user wants to bookmark
	 */
	public HistoryDialog(Shell parent, ManagedTool tool, HistoryMode mode, Optional<String> initialSearch,
			BoundedHistory history, HistoryStore bookmarks, Consumer<HistoryItem> onOpen,
			Consumer<Void> onBookmarksChanged, Consumer<HistoryItem> onOpenAsDefault, Consumer<HistoryItem> onBookmark) {
		super(parent);
		this.tool = tool;
		this.mode = mode;
		// A null search is treated as empty, so the search field starts with "".
		this.initialSearch = initialSearch == null ? Optional.empty() : initialSearch;
		this.history = history;
		this.bookmarks = bookmarks;
		this.onOpen = onOpen;
		this.onBookmarksChanged = onBookmarksChanged;
		this.onOpenAsDefault = onOpenAsDefault;
		this.onBookmark = onBookmark;
		setTitle(tool.getManagerTabTitle() + " History and Bookmarks");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(new GridLayout(2, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(content, SWT.NONE).setText("Search:");
		searchText = new Text(content, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchText.setText(initialSearch.orElse(""));
		// The listener is added after setText so that no refresh runs before the viewers exist;
		// refresh is called explicitly at the end instead.
		searchText.addModifyListener(e -> refresh());

		folder = new TabFolder(content, SWT.TOP);
		GridData folderData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		folderData.widthHint = 700;
		folderData.heightHint = 400;
		folder.setLayoutData(folderData);

		historyViewer = createTab("History", false);
		bookmarkViewer = createTab("Bookmarks", true);
		// Index 1 is the bookmarks tab because it is created second; isBookmarkTab depends on this
		// same order.
		folder.setSelection(mode == HistoryMode.BOOKMARK ? 1 : 0);
		// Each tab has its own selection, so switching tabs must recompute the button states.
		folder.addListener(SWT.Selection, e -> updateButtons());

		Composite actions = new Composite(content, SWT.NONE);
		actions.setLayout(new GridLayout(3, true));
		actions.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		Button bookmarkButton = new Button(actions, SWT.PUSH);
		bookmarkButton.setText("Bookmark...");
		bookmarkButton.addListener(SWT.Selection, e -> bookmarkSelected());
		Button removeButton = new Button(actions, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.addListener(SWT.Selection, e -> removeSelected());
		Button clearButton = new Button(actions, SWT.PUSH);
		clearButton.setText("Clear All");
		clearButton.addListener(SWT.Selection, e -> clearAll());

		refresh();
		return area;
	}

	private TableViewer createTab(String title, boolean withName) {
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(title);
		TableViewer viewer = new TableViewer(folder, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn(viewer, "Time", 150, element -> {
			HistoryItem historyItem = (HistoryItem) element;
			// An item without a timestamp shows an empty cell.
			return historyItem.getTimestamp() == null ? "" : TimeFormatter.format(historyItem.getTimestamp());
		});
		if (withName) {
			addColumn(viewer, "Name", 150, element -> {
				String name = ((HistoryItem) element).getName();
				return name == null ? "" : name;
			});
		}
		// Runs of whitespace collapse to one space so multi-line text fits on one row, for example
		// "a\n  b" becomes "a b".
		addColumn(viewer, "Text", 400, element -> element.toString().replaceAll("\\s+", " "));
		viewer.addDoubleClickListener(e -> openSelected(false));
		viewer.addSelectionChangedListener(e -> updateButtons());
		item.setControl(viewer.getControl());
		return viewer;
	}

	private static void addColumn(TableViewer viewer, String title, int width, java.util.function.Function<Object, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply(element);
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OPEN_ID, "Open", true);
		if (onOpenAsDefault != null) {
			createButton(parent, OPEN_DEFAULT_ID, "Open as Default", false);
		}
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		// Called here because getButton returns null until the buttons exist, and updateButtons
		// returns early in that case.
		updateButtons();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == OPEN_ID) {
			openSelected(false);
		} else if (buttonId == OPEN_DEFAULT_ID) {
			openSelected(true);
		} else if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	private boolean isBookmarkTab() {
		return folder.getSelectionIndex() == 1;
	}

	private TableViewer activeViewer() {
		return isBookmarkTab() ? bookmarkViewer : historyViewer;
	}

	@SuppressWarnings("unchecked")
	private List<HistoryItem> selectedItems() {
		// Copies the selection of the tab currently shown, so Remove and Open never act on the
		// hidden tab.
		return new ArrayList<>(((IStructuredSelection) activeViewer().getSelection()).toList());
	}

	private void refresh() {
		String search = searchText.getText();
		// A missing history or bookmark store gives an empty table rather than a failure.
		historyViewer.setInput(history == null ? new ArrayList<>() : history.searchByText(search));
		bookmarkViewer.setInput(bookmarks == null ? new ArrayList<>() : searchBookmarks(search));
		updateButtons();
	}

	/** Bookmarks match on their name or their text. */
	private List<HistoryItem> searchBookmarks(String search) {
		List<HistoryItem> result = new ArrayList<>();
		for (HistoryItem item : bookmarks.getSortedItems()) {
			// An empty search matches every bookmark; the name test uses String.contains and is
			// case-sensitive.
			if (search.isEmpty() || item.containsText(search)
					|| (item.getName() != null && item.getName().contains(search))) {
				result.add(item);
			}
		}
		return result;
	}

	private void updateButtons() {
		// Guards against the refresh from createDialogArea and tab or selection events that arrive
		// before the button bar exists.
		if (getButton(OPEN_ID) == null || folder == null) {
			return;
		}
		// With zero items or several items selected, both Open buttons are disabled.
		boolean single = selectedItems().size() == 1;
		getButton(OPEN_ID).setEnabled(single);
		if (getButton(OPEN_DEFAULT_ID) != null) {
			getButton(OPEN_DEFAULT_ID).setEnabled(single);
		}
	}

	private void openSelected(boolean asDefault) {
		List<HistoryItem> selected = selectedItems();
		// A double-click on a multi-row selection does nothing.
		if (selected.size() != 1) {
			return;
		}
		HistoryItem item = selected.get(0);
		// The item is taken before close, because close disposes the tables; the callback then
		// runs with the dialog already gone.
		close();
		if (asDefault) {
			// Reached only through the Open as Default button, which exists only when this
			// callback is non-null.
			onOpenAsDefault.accept(item);
		} else {
			onOpen.accept(item);
		}
	}

	private void bookmarkSelected() {
		List<HistoryItem> selected = selectedItems();
		// The Bookmark button is never disabled, so this check makes it do nothing unless exactly
		// one item is selected and a callback was given.
		if (selected.size() != 1 || onBookmark == null) {
			return;
		}
		onBookmark.accept(selected.get(0));
		// Refresh first so a new bookmark shows in the bookmarks table, then notify listeners.
		refresh();
		bookmarksChanged();
	}

	private void removeSelected() {
		List<HistoryItem> selected = selectedItems();
		if (selected.isEmpty()) {
			return;
		}
		if (isBookmarkTab()) {
			// Only the bookmark store's changes are reported; history edits trigger no callback.
			bookmarks.removeItems(selected);
			bookmarksChanged();
		} else {
			history.removeItems(selected);
		}
		refresh();
	}

	private void clearAll() {
		// The confirmation names both the active tab and the tool, so the user sees which list
		// will be emptied.
		String what = isBookmarkTab() ? "bookmarks" : "history";
		if (!MessageDialogs.confirm(getShell(), "Clear All", "Remove all " + what + " of " + tool.getManagerTabTitle() + "?")) {
			return;
		}
		if (isBookmarkTab()) {
			bookmarks.clearItems();
			bookmarksChanged();
		} else {
			history.clearItems();
		}
		refresh();
	}

	private void bookmarksChanged() {
		if (onBookmarksChanged != null) {
			// A Consumer<Void> can only be given null.
			onBookmarksChanged.accept(null);
		}
	}
}
