package t3.eldanex.actions;

import org.eclipse.swt.widgets.Menu;

/**
 * One entry of a {@link MenuBuilder} section; it adds its items to the menu being filled.
 */
interface MenuEntry {

   /**
    * Adds this entry's items to the menu being filled.
    */
   void addTo(Menu menu);
}
