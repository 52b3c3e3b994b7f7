package t3.utils.latency;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Single shared counter giving out increasing request ids, starting at 1, across all trackers.
 */
enum RequestIds {
  INSTANCE;

  private final AtomicLong counter = new AtomicLong();

  public long next() {
    return this.counter.incrementAndGet();
  }

}
