/*
 * Callback contract through which pipeline runs report their output: clear it, show a placeholder
 * whose Runnable requests output, deliver results with connection, cursor, query and timing, or
 * toggle loading.
 */
package t3.eldanex.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import app.utils.connman.MongoConnection;
import t3.utils.codec.query.AggregateQuery;

public interface PipelineOutputListener
{
  void clearOutput(ExecutionMode mode);
  
  void showPlaceholder(ExecutionMode mode, Runnable requestOutput);

  void showResults(MongoConnection connection, MongoCursor cursor, Duration timeTaken, AggregateQuery aggregateQuery, ExecutionMode mode);

  void setLoading(ExecutionMode mode, boolean loading);
}
