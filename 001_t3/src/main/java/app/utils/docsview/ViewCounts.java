/*
 * Mutable holder for three public integer counters, all starting at zero.
 */
package app.utils.docsview;

public final class ViewCounts {
  public int countFirst;
  public int countSecond;
  public int countThird;

  public ViewCounts() {
    countFirst = 0;
    countSecond = 0;
    countThird = 0;
  }
}
