/*
 * Comparison event callbacks; each one defaults to doing nothing, so a listener overrides only the
 * events it needs.
 */
package t3.compare;

import t3.compare.model.ComparisonResult;

public interface ComparisonListener {

  default void onStart() {}

  default void onProgress(long done, long total) {}

  default void onFinish(ComparisonResult result, boolean aborted) {}

  default void onMessage(String message) {}

  default void onCounts(long nSource, long nTarget) {}
}
