package t3.utils.validation;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Basic filter for entry based on isValid
 */
public abstract class TextVerifier implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		String currentText;
		// Sources other than Text or Combo have every edit rejected.
		if (e.getSource() instanceof Text) {
			currentText = ((Text)e.getSource()).getText();
		} else if (e.getSource() instanceof Combo) {
			currentText = ((Combo)e.getSource()).getText();
		} else {
			e.doit = false;
			return;
		}
		//validate key presses
		String newText = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);
		// The candidate text is the current text with the range [start, end) replaced by the typed
		// or pasted text. For example, "12" with start=1, end=1 and text "5" gives "152".
		e.doit = isValid(newText);
	}

	/**
	 * Whether the field is currently at a valid value (may still be editable)
	 */
	public abstract boolean isValid(String text);

}
