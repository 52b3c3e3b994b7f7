/*
 * When Enter or keypad Enter is pressed in the skip field, it parses the skip text, falling back
 * to the tab's last skip value, and then calls onRemoveFailed on the owner.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.validation.IntegerFieldParser;

class FirstFieldEnterListener extends KeyAdapter
{
	final GridFsViewTab owner;

	FirstFieldEnterListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
		{
			IntegerFieldParser.parseIntOrDefault(owner.skipText, owner.lastSkip);
			owner.onRemoveFailed();
		}
	}
}
