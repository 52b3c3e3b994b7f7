/*
 * State for editor text under "text", typed "EditorState" at version 1. createAction builds an
 * EditorBinding that writes the text back into the "editor" taken from the params.
 */
package t3.utils.ai.widgets;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class EditorState extends State {
   public EditorState() {
   }

   public EditorState(Map map) {
      super(map);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "EditorState";
   }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      return new EditorBinding(this, params);
   }
}
