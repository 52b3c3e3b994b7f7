/*
 * Supplies a reader task capped at a requested document count.
 */
package t3.utils.export.nodes;

import t3.utils.source.DatasetTask;

public interface LimitableSource {
  DatasetTask getLimitedSource(int maxDocument);
}
