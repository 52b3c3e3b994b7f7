/*
 * Adapts any Runnable to an SWT selection listener, running it on each selection. The dialog
 * passes in its panel-switch refresh.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableListener extends SelectionAdapter
{

	final Runnable action;
	final ScheduleDialog dialog;

RunnableListener(ScheduleDialog dialog, Runnable action)
{
	this.dialog = dialog;
	this.action = action;
}


	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
