/*
 * Extends CTabFolder with a themed renderer and a list of the content composites placed on its
 * tabs. Every addItem, addTab and related overload ends in the six-argument addItem. That method
 * records the content, creates the item at the given index, and sets text, tooltip, close button
 * and data. It also adds a dispose listener that drops the content from the list again.
 * selectControl uses that list to show the tab holding a control.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Themed tab container.
 */
public class TabContainer extends CTabFolder {
	/**
	 * Holds contents in the order they were added, not tab order, so lookups search the items
	 * rather than using list indexes.
	 */
	private final List<Control> tabControls = new ArrayList<>();

	private TabContainer(final Composite parent, final int style) {
		super(parent, style);
	}

	public TabContainer(Composite parent, boolean hasTopBorder) {
		this(parent, SWT.NONE);
		// Set after construction because ThemedTabRenderer walks the folder's ancestors and
		// changes its tab height, border and highlight.
		setRenderer(createRenderer(hasTopBorder));
	}

	/**
	 * A subclass can override this to install another renderer; the flag decides whether the tab
	 * strip gets its top and side border lines.
	 */
	protected CTabFolderRenderer createRenderer(boolean hasTopBorder) {
		return new ThemedTabRenderer(this, hasTopBorder);
	}

	public CTabItem addItem(String text, String toolTipText, Composite contents, boolean closable, Object data, int location) {
		tabControls.add(contents);
		// location is handed to SwtHelper as the item index; the shorter overloads pass
		// getItemCount(), which appends.
		CTabItem tabItem = SwtHelper.createTabItemWithStyle(this, SWT.NONE, location);
		// Removing on dispose keeps the list limited to contents of live tabs.
		tabItem.addDisposeListener((disposeEvent) -> tabControls.remove(contents));
		tabItem.setText(text);
		if (toolTipText != null) {
			tabItem.setToolTipText(toolTipText);
		}

		if (closable) {
			tabItem.setShowClose(true);
		}

		if (data != null) {
			tabItem.setData(data);
		}
		tabItem.setControl(contents);
		// With exactly one tracked content, index 0 is selected so a first tab is shown; later
		// additions leave the selection alone.
		if (tabControls.size() == 1) {
			setSelection(0);
		}
		return tabItem;
	}

	public CTabItem addItem(String text, Composite contents) {
		return addItem(text, null, contents, false, null, getItemCount());
	}

	public CTabItem addItem(String text, Composite contents, boolean closable) {
		return addItem(text, null, contents, closable, null, getItemCount());
	}

	public CTabItem addItem(String text, String toolTipText, Composite contents) {
		return addItem(text, toolTipText, contents, false, null, getItemCount());
	}

	public CTabItem addItem(String text, Composite contents, Object data) {
		return addItem(text, null, contents, false, data, getItemCount());
	}

	public CTabItem addItem(String text, Composite contents, int location) {
		return addItem(text, null, contents, false, null, location);
	}

	public CTabItem addItem(String text, Composite contents, boolean closable, int location) {
		return addItem(text, null, contents, closable, null, location);
	}

	public CTabItem addItem(String text, String toolTipText, Composite contents, int location) {
		return addItem(text, toolTipText, contents, false, null, location);
	}

	public CTabItem addItem(String text, Composite contents, Object data, int location) {
		return addItem(text, null, contents, false, data, location);
	}

	/** Same as {@link #addItem(String, Composite)}. */
	public CTabItem addTab(String text, Composite contents) {
		return addItem(text, contents);
	}

	/** Same as {@link #addItem(String, Composite, boolean)}. */
	public CTabItem addTab(String text, Composite contents, boolean closable) {
		return addItem(text, contents, closable);
	}

	/** Same as {@link #addItem(String, Composite, boolean, int)}. */
	public CTabItem addTab(String text, Composite contents, boolean closable, int location) {
		return addItem(text, contents, closable, location);
	}

	/**
	 * Selects the tab whose item holds the control; an unregistered control gives -1.
	 */
	public void selectControl(Control control) {
		int index = -1;
		// contains compares with equals, while the item search below needs the very same control
		// instance; otherwise -1 reaches setSelection.
		if (tabControls.contains(control)) {
			CTabItem[] items = getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].getControl() == control) {
					index = i;
					break;
				}
			}
		}
		setSelection(index);
	}

	/** Shows the tab of the control: see {@link #selectControl(Control)}. */
	public void updateControl(Control control) {
		selectControl(control);
	}

	/** A tab the user cannot close, appended after the last one. */
	public CTabItem addPinnedTab(String text, Composite contents) {
		return addItem(text, contents, false);
	}

	/** Same as {@link #addItem(String, String, Composite)}. */
	public CTabItem addTabWithToolTip(String text, String toolTipText, Composite contents) {
		return addItem(text, toolTipText, contents);
	}

	/** Same as {@link #addItem(String, Composite, boolean, int)}. */
	public CTabItem insertTab(String text, Composite contents, boolean closable, int location) {
		return addItem(text, contents, closable, location);
	}
}
