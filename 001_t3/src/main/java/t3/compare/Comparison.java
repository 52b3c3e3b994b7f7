/*
 * Contract for comparing documents from a source and a target MongoDB client under one config,
 * with listeners for events and a cancel request that isCancelled reports.
 */
package t3.compare;

import com.mongodb.MongoClient;

import java.util.List;

import t3.compare.model.ComparisonConfig;
import t3.compare.model.ComparisonResult;

public interface Comparison {

  ComparisonResult run(ComparisonConfig config, MongoClient source, MongoClient target);

  List getListeners();

  void addListener(ComparisonListener listener);

  void removeListener(ComparisonListener listener);

  void clearListeners();

  void cancel();

  boolean isCancelled();
}
