/*
 * Sets the owning panel's focusTarget back to TOP_LEVEL_TAB whenever the SQL editor gains focus.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class TopLevelFocusAdapter extends FocusAdapter {
	final SqlTabPanel owner;

	TopLevelFocusAdapter(SqlTabPanel owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.focusTarget = GuiConstants.TOP_LEVEL_TAB;
	}
}
