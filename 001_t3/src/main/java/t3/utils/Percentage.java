package t3.utils;

public class Percentage {

    /**
     * Percentage of value in max, clamped to 0..100; 0 when max is not positive.
     */
    public static int percent(long value, long max){
        int percent = 0;
        if (max > 0){
            // Computed in double so large longs do not overflow; the cast truncates, so 99.9%
            // reports 99.
            percent = (int) (100d * ((double)value / (double)max));
            percent = Math.min(percent, 100);
            percent = Math.max(percent, 0);
        }
        return percent;
    }
}
