package t3.eldanex.splash;

/**
 * What the splash dialog shows: the feature tour or the news of this version.
 */
public enum SplashType {
    /**
     * FEATURES is the tour and WHATS_NEW is this version's news.
     */
    FEATURES,
    WHATS_NEW
}
