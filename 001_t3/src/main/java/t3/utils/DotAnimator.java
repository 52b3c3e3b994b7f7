package t3.utils;

import com.google.common.base.Strings;

/**
 * Produces a dot string that grows by one on each call and wraps back to minDots.
 */
class DotAnimator {

	private final int minDots;
	private final int cycleLength;
	int dotCount;

	/**
	 * @param min Minimum number of dots
	 * @param cycleLength Number of dots before the count resets
	 */
	public DotAnimator(int min, int cycleLength) {
		this.minDots = min;
		this.cycleLength = cycleLength;
		// Starts past the cycle so the first call wraps to minDots.
		this.dotCount = cycleLength + 1;
	}

	public String nextDots() {
		// With min 0 and cycle 3 the counts run 0,1,2,3,0,...
		dotCount = Math.max(minDots, (dotCount + 1) % (cycleLength + 1));
		return Strings.repeat(".", dotCount);
	}
}
