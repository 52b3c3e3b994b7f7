/*
 * Tracks focus on the limit field. Gaining focus shows the owning tab in the app window. Losing
 * focus schedules a delayed parse of the limit text and fires a state change immediately.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.validation.IntegerFieldParser;

class SecondFieldFocusListener extends FocusAdapter
{
	final GridFsViewTab owner;

	SecondFieldFocusListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		// The parse runs one second after focus is lost, so it comes after the state change fired
		// below.
		owner.getDisplay().timerExec(1000, () -> {
			if (!owner.limitText.isDisposed())
				IntegerFieldParser.parseIntOrDefault(owner.limitText, owner.lastLimit);
		});
		owner.fireStateChanged();
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		owner.showInAppWindow();
	}
}
