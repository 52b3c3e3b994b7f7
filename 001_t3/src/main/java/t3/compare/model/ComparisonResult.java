package t3.compare.model;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The outcome of one comparison run: the pairs of differing documents (source _id, target _id), the
 * _ids found on one side only, the keys matching several documents, and the counts.
 */
public class ComparisonResult {

  private final ComparisonConfig config;

  private Instant startTime;
  private Instant endTime;
  private boolean successful;

  private List differences = new ArrayList();
  /**
   * Hash sets keep no order, so lists built from them have no stable order.
   */
  private Set sourceOnlyIds = new HashSet();
  private Set targetOnlyIds = new HashSet();
  private Collection multipleMatches = new ArrayList();
  private long sourceMissingKeyCount;
  private long targetMissingKeyCount;
  private long sourceCount;
  private long targetCount;
  private long matchedCount;
  private List differingFields = new ArrayList();

  public ComparisonResult(ComparisonConfig config) {
    this.config = config;
  }

  public ComparisonConfig getConfig() {
    return config;
  }

  public Instant getStartTime() {
    return startTime;
  }

  public void setStartTime(Instant startTime) {
    this.startTime = startTime;
  }

  /**
   * Null until the run has finished.
   */
  public Instant getEndTime() {
    return endTime;
  }

  /**
   * The end time also decides isCancelled(), so it is set once the run stops, whether it succeeded
   * or not.
   */
  public void setFinishedAt(Instant endTime) {
    this.endTime = endTime;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public void setSuccessful(boolean successful) {
    this.successful = successful;
  }

  /**
   * A finished run that did not succeed was cancelled (or stopped by an error).
   */
  public boolean isCancelled() {
    // Before an end time is set, a run counts as neither successful nor cancelled. Example: end
    // time set and successful false gives true.
    return endTime != null && !successful;
  }

  /**
   * Pairs (org.apache.commons.math3.util.Pair) of the source and target _id of documents that
   * differ.
   */
  public List getDifferences() {
    return differences;
  }

  public void setDifferences(List differences) {
    // Keeps the caller's list itself, so later changes to it show in the result.
    this.differences = differences;
  }

  public Set getSourceOnlyIds() {
    return sourceOnlyIds;
  }

  public void setSourceOnlyIds(Set sourceOnlyIds) {
    this.sourceOnlyIds = sourceOnlyIds;
  }

  public Set getTargetOnlyIds() {
    return targetOnlyIds;
  }

  public void setTargetOnlyIds(Set targetOnlyIds) {
    this.targetOnlyIds = targetOnlyIds;
  }

  /**
   * The DuplicateGroups of keys that match more than one document on a side.
   */
  public Collection getMultipleMatches() {
    return multipleMatches;
  }

  public void setMultipleMatchIds(Collection multipleMatches) {
    // Copied into a new list, so later changes to the caller's collection do not reach the result;
    // a null argument throws NullPointerException.
    this.multipleMatches = new ArrayList(multipleMatches);
  }

  /**
   * The value set by setSourceMissingKeyCount.
   */
  public long getSourceMissingFields() {
    return sourceMissingKeyCount;
  }

  public void setSourceMissingKeyCount(long count) {
    this.sourceMissingKeyCount = count;
  }

  /**
   * The value set by setTargetMissingKeyCount.
   */
  public long getTargetMissingFields() {
    return targetMissingKeyCount;
  }

  public void setTargetMissingKeyCount(long count) {
    this.targetMissingKeyCount = count;
  }

  public long getSourceCount() {
    return sourceCount;
  }

  public void setSourceCount(long sourceCount) {
    this.sourceCount = sourceCount;
  }

  public long getTargetCount() {
    return targetCount;
  }

  public void setTargetCount(long targetCount) {
    this.targetCount = targetCount;
  }

  /**
   * The value set by setMatchedCount; ComparisonRun passes it to MatchStatistics.
   */
  public long getIdenticalCount() {
    return matchedCount;
  }

  public void setMatchedCount(long matchedCount) {
    this.matchedCount = matchedCount;
  }

  /**
   * The dotted paths of the fields that differ in at least one compared pair or one-sided document.
   */
  public List getDiffStats() {
    return differingFields;
  }

  public void setDifferingFields(List differingFields) {
    this.differingFields = differingFields;
  }
}
