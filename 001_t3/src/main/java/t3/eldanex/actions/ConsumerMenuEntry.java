package t3.eldanex.actions;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

/**
 * Title: ConsumerMenuEntry<br>
 * Description: Triggers a Consumer for use with {@link MenuBuilder}
 */

class ConsumerMenuEntry implements MenuEntry {

   private final Consumer action;

   /**
    * The consumer receives the target Menu and may add any items it likes.
    */
   public ConsumerMenuEntry(Consumer action) {
      this.action = action;
      }

   @Override
   public void addTo(Menu menu) {
      action.accept(menu);
      }

   }
