/*
 * Stop-button handler: it shows a stopping message and lays the label out again for the new text.
 * It then cancels the owner's scanner and disables the button so it cannot be pressed again.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {
   
   final AbstractFieldPicker owner;
   
   StopScanListener(AbstractFieldPicker owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.scanLabel.setText("Mapleview is stopping the scan...");
      owner.scanLabel.requestLayout();
      owner.scanner.cancel();
      owner.stopButton.setEnabled(false);
   }

}
