/*
 * When Enter is pressed in the limit field, it schedules a parse of the limit text one second
 * later and calls onRemoveFailed on the owner straight away.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.validation.IntegerFieldParser;

class SecondFieldEnterListener extends KeyAdapter
{
	final GridFsViewTab owner;

	SecondFieldEnterListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
		{
			owner.getDisplay().timerExec(1000, () -> {
			// The tab may be closed during the one-second delay, and SWT throws when a disposed
			// widget is accessed, hence this check.
			if (!owner.limitText.isDisposed())
				IntegerFieldParser.parseIntOrDefault(owner.limitText, owner.lastLimit);
		});
			owner.onRemoveFailed();
		}
	}
}
