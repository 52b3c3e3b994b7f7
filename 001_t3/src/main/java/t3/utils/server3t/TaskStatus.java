/*
 * Mutable snapshot of a remote task, with setters that return this for chaining and an owned list
 * of TaskEvent objects. fromMap builds one from a map that holds times as epoch milliseconds and
 * events as nested maps, and toMap writes the same keys back. equals and hashCode consider only
 * id, name, type and application id, so changes to status, times, bytes, the cancelled flag or
 * events leave equality and hash unchanged. TaskPoller reads the status string and the events from
 * instances of this class.
 */
package t3.utils.server3t;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class TaskStatus {
  
  private String taskId;
  private String taskName;
  private String taskType;
  private String applicationId;
  private Instant startTime;
  private Instant endTime;
  private String status;
  private long totalBytes;
  private boolean cancelled;

  /**
   * getEvents returns this list itself, not a copy, so callers can change it; addEvent appends
   * without checking for duplicates.
   */
  final private List<TaskEvent> events = new ArrayList<>();
    
  /**
   * Name, type and status start as "pending", which TaskPoller reads as not started, and taskId
   * stays null.
   */
  public TaskStatus() {
    this.taskName = "pending";
    this.taskType = "pending";
    this.applicationId = null;
    this.startTime = null;
    this.endTime = null;
    this.status = "pending";
    this.totalBytes = 0;
    this.cancelled = false;
  }

  public String getTaskId() {
    return taskId;
  }

  public TaskStatus setTaskId(String taskId) {
    this.taskId = taskId;
    return this;
  }

  public String getTaskName() {
    return taskName;
  }

  public TaskStatus setTaskName(String taskName) {
    this.taskName = taskName;
    return this;
  }

  public String getTaskType() {
    return taskType;
  }

  public TaskStatus setTaskType(String taskType) {
    this.taskType = taskType;
    return this;
  }

  public String getApplicationId() {
    return applicationId;
  }

  public TaskStatus setApplicationId(String applicationId) {
    this.applicationId = applicationId;
    return this;
  }

  public Instant getStartTime() {
    return startTime;
  }

  /**
   * A null millisecond value clears the start time; setEndTimeMillis works the same way.
   */
  public TaskStatus setStartTimeMillis(Long millis) {
    this.startTime = (millis != null)? Instant.ofEpochMilli(millis) : null;
    return this;
  }
  
  public TaskStatus setStartTime(Instant instant) {
    this.startTime = instant;
    return this;
  }

  public Instant getEndTime() {
    return endTime;
  }

  public TaskStatus setEndTimeMillis(Long millis) {
    this.endTime = (millis != null)? Instant.ofEpochMilli(millis) : null;
    return this;
  }  
  
  public TaskStatus setEndTime(Instant instant) {
    this.endTime = instant;
    return this;
  }  

  public String getStatus() {
    return status;
  }

  public TaskStatus setStatus(String status) {
    this.status = status;
    return this;
  }
  
  public long getTotalBytes() {
    return totalBytes;
  }

  public TaskStatus setTotalBytes(long totalBytes) {
    this.totalBytes = totalBytes;
    return this;
  }
  
  public boolean isCancelled() {
    return cancelled;
  }

  public TaskStatus setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
    return this;
  }

  public List<TaskEvent> getEvents() {
    return events;
  }
  
  public TaskStatus addEvent(TaskEvent event) {
    this.events.add(event);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TaskStatus that = (TaskStatus) o;
    // Tasks with the same identity but a different status or event list count as equal.
    return Objects.equals(taskId, that.taskId) &&
        Objects.equals(taskName, that.taskName) &&
        Objects.equals(taskType, that.taskType) &&
        Objects.equals(applicationId, that.applicationId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(taskId, taskName, taskType, applicationId);
  }

  public Map toMap() {
    Map map = new HashMap<>();
    map.put("taskId", this.taskId);
    map.put("taskName", this.taskName);
    map.put("taskType", this.taskType);
    map.put("applicationId", this.applicationId);
    if (this.startTime != null) {
      // The start and end keys are left out when the times are null, and fromMap reads them back
      // as null.
      map.put("startTimestamp", this.startTime.toEpochMilli());
    }
    if (this.endTime != null) {
      map.put("endTimestamp", this.endTime.toEpochMilli());
    }
    map.put("status", this.status);
    // totalBytes is stored as a boxed Long and cancelled as a Boolean, matching the casts in
    // fromMap.
    map.put("totalBytes", this.totalBytes);
    map.put("cancelled", this.cancelled);
    // Each event is stored as its own map, the form that fromMap expects in the list.
    map.put("events", this.events.stream()
       .map(TaskEvent::toMap)
       .collect(Collectors.toList()));

    return map;
  }

  public static TaskStatus fromMap(Map map) {
    TaskStatus status = new TaskStatus();
    // totalBytes must be present as a Long: a null entry throws NullPointerException when unboxed
    // for setTotalBytes, and an Integer fails the cast. A missing status sets it to null,
    // replacing "pending".
    status
      .setTaskId((String)map.get("taskId"))
      .setTaskName((String)map.get("taskName"))
      .setTaskType((String)map.get("taskType"))
      .setApplicationId((String)map.get("applicationId"))
      .setStartTimeMillis((Long)map.get("startTimestamp"))
      .setEndTimeMillis((Long)map.get("endTimestamp"))
      .setStatus((String)map.get("status"))
      .setTotalBytes((Long)map.get("totalBytes"));
    // The key is optional; without it the task keeps the default false.
    if (map.containsKey("cancelled")) {
      status.setCancelled((Boolean)map.get("cancelled"));
    }
    @SuppressWarnings("unchecked")
    List eventsList = (List)map.get("events");
    // The events list is optional, and each element must be a map that TaskEvent.fromMap can read.
    if (eventsList != null) {
        eventsList.forEach(x -> status.addEvent(TaskEvent.fromMap((Map)x)));
    }

    return status;
  }
}
