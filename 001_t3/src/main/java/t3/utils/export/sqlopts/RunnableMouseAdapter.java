package t3.utils.export.sqlopts;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs one action on both mouse-down and double-click, so a single press is enough and a double
 * click runs the action more than once.
 */
class RunnableMouseAdapter extends MouseAdapter {
   
   final Runnable action;
   
   RunnableMouseAdapter(Runnable action) {
      this.action = action;
   }
   
   @Override
   public void mouseDoubleClick(MouseEvent e) {
      action.run();
   }
   
   @Override
   public void mouseDown(MouseEvent e) {
      action.run();
   }

}
