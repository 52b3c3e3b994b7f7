/*
 * Turns a value and a maximum into progress text, with dots animated by a shared DotAnimator(0,
 * 3). Negative maximums select indeterminate modes, and -1 and -2 have their own formats.
 */
package t3.utils;

public class ProgressFormatter {

	private final boolean showPercentage;
	private final boolean showLabel;
	/**
	 * Each nextDots call advances the same animator, so successive calls cycle through ".", "..",
	 * "..." and "".
	 */
	private final DotAnimator dotAnimator = new DotAnimator(0, 3);

	public ProgressFormatter() {
		this(false);
	}

	public ProgressFormatter(boolean showPercentage) {
		this(showPercentage, true);
	}

	public ProgressFormatter(boolean showPercentage, boolean showLabel) {
		this.showPercentage = showPercentage;
		this.showLabel = showLabel;
	}

	public String formatProgress(long value, long max) {
		// A max of -1 shows only the dots, even when showLabel is false.
		if (max == -1) {
			return nextDots();
		}
		if (max == -2) {
			if (showLabel) {
				return String.format("%d %s", value, nextDots());
			} else {
				return String.format("%d", value);
			}
		}
		// Any other negative max shows dots only when showLabel is set.
		if (max < 0) {
			if (showLabel) {
				return nextDots();
			} else {
				return "";
			}
		}
		// A max of zero gives 0%, because percent returns 0 when max is not positive.
		final int percent = Percentage.percent(value, max);
		if (showPercentage) {
			if (showLabel) {
				return String.format("%d%% %s", percent, nextDots());
			} else {
				return String.format("%d%%", percent);
			}
		}
		// Without showPercentage, value 25 and max 200 give "12% (25 / 200)", since 12.5 is
		// truncated.
		return String.format("%d%% (%d / %d)", percent, value, max);
	}
	
	public String nextDots(){
		return dotAnimator.nextDots();
	}
}
