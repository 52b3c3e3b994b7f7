/*
 * Handles Save: rebuilds the schedule from the widgets, then closes with the OK return code only
 * if validateSchedule accepts it; otherwise the dialog stays open.
 */
package t3.f.scheduling;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OkListener extends SelectionAdapter
{

	final ScheduleDialog dialog;

OkListener(ScheduleDialog dialog)
{
	this.dialog = dialog;
}


	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.updatePreview();

		if (dialog.validateSchedule())
		{
			dialog.setReturnCode(Window.OK);
			dialog.close();
		}
	}
}
