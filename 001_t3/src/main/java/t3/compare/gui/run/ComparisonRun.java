package t3.compare.gui.run;

import java.util.ArrayList;
import java.util.List;

import t3.compare.core.MatchStatistics;
import t3.compare.model.ComparisonResult;

/**
 * A finished comparison as the results tab shows it: the result, and after start() the lists of
 * differing pairs and of one-sided documents with their counts.
 */
public class ComparisonRun {

  private final ComparisonResult result;
  /**
   * Empty until start(), so views that read earlier get no rows rather than null.
   */
  private List differences = new ArrayList();
  private List unmatchedSourceDocs = new ArrayList();
  private List unmatchedTargetDocs = new ArrayList();
  /**
   * Null until start() has run.
   */
  private MatchStatistics matchStats;

  public ComparisonRun(ComparisonResult result) {
    this.result = result;
  }

  /**
   * Takes the lists out of the result; the views read them from here.
   */
  public void start() {
    // Copies, so later changes to the result's collections do not reach the views. The one-sided
    // ids come from sets and keep no particular order.
    differences = new ArrayList(result.getDifferences());
    unmatchedSourceDocs = new ArrayList(result.getSourceOnlyIds());
    unmatchedTargetDocs = new ArrayList(result.getTargetOnlyIds());
    // Built from the copied lists, so start() must run after the result has been filled.
    matchStats = new MatchStatistics(result.getIdenticalCount(), differences, unmatchedSourceDocs, unmatchedTargetDocs);
  }

  public ComparisonResult getResult() {
    return result;
  }

  /**
   * Pairs of the source and target _id of documents that differ.
   */
  public List getDifferences() {
    return differences;
  }

  /**
   * _ids of source documents without a target match.
   */
  public List getUnmatchedSourceDocs() {
    return unmatchedSourceDocs;
  }

  /**
   * _ids of target documents without a source match.
   */
  public List getUnmatchedTargetDocs() {
    return unmatchedTargetDocs;
  }

  public MatchStatistics getMatchStats() {
    return matchStats;
  }
}
