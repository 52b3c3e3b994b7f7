/*
 * Base for task schedules that hold a target and a time zone and decide whether an instant is due.
 * matches converts the instant into the schedule's zone before passing it to the subclass's
 * matchesTime. Schedules become maps with target and timeZone entries, and fromMap picks a
 * singular or recurring schedule by the type entry; XStream reads and writes them through
 * TaskScheduleConverter.
 */
package app.task;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

public abstract class TaskSchedule {
    private TaskTarget target;
    private ZoneId zone;

    public TaskSchedule(TaskTarget target, ZoneId zone) {
        this.target = target;
        this.zone = zone;
    }

    public TaskTarget getTarget() {
        return this.target;
    }

    public void setTarget(TaskTarget target) {
        this.target = target;
    }

    public String getZoneAbbreviation() {
        // Uses the current instant, so the abbreviation shows today's daylight-saving state, not
        // that of any scheduled time.
        return Instant.now().atZone(this.zone).format(DateTimeFormatter.ofPattern("z"));
    }

    public ZoneId getZone() {
        return this.zone;
    }

    public void setZone(String zone) {
        this.zone = ZoneId.of(zone);
    }

    public abstract String getDisplayText();

    public abstract String describe();

    public String formatDate(Instant tick) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(this.zone).format(tick);
    }

    public String formatTimeWithZone(Instant tick) {
        return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(this.zone).format(tick) + " (" + this.getZoneAbbreviation() + ")";
    }

    public final boolean matches(Instant tick) {
        return this.matchesTime(ZonedDateTime.ofInstant(tick, this.zone));
    }

    protected abstract boolean matchesTime(ZonedDateTime time);

    public Map toMap() {
        // Only target and zone are written here; fromMap also reads a type entry, which this
        // method does not add.
        HashMap map = new HashMap();
        map.put("target", this.target.name());
        map.put("timeZone", this.zone.getId());
        return map;
    }

    public static TaskSchedule fromMap(Map map) {
        String type = (String) map.get("type");
        // A missing target defaults to LOCAL and a missing zone to the system default; invalid
        // names throw outside the try and reach the caller.
        TaskTarget target = TaskTarget.valueOf((String) map.getOrDefault("target", TaskTarget.LOCAL.name()));
        ZoneId zone = ZoneId.of((String) map.getOrDefault("timeZone", ZoneId.systemDefault().getId()));
        try {
            if ("singular".equals(type)) {
                return new SingularSchedule(target, zone, map);
            }
            if ("recurring".equals(type)) {
                return new RecurringSchedule(target, zone, map);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // An unknown or missing type, or a failing subclass constructor, yields null.
        return null;
    }

    public TaskSchedule copy() {
        // Relies on the map round trip, so it returns null whenever fromMap does.
        return TaskSchedule.fromMap(this.toMap());
    }

    /**
     * Compares class, target and zone only; subclass fields are not part of this check.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        TaskSchedule other = (TaskSchedule) o;
        return this.target == other.target && this.zone.equals(other.zone);
    }

    public int hashCode() {
        return Objects.hash(this.target, this.zone);
    }

    public static void registerConverters(XStream xstream) {
        xstream.aliasType("TaskSchedule", TaskSchedule.class);
        xstream.registerConverter(new TaskScheduleConverter(xstream.getMapper()));
    }
}
