package t3.utils.latency;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class RollingLatency {

  private final List samples = Collections.synchronizedList(new LinkedList());

  // Keeps only the five most recent samples.
  void addSample(final int p_millis) {
    this.samples.add(p_millis);
    // Trimming from the head drops the oldest samples, so the window always holds the five most
    // recent values in arrival order.
    while (this.samples.size() > 5) {
      this.samples.remove(0);
    }
  }

  // Average of the samples; with three or more, the minimum and maximum are left out.
  // Returns -1 when there are no samples.
  int getTrimmedAverage() {
    if (this.samples.isEmpty()) {
      return -1;
    }

    int minimum = Integer.MAX_VALUE;
    int maximum = Integer.MIN_VALUE;
    long sum = 0;

    synchronized (this.samples) {
      for (final int sample : (List<Integer>) this.samples) {
        sum += sample;
        if (sample < minimum) {
          minimum = sample;
        }
        if (sample > maximum) {
          maximum = sample;
        }
      }
    }

    // The size is read after the lock is released; a sample added meanwhile can make it differ
    // from the count that was summed.
    final int samplesSize = this.samples.size();
    assert (samplesSize > 0);
    if (samplesSize < 3) {
      return (int) (sum / samplesSize);
    } else {
      // Example: samples 10, 20, 30, 40, 50 give (150 - 10 - 50) / 3 = 30.
      return (int) ((sum - minimum - maximum) / (samplesSize - 2));
    }
  }
}
