/*
 * Shows a flat toolbar button that reports a document count. Its context menu copies that count to
 * the clipboard. showCount stores the number and labels the button with it. clear restores the
 * default label. The copy entry is enabled only while a count is held.
 */
package app.utils.gui;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutDataBuilder;

public class CountDocumentsBar extends Composite {

	private ToolItem countItem;
	/**
	 * A null value means no count is shown. CopyValueListener reads this field directly.
	 */
	Long count = null;
	private MenuItem copyItem;

	public CountDocumentsBar(Composite parent, int style, SelectionListener countItemListener) {
		super(parent, style);

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(LayoutDataBuilder.defaults().align(SWT.CENTER, SWT.CENTER)
		                       .grab(false, false).build());
		// On macOS the toolbar text takes the theme's text colour and falls back to system black.
		if (Platform.isMac()) {
			toolBar.setForeground(Theme.getColor("text", Display.getCurrent()
			                                                 .getSystemColor(SWT.COLOR_BLACK)));
		}

		countItem = new ToolItem(toolBar, SWT.PUSH);
		countItem.setImage(IconRegistry.getIcon(IconKey.Count));

		String countDocumentsButtonText = "Count Documents";
		// The default label is kept in the widget's data so that clear can restore it later.
		countItem.setData("default_text", countDocumentsButtonText);
		countItem.setText(countItem.getData("default_text").toString());
		countItem.setToolTipText("Count documents matching current query");
		countItem.addSelectionListener(countItemListener);

		final Menu popupMenu = new Menu(toolBar);
		toolBar.setMenu(popupMenu);
		addCopyMenuItem(popupMenu);
	}

	private void addCopyMenuItem(Menu popupMenu) {
		copyItem = new AcceleratorMenuItem(popupMenu, SWT.NONE);
		copyItem.setText("Copy Value To Clipboard");
		// The entry starts disabled, because count is still null during construction.
		copyItem.setEnabled(count != null);

		copyItem.addSelectionListener(new CopyValueListener(this));
	}

	public void clear() {
		countItem.setText(countItem.getData("default_text").toString());
		count = null;
		copyItem.setEnabled(false);
	}

	public void showCount(long l) {
		count = Long.valueOf(l);
		// For example, showCount(1234) sets the label to "1,234" with US grouping, followed by the
		// word TextUtils.pluralize returns for 1234.
		String countLabel = String.format("%s %s",
		                                  NumberFormat.getNumberInstance(Locale.US).format(l),
		                                  TextUtils.pluralize("document", l));
		countItem.setText(countLabel);
		copyItem.setEnabled(true);
	}

	/**
	 * Toggles only the count button. The composite and the copy menu entry keep their state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		countItem.setEnabled(enabled);
	}

}
