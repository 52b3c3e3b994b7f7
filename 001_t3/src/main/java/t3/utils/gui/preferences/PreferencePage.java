/*
 * The contract for preference pages: in performOk and validate, a null result means no problem,
 * while a non-null result stops the dialog's OK.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

public interface PreferencePage {
	Composite createControl(Composite parent);

	default void refresh() {
	}
	
	default ApplyResult performOk() {
		return null;
	}
	
	default ApplyResult validate() {
		return null;
	}
}
