/*
 * Describes one menu item: label, enabled flag, optional accelerator and a Runnable. addTo creates
 * a new item in the given menu each time it is called and hooks an ItemSelectionListener that runs
 * the action.
 */
package t3.eldanex.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

/**
 * Title: ItemMenuEntry<br>
 * Description: Describes a menu item for use with {@link MenuBuilder}
 */

class ItemMenuEntry implements MenuEntry {

   private final String label;
   private final boolean enabled;
   /**
    * Null means no accelerator is set.
    */
   private final Integer accelerator;
   /**
    * Package-private so ItemSelectionListener can run it.
    */
   final Runnable action;

   public ItemMenuEntry(String label, boolean enabled, Integer accelerator, Runnable action) {
      this.label = label;
      this.enabled = enabled;
      this.accelerator = accelerator;
      this.action = action;
      }

   @Override
   public void addTo(Menu menu) {
      MenuItem menuItem = new AcceleratorMenuItem(menu, SWT.NONE);
      menuItem.setText(label);
      menuItem.setEnabled(enabled);
      if (accelerator != null) {
         menuItem.setAccelerator(accelerator);
         }
      menuItem.addSelectionListener(new ItemSelectionListener(this));
      }

   }
