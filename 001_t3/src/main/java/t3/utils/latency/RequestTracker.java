/*
 * Tracks asynchronous requests so callers can tell whether a finished one is still the most
 * recent. startRequest takes a global id and stores a SettableFuture and a start time for it.
 * succeed or fail then completes that future, adds the elapsed milliseconds to a rolling average
 * and prunes finished entries. Ids sit in an insertion-ordered map, so the last key is the most
 * recently started request. complete returns true only when the given id is that key.
 */
package t3.utils.latency;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

public class RequestTracker {

  /**
   * Pending futures in request order; the last one is the most recent.
   */
  private final Map<Long, SettableFuture> pendingFutures =
      Collections.synchronizedMap(new LinkedHashMap());

  private final Map<Long, Instant> startTimes = new ConcurrentHashMap<>();

  private final RollingLatency latencyStats = new RollingLatency();

  public RequestTracker() {
  }

  public long startRequest() {
    final long id = RequestIds.INSTANCE.next();
    final SettableFuture settableFuture = SettableFuture.create();
    this.pendingFutures.put(id, settableFuture);
    this.startTimes.put(id, Instant.now());
    Logger.debug("initiating request");
    return id;
  }

  public boolean succeed(final long id, final Object value) {
    return complete(id, value, null);
  }

  public boolean fail(final long id, final Throwable throwable) {
    return complete(id, null, throwable);
  }

  private boolean complete(final long id, final Object value, final Throwable throwable) {
    Logger.debug("request is completed");
    final SettableFuture settableFuture = this.pendingFutures.get(id);
    final boolean isLatest = isLatest(id);
    if (isLatest) {
      Logger.debug("request is the most recent");
    } else {
      Logger.debug("request has been superseded");
    }
    recordLatency(id);
    if (throwable != null) {
      settableFuture.setException(throwable);
    } else {
      settableFuture.set(value);
    }
    pruneCompleted();
    return isLatest;
  }

  /**
   * Walks the ids from newest to oldest. The first loop skips pending futures until it reaches the
   * newest completed one, which is kept. The second loop removes every older completed entry.
   * Example: keys 1,2,3,4 with 2 and 4 done and 1 and 3 pending are reversed to 4,3,2,1. The first
   * loop stops at 4, and the second removes 2 and keeps 3 and 1.
   */
  private void pruneCompleted() {
    SettableFuture settableFuture;
    synchronized (this.pendingFutures) {
      final List<Long> keys = new ArrayList<>(this.pendingFutures.keySet());
      Collections.reverse(keys);
      final Iterator<Long> it = keys.iterator();
      Long requestId = null;

      // Do not remove the latest entries
      while (it.hasNext()) {
        requestId = it.next();
        settableFuture = this.pendingFutures.get(requestId);
        if (settableFuture.isDone()) {
          break;
        }
      }

      // Remove older entries
      while (it.hasNext()) {
        requestId = it.next();
        settableFuture = this.pendingFutures.get(requestId);
        if (settableFuture.isDone()) {
          this.pendingFutures.remove(requestId);
        }
      }
    }
  }

  /**
   * Returns null when nothing is tracked; otherwise it returns the future of the newest entry,
   * which may still be pending.
   */
  public ListenableFuture getLatestFuture() {
    synchronized (this.pendingFutures) {
      if (this.pendingFutures.isEmpty()) {
        return null;
      } else {
        return this.pendingFutures.get(getLatestId());
      }
    }
  }

  private Long getLatestId() {
    synchronized (this.pendingFutures) {
      if (this.pendingFutures.isEmpty()) {
        return null;
      } else {
        //We're interested in the last one
        return (Long) new LinkedList(this.pendingFutures.keySet()).getLast();
      }
    }
  }

  private boolean isLatest(final Long p_id) {
    assert (!this.pendingFutures.isEmpty());
    final Long latestId = getLatestId();

    // False when the map is empty, since getLatestId then returns null.
    return ((latestId != null) && (latestId.equals(p_id)));
  }

  private void recordLatency(final long p_id) {
    final Instant startTime = this.startTimes.get(p_id);
    if (startTime != null) {
      final Duration duration = Duration.between(startTime, Instant.now());
      this.latencyStats.addSample((int) duration.toMillis());
    }
    // The start time is removed even when it was missing, so completing the same id again records
    // no second sample.
    this.startTimes.remove(p_id);
  }

  public int getAverageLatency() {
    return this.latencyStats.getTrimmedAverage();
  }

}
