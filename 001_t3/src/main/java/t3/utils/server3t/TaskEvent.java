package t3.utils.server3t;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.formatoptions.CsvOptions;

public class TaskEvent {
  
  private Instant timestamp;
  private String eventString;
  private String url;
    
  /**
   * The timestamp starts null while both strings start empty.
   */
  public TaskEvent() {
    this.timestamp = null;
    this.eventString = "";
    this.url = "";
  }

  public Instant getTimestamp() {
    return timestamp;
  }
 
  /**
   * Private counterpart of setTimestamp for fromMap; a null value clears the timestamp.
   */
  private TaskEvent setTimestampMillis(Long value) {
    this.timestamp = (value != null)? Instant.ofEpochMilli(value) : null;
    return this;
  }

  public TaskEvent setTimestamp(Instant value) {
    this.timestamp = value;
    return this;
  }
 
  public String getEventString() {
    return eventString;
  }

  public TaskEvent setEventString(String value) {
    this.eventString = value;
    return this;
  }

  public String getUrl() {
    return url;
  }

  public TaskEvent setUrl(String value) {
    this.url = value;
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
    TaskEvent that = (TaskEvent) o;
    return Objects.equals(timestamp, that.timestamp) &&
        Objects.equals(eventString, that.eventString) &&
        Objects.equals(url, that.url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(timestamp, eventString, url);
  }

  public static CsvOptions csvOptions() {
    CsvOptions o = new CsvOptions();
    o.fields.add("timestamp");
    o.fields.add("eventString");
    return o;
  }
  
  public RootDocument toDocument() {
    RootDocument d = new RootDocument();
    d.addField(new DocumentField("timestamp", FieldType.TIMESTAMP, this.timestamp));
    d.addField(new DocumentField("eventString", FieldType.STRING, this.eventString));
    return d;
  }

  public Map toMap() {
    Map map = new HashMap<>();
    if (this.timestamp != null) {
      // toEpochMilli drops any sub-millisecond part, so an event read back may not equal the
      // original.
      map.put("timestamp", this.timestamp.toEpochMilli());
    }
    map.put("eventString", this.eventString);
    map.put("url", this.url);

    return map;
  }

  /**
   * A missing eventString or url key sets that field to null, not the "" default, and a timestamp
   * stored as anything other than a Long fails the cast.
   */
  public static TaskEvent fromMap(Map map) {
    return new TaskEvent()
      .setTimestampMillis((Long)map.get("timestamp"))
      .setEventString((String)map.get("eventString"))
      .setUrl((String)map.get("url"));
  }
}
