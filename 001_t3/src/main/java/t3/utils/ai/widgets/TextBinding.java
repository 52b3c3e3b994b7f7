/*
 * Keeps a Text widget's content in a TextState under "text". bind reuses a binding returned by
 * ArchiveImportPage.restore for the scope, and otherwise builds and initializes a new one. Each
 * modify event calls onModified, and disposal calls release only while
 * AppWindow.current().isUnlocked() is true.
 */
package t3.utils.ai.widgets;

import org.eclipse.swt.widgets.Text;

import t3.eldanex.actions.AppWindow;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ControlBinding;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public final class TextBinding extends ControlBinding {
   private final Text text;
   private static final String stateKey = "TextState";

   public static TextBinding bind(Text text, String scope) {
      StateParams params = new StateParams("text", text);
      TextBinding binding = ArchiveImportPage.restore(TextBinding.class, scope, params);
      if (binding == null) {
         binding = new TextBinding(text);
         binding.initialize();
      }

      return binding;
   }

   private TextBinding(Text text) {
      this.text = text;
      this.text.addModifyListener((e) -> {
         this.onModified();
      });
      this.text.addDisposeListener((e) -> {
         if (AppWindow.current().isUnlocked()) {
            this.release();
         }

      });
   }

   /**
    * Both keys are "text": the param key names the widget, and the state key holds its saved
    * content.
    */
   TextBinding(TextState state, StateParams params) {
      this((Text)params.get("text"));
      this.text.setText((String)state.get("text"));
   }

   public final TextState captureState() {
      TextState state = new TextState();
      state.put("text", this.text.getText());
      return state;
   }

   @Override
   public State toState() {
      return this.captureState();
   }
}
