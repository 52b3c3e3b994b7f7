/*
 * Keeps a combo's item list and current text in a ComboState. bind reuses the binding that
 * ArchiveImportPage.restore returns for the scope, and otherwise builds and initializes a new one.
 * Both selection and modify events call onModified, so typing into an editable combo and picking
 * an item both count as changes. Disposal calls release while the window reports unlocked.
 */
package t3.utils.ai.widgets;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import t3.eldanex.actions.AppWindow;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ControlBinding;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public final class ComboBinding extends ControlBinding {
   private final Combo combo;
   private static final String stateKey = "ComboState";

   public static ComboBinding bind(Combo combo, String scope) {
      StateParams params = new StateParams("combo", combo);
      ComboBinding binding = ArchiveImportPage.restore(ComboBinding.class, scope, params);
      if (binding == null) {
         binding = new ComboBinding(combo);
         binding.initialize();
      }

      return binding;
   }

   private ComboBinding(Combo combo) {
      this.combo = combo;
      this.combo.addSelectionListener(new ComboSelectionListener(this));
      this.combo.addModifyListener((e) -> {
         this.onModified();
      });
      this.combo.addDisposeListener((e) -> {
         if (AppWindow.current().isUnlocked()) {
            this.release();
         }

      });
   }

   /**
    * Items are restored first so that indexOf can find the saved text. A match is selected, and a
    * Selection event is sent by hand because SWT's select does not send one itself. Unknown text
    * is typed in when the combo is editable; otherwise the first item is picked. Example: items
    * ["a","b"] with text "c" on a read-only combo select "a" and fire Selection.
    */
   ComboBinding(ComboState state, StateParams params) {
      this((Combo)params.get("combo"));
      List items = (List)state.get("items");
      String[] itemArr = (String[])items.toArray(new String[items.size()]);
      this.combo.setItems(itemArr);
      String text = (String)state.get("text");
      int index = this.combo.indexOf(text);
      if (index >= 0) {
         this.combo.select(index);
         this.combo.notifyListeners(SWT.Selection, new Event());
      } else if (this.isEditable()) {
         this.combo.setText(text);
      } else {
         this.combo.select(0);
         this.combo.notifyListeners(SWT.Selection, new Event());
      }

   }

   // editable unless the read-only style bit is set
   private boolean isEditable() {
      return (this.combo.getStyle() & SWT.READ_ONLY) == 0;
   }

   public ComboState captureState() {
      ComboState state = new ComboState();
      state.put("text", this.combo.getText());
      state.put("items", (List)Arrays.stream(this.combo.getItems()).collect(Collectors.toList()));
      return state;
   }

   @Override
   public State toState() {
      return this.captureState();
   }
}
