/*
 * State for a Text widget's content, typed "TextState" at version 1. createAction delegates to
 * createTextBinding, which performs the same rebuild but returns it typed as TextBinding rather
 * than the ArchiveImportPage supertype.
 */
package t3.utils.ai.widgets;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class TextState extends State {
   public TextState() {
   }

   public TextState(Map map) {
      super(map);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "TextState";
   }

   public TextBinding createTextBinding(StateParams params) {
      return new TextBinding(this, params);
   }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      return this.createTextBinding(params);
   }
}
