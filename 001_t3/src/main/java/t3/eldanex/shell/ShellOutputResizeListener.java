/*
 * Scrolls to the end after each resize through a non-user request, which does not set the focus
 * flag.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ShellOutputResizeListener extends ControlAdapter {
   final ShellOutput editor;

   ShellOutputResizeListener(ShellOutput editor) {
      this.editor = editor;
   }

   public void controlResized(ControlEvent eventData) {
      this.editor.scheduleScrollToEnd(false);
   }
}
