/*
 * Labels the "Scheduled by" column with describeInstance's text for each entry's application id,
 * while the tooltip shows the raw id.
 */
package t3.f.scheduling;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskEntry;

class ApplicationIdLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		return ScheduledServerTasksTab.describeInstance(((TaskEntry) element).getApplicationId());
	}

	@Override
	public String getToolTipText(Object element) {
		return "Application ID: " + ((TaskEntry) element).getApplicationId();
	}
}
