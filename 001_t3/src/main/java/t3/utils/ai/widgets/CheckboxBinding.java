/*
 * Keeps a checkbox's checked flag in a CheckboxState so it can be captured and put back later.
 * bind first asks ArchiveImportPage.restore for a binding in the given scope, and builds and
 * initializes a fresh one only when that returns null. Restoring goes through the package-private
 * constructor, which reapplies "checked". Selection events call onModified, and disposing the
 * widget calls release while AppWindow.current().isUnlocked() holds.
 */
package t3.utils.ai.widgets;

import org.eclipse.swt.widgets.Button;

import t3.eldanex.actions.AppWindow;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ControlBinding;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class CheckboxBinding extends ControlBinding {
   private final Button checkbox;
   private static final String stateKey = "CheckboxState";

   public static CheckboxBinding bind(Button checkbox, String scope) {
      // The "checkbox" key must match the key the restoring constructor reads back with
      // params.get.
      StateParams params = new StateParams("checkbox", checkbox);
      CheckboxBinding binding = ArchiveImportPage.restore(CheckboxBinding.class, scope, params);
      if (binding == null) {
         binding = new CheckboxBinding(checkbox);
         binding.initialize();
      }

      return binding;
   }

   private CheckboxBinding(Button checkbox) {
      this.checkbox = checkbox;
      this.checkbox.addSelectionListener(new CheckboxSelectionListener(this));
      this.checkbox.addDisposeListener((e) -> {
         if (AppWindow.current().isUnlocked()) {
            this.release();
         }

      });
   }

   CheckboxBinding(CheckboxState state, StateParams params) {
      this((Button)params.get("checkbox"));
      this.checkbox.setSelection((Boolean)state.get("checked"));
   }

   public CheckboxState captureState() {
      CheckboxState state = new CheckboxState();
      state.put("checked", this.checkbox.getSelection());
      return state;
   }

   @Override
   public State toState() {
      return this.captureState();
   }
}
