package app.utils.connman;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class UppercaseAfterAtListener implements ModifyListener {

  final ConnectionDialog view;

  UppercaseAfterAtListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void modifyText(ModifyEvent evt) {
    String val = view.kerberosPrincipalText.getText();
    String newVal = val;
    // Text before the first '@' keeps its case; the '@' and everything after it are uppercased.
    int pos = newVal.indexOf('@');
    if (pos >= 0) {
      // Convert everything from the '@' on to uppercase
      newVal = newVal.substring(0, pos) + newVal.substring(pos).toUpperCase();
    }
    if (!newVal.equals(val)) {
      // only set when changed, as setText fires this listener again
      int start = view.kerberosPrincipalText.getSelection().x;
      view.kerberosPrincipalText.setText(newVal);
      // Restores the caret to where it was before setText, which would otherwise move it.
      view.kerberosPrincipalText.setSelection(start);
    }
  }
}
