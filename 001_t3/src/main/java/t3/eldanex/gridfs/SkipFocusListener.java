/*
 * Brings the tab's window forward when the skip field gains focus. When the field loses focus, the
 * tab's state change fires at once and the field is parsed again one second later.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.validation.IntegerFieldParser;

/**
 * Focus handler for the skip field: re-parses and saves settings on blur.
 */
class SkipFocusListener extends FocusAdapter
{
	final GridFsViewTab owner;
	SkipFocusListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void focusLost(FocusEvent e)
	{
		owner.getDisplay().timerExec(1000, () -> {
			// The tab may have been closed during that second.
			if (!owner.skipText.isDisposed())
				IntegerFieldParser.parseIntOrDefault(owner.skipText, owner.lastSkip);
		});
		owner.fireStateChanged();
	}
	@Override
	public void focusGained(FocusEvent e)
	{
		owner.showInAppWindow();
	}
}
