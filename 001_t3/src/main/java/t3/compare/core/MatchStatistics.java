package t3.compare.core;

import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.compare.model.DuplicateGroup;

/**
 * What a finished comparison found, for the views that show its results: the number of identical
 * documents, the pairs (source _id, target _id) that differ, and the _ids found on one side only.
 */
public class MatchStatistics {

  private final long identical;
  private final List differing;
  private final List sourceOnly;
  private final List targetOnly;

  /**
   * The lists are kept as given, not copied, so later changes by the caller show through the
   * getters.
   */
  public MatchStatistics(long identical, List differing, List sourceOnly, List targetOnly) {
    this.identical = identical;
    this.differing = differing;
    this.sourceOnly = sourceOnly;
    this.targetOnly = targetOnly;
  }

  /**
   * The number of source documents and of target documents that share their key with more than
   * one document on the other side, summed over the groups.
   */
  public static Pair<Long, Long> countMatchPairs(Collection groups) {
    // Two groups with 2 and 3 source _ids and 1 and 2 target _ids give (5, 3). An empty collection
    // gives (0, 0).
    long source = 0;
    long target = 0;
    // An element that is not a DuplicateGroup throws ClassCastException here.
    for (DuplicateGroup group : (Collection<DuplicateGroup>) groups) {
      source += group.getSourceIds().size();
      target += group.getTargetIds().size();
    }
    return new Pair<>(source, target);
  }

  public long getIdentical() {
    return identical;
  }

  /**
   * Pairs (org.apache.commons.math3.util.Pair) of source and target _id.
   */
  public List getDiffering() {
    return differing;
  }

  public List getSourceOnly() {
    return sourceOnly;
  }

  public List getTargetOnly() {
    return targetOnly;
  }
}
