/*
 * A two-way contract: build a schedule from a panel's widgets, or load one into them.
 */
package t3.f.scheduling;

import app.task.TaskSchedule;

abstract class ScheduleSection
{
	abstract TaskSchedule createSchedule();
	abstract void applySchedule(TaskSchedule schedule);
}
