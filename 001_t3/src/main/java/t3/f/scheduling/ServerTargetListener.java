/*
 * When the server target radio is selected, rebuilds the schedule so that its target follows the
 * radios.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerTargetListener  extends SelectionAdapter
{
	final ScheduleDialog dialog;

ServerTargetListener(ScheduleDialog dialog)
{
	this.dialog = dialog;
}


	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.updatePreview();
	}
}
