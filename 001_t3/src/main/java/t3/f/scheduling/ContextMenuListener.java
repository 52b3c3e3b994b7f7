/*
 * Rebuilds the task table's context menu each time it opens, adding items whose listeners all call
 * back into the same CustomControl. Separators split the items into run, task editing and
 * scheduling groups. The accelerators shown match the keys that TaskKeyListener handles.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class ContextMenuListener extends MenuAdapter {

  final Menu menu;
  final CustomControl tab;

  ContextMenuListener(CustomControl tab, Menu menu) {
    this.tab = tab;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // Old items are disposed first so that opening the menu again does not stack duplicate
    // entries.
    for (MenuItem item : this.menu.getItems()) {
      item.dispose();
    }
    // With no tasks or no selection the menu stays empty, because the items were already removed
    // above.
    if (tab.tasks.isEmpty() || tab.getSelectedTasks().isEmpty()) {
      return;
    }

    AcceleratorMenuItem runLocallyItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
    runLocallyItem.setText("Run locally");
    runLocallyItem.setImage(CustomControl.runLocallyImage);
    runLocallyItem.setAccelerator(SWT.F5);
    runLocallyItem.addSelectionListener(new RunLocallyMenuListener(this));

    // The remote-run item appears only when the tab allows it, and unlike the other items it has
    // no accelerator.
    if (tab.runOnServerEnabled) {
      AcceleratorMenuItem runOnServerItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
      runOnServerItem.setText("Run on Remote Host");
      runOnServerItem.setImage(CustomControl.runOnServerImage);
      runOnServerItem.addSelectionListener(new RunOnServerMenuListener(this));
    }

    new MenuItem(this.menu, SWT.SEPARATOR);

    AcceleratorMenuItem newTaskItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
    newTaskItem.setText("New Task");
    newTaskItem.setImage(CustomControl.newTaskImage);
    // MOD1 is Ctrl on most platforms and Command on macOS.
    newTaskItem.setAccelerator(SWT.MOD1 + 'N');
    newTaskItem.addSelectionListener(new NewTaskMenuListener(this));

    AcceleratorMenuItem editItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
    editItem.setText("Edit...");
    editItem.setImage(CustomControl.editImage);
    editItem.setAccelerator(SWT.MOD1 + 'E');
    editItem.addSelectionListener(new EditTaskListener(this));

    AcceleratorMenuItem cloneItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
    cloneItem.setImage(CustomControl.cloneImage);
    cloneItem.setText("Clone");
    cloneItem.setAccelerator(SWT.MOD1 + 'C');
    cloneItem.addSelectionListener(new CloneTaskListener(this));

    AcceleratorMenuItem deleteItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
    deleteItem.setText("Delete");
    deleteItem.setImage(CustomControl.deleteImage);
    deleteItem.setAccelerator(SWT.DEL);
    deleteItem.addSelectionListener(new DeleteTaskListener(this));

    new MenuItem(this.menu, SWT.SEPARATOR);

    AcceleratorMenuItem scheduleItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
    scheduleItem.setText("Schedule");
    scheduleItem.setImage(CustomControl.scheduleImage);
    scheduleItem.setAccelerator(SWT.MOD1 + 'S');
    // Schedule stays enabled whatever the selected tasks' state, unlike Unschedule below.
    scheduleItem.addSelectionListener(new ScheduleTaskListener(this));

    AcceleratorMenuItem unscheduleItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
    unscheduleItem.setText("Unschedule");
    unscheduleItem.setImage(CustomControl.unscheduleImage);
    unscheduleItem.setAccelerator(SWT.MOD1 + 'U');
    unscheduleItem.addSelectionListener(new UnscheduleTaskListener(this));
    // Enabled only when at least one selected task has a non-null schedule, so selecting three
    // unscheduled tasks leaves it greyed out.
    unscheduleItem.setEnabled(tab.getSelectedTasks().stream().anyMatch(task -> task.getSchedule() != null));
  }

}
