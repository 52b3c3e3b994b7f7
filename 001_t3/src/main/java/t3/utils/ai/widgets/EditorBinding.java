/*
 * Keeps the text of a ConsoleModel editor in an EditorState under "text". bind reuses whatever
 * ArchiveImportPage.restore returns for the scope, and otherwise creates and initializes a new
 * binding. Every editor modify event calls onModified, and disposal calls release only while
 * AppWindow.current().isUnlocked() holds. The restoring constructor registers these listeners
 * first and then writes the saved text.
 */
package t3.utils.ai.widgets;

import org.eclipse.swt.events.ModifyListener;

import t3.eldanex.actions.AppWindow;
import t3.utils.m.console.ConsoleModel;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.ControlBinding;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class EditorBinding extends ControlBinding {
   private final ConsoleModel editor;
   private static final String stateKey = "EditorState";

   public static EditorBinding bind(ConsoleModel editor, String scope) {
      StateParams params = new StateParams("editor", editor);
      EditorBinding binding = ArchiveImportPage.restore(EditorBinding.class, scope, params);
      if (binding == null) {
         binding = new EditorBinding(editor);
         binding.initialize();
      }

      return binding;
   }

   private EditorBinding(ConsoleModel editor) {
      this.editor = editor;
      this.editor.addEditorModifyListener((ModifyListener)(e) -> {
         this.onModified();
      });
      this.editor.addDisposeListener((e) -> {
         if (AppWindow.current().isUnlocked()) {
            this.release();
         }

      });
   }

   /**
    * Reads the editor from the "editor" param that bind stored, so both must use the same key.
    */
   EditorBinding(EditorState state, StateParams params) {
      this((ConsoleModel)params.get("editor"));
      this.editor.setText((String)state.get("text"));
   }

   public EditorState captureState() {
      EditorState state = new EditorState();
      state.put("text", this.editor.getText());
      return state;
   }

   @Override
   public State toState() {
      return this.captureState();
   }
}
