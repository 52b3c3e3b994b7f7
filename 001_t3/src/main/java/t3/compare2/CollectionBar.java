package t3.compare2;

/**
 * How a line of a text diff relates to the other side.
 */
public enum CollectionBar {
    /**
     * The line is on both sides.
     */
    UNCHANGED,
    ADDED,
    REMOVED
}
