/*
 * clearMenu disposes a menu's current items; buildMenu adds a MenuBuilder's entries section by
 * section, with a separator between sections.
 */
package t3.eldanex.actions;

import com.google.common.base.Predicates;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuUtils {
   /**
    * Disposes all menu items for the given menu.
    */
   public static void clearMenu(Menu menu) {
      for (MenuItem menuItem : menu.getItems()) {
         menuItem.dispose();
         }
      }

   public static void buildMenu(Menu menu, MenuBuilder menuBuilder) {
      addSections(menu, menuBuilder.sections);
      }

   private static void addSections(Menu menu, List<List<MenuEntry>> sections) {

      // Empty sections are dropped first so separators appear only between non-empty ones:
      // sections [A, B], [], [C] give A, B, separator, C.
      List<List<MenuEntry>> nonEmptySections = sections.stream()
            .filter(Predicates.not(List::isEmpty))
            .collect(Collectors.toList());

      for (int i = 0; i < nonEmptySections.size(); i++) {
         if (i > 0) {
            // Add divider.
            new MenuItem(menu, SWT.SEPARATOR);
            }

         for (MenuEntry entry : nonEmptySections.get(i)) {
            entry.addTo(menu);
            }
         }
      }
}
