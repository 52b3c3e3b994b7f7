package t3.utils.widgets;

/**
 * The horizontal and vertical scroll offsets of a control.
 */
class ScrollPositionImpl implements ScrollPosition {
    final double horizontal;
    final double vertical;

    /**
     * The class is package-private, so outside callers hold this only as an opaque ScrollPosition.
     */
    ScrollPositionImpl(double horizontal, double vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
