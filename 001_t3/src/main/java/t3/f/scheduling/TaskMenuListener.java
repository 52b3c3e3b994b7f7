/*
 * Rebuilds the table's context menu each time it opens. When rows are selected, the menu offers
 * edit and unschedule items whose listeners reach the tab through this listener's tab field.
 */
package t3.f.scheduling;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class TaskMenuListener extends MenuAdapter {

	final ScheduledServerTasksTab tab;
	final Menu menu;

	TaskMenuListener(ScheduledServerTasksTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Items from the previous opening are disposed first, so entries never pile up.
		MenuItem[] menuItems = menu.getItems();
		Arrays.asList(menuItems)
			  .forEach(MenuItem::dispose);

		// With no selection, the menu stays empty.
		if (tab.getSelectedTasks().isEmpty()) {
			return;
		}

		AcceleratorMenuItem scheduleItem = new AcceleratorMenuItem(menu, SWT.NONE);
		scheduleItem.setText("Edit schedule");
		scheduleItem.setImage(ScheduledServerTasksTab.scheduleImage);
		// MOD1+S here and MOD1+U below match the keys that KeyShortcutListener handles on the
		// table.
		scheduleItem.setAccelerator(SWT.MOD1 + 'S');
		scheduleItem.addSelectionListener(new MenuEditListener(this));

		AcceleratorMenuItem unscheduleItem = new AcceleratorMenuItem(menu, SWT.NONE);
		unscheduleItem.setText("Unschedule");
		unscheduleItem.setImage(ScheduledServerTasksTab.unscheduleImage);
		unscheduleItem.setAccelerator(SWT.MOD1 + 'U');
		unscheduleItem.addSelectionListener(new MenuUnscheduleListener(this));
	}

}
