package t3.eldanex.license.notice;

/**
 * Severity of a notice; it selects the colors the notice bar uses.
 */
public enum NoticeLevel {
    /**
     * Ordered from least to most severe; reordering the constants changes their ordinals.
     */
    HINT,
    INFO,
    WARNING,
    ERROR
}
