/*
 * Holds one comparison's settings and turns them into a plain map for saving and back again. The
 * main constructor fills in defaults: _id as key, ALL_FIELDS, empty field sets and the default
 * batch size. The copy constructor and copy() both give a copy that shares no locations or field
 * sets, and fromMap returns null for an entry it cannot use, so a loader can skip it.
 */
package t3.compare.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * What one comparison runs on: the source and target collections (with their filter and
 * projection), the key fields that match a source document to its target documents, which fields
 * are compared, and how many documents are read per batch.
 */
public class ComparisonConfig {

  /**
   * Written into each saved map; fromMap does not read it.
   */
  private static final int VERSION = 1;
  /**
   * Every new config starts with this size; fromMap replaces it only when the map holds a number.
   */
  public static final int DEFAULT_BATCH_SIZE = 1000;

  private ObjectLocation source;
  private ObjectLocation target;
  /**
   * The constructors leave this, flags and both field sets non-null, which toMap relies on; the
   * setters accept null.
   */
  private FieldSet keyFields;
  private FieldSet compareFields;
  private FieldSet ignoreFields;
  private CompareFlags flags;
  private int batchSize;
  private boolean active;

  public ComparisonConfig(ObjectLocation source, ObjectLocation target, FieldSet keyFields, CompareFlags flags,
      FieldSet compareFields, FieldSet ignoreFields, boolean active) {
    this.source = source;
    this.target = target;
    // Documents are matched by _id unless other key fields are given.
    this.keyFields = keyFields == null || keyFields.isEmpty() ? FieldSet.of("_id") : keyFields;
    // Missing flags mean every field is compared, and missing field sets become empty ones.
    this.flags = flags == null ? CompareFlags.ALL_FIELDS : flags;
    this.compareFields = compareFields == null ? new FieldSet() : compareFields;
    this.ignoreFields = ignoreFields == null ? new FieldSet() : ignoreFields;
    // The batch size is not a constructor argument; the copy constructor and fromMap set it
    // afterwards.
    this.batchSize = DEFAULT_BATCH_SIZE;
    this.active = active;
  }

  /**
   * A copy that shares no locations or field lists with the other config, so editing one leaves the
   * other unchanged.
   */
  public ComparisonConfig(ComparisonConfig other) {
    // The locations are copied through their map form and the field sets rebuilt from their names.
    // The other config must have a non-null source and target.
    this(ObjectLocation.fromMap(other.source.toMap()), ObjectLocation.fromMap(other.target.toMap()),
        new FieldSet(other.keyFields.getFieldNames()), other.flags, new FieldSet(other.compareFields.getFieldNames()),
        new FieldSet(other.ignoreFields.getFieldNames()), other.active);
    this.batchSize = other.batchSize;
  }

  public ObjectLocation getSource() {
    return source;
  }

  public ObjectLocation getTarget() {
    return target;
  }

  /**
   * Left and right, source and target, and the SourceLocation and TargetLocation getters all
   * return the same two locations.
   */
  public ObjectLocation getLeft() {
    return source;
  }

  public ObjectLocation getRight() {
    return target;
  }

  public ObjectLocation getSourceLocation() {
    return source;
  }

  public ObjectLocation getTargetLocation() {
    return target;
  }

  public void setSource(ObjectLocation source) {
    this.source = source;
  }

  public void setTarget(ObjectLocation target) {
    this.target = target;
  }

  public String getLeftFilter() {
    return source.getFilter();
  }

  public String getLeftProjection() {
    return source.getProjection();
  }

  public String getRightFilter() {
    return target.getFilter();
  }

  public String getRightProjection() {
    return target.getProjection();
  }

  public FieldSet getKeyFields() {
    return keyFields;
  }

  public FieldSet getMatchFields() {
    return keyFields;
  }

  public void setKeyFields(FieldSet keyFields) {
    this.keyFields = keyFields;
  }

  public FieldSet getCompareFields() {
    return compareFields;
  }

  public void setCompareFields(FieldSet compareFields) {
    this.compareFields = compareFields;
  }

  public FieldSet getIgnoreFields() {
    return ignoreFields;
  }

  public void setIgnoreFields(FieldSet ignoreFields) {
    this.ignoreFields = ignoreFields;
  }

  public CompareFlags getFlags() {
    return flags;
  }

  public CompareFlags getCompareFlags() {
    return flags;
  }

  public void setFlags(CompareFlags flags) {
    this.flags = flags;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public ComparisonConfig copy() {
    // A round trip through the map form, so it returns null wherever fromMap would, for example
    // when the source or target is null.
    return fromMap(toMap());
  }

  public Map toMap() {
    // A LinkedHashMap keeps the keys in the order they are put here. Field sets are stored as new
    // lists of names and flags by enum name.
    Map map = new LinkedHashMap();
    map.put("version", VERSION);
    map.put("source", source == null ? null : source.toMap());
    map.put("target", target == null ? null : target.toMap());
    map.put("keyFields", new ArrayList(keyFields.getFieldNames()));
    map.put("compareFlags", flags.name());
    map.put("compareFields", new ArrayList(compareFields.getFieldNames()));
    map.put("ignoreFields", new ArrayList(ignoreFields.getFieldNames()));
    map.put("batchSize", batchSize);
    map.put("active", active);
    return map;
  }

  /**
   * Returns null (and logs why) when the map lacks a source or a target or holds an unknown flag.
   */
  public static ComparisonConfig fromMap(Map map) {
    ObjectLocation source = ObjectLocation.fromMap((Map) map.get("source"));
    ObjectLocation target = ObjectLocation.fromMap((Map) map.get("target"));
    if (source == null || target == null) {
      Logger.warn("Comparison without source or target skipped: " + map);
      return null;
    }
    CompareFlags flags;
    try {
      // A missing flag means ALL_FIELDS; a name that is not a CompareFlags constant makes valueOf
      // throw, and the config is skipped.
      flags = map.get("compareFlags") == null ? CompareFlags.ALL_FIELDS : CompareFlags.valueOf((String) map.get("compareFlags"));
    } catch (IllegalArgumentException e) {
      Logger.warn(e, "Comparison with unknown flag skipped: " + map);
      return null;
    }
    Object active = map.get("active");
    ComparisonConfig config = new ComparisonConfig(source, target, fieldSet(map.get("keyFields")), flags,
        fieldSet(map.get("compareFields")), fieldSet(map.get("ignoreFields")), active == null || (Boolean) active);
    // Any Number is accepted, so a size saved as an Integer or a Long both read back; a missing
    // size keeps 1000.
    if (map.get("batchSize") instanceof Number) {
      config.setBatchSize(((Number) map.get("batchSize")).intValue());
    }
    return config;
  }

  private static FieldSet fieldSet(Object names) {
    // A missing list gives an empty set; a present one is expected to hold field-name strings.
    return names == null ? new FieldSet() : new FieldSet((List<String>) names);
  }

  @Override
  public String toString() {
    // Built from the two locations' own toString, with an arrow from source to target.
    return source + " -> " + target;
  }
}
