package t3.utils.widgets;

/**
 * A saved scroll position of a scrollable control, to be given back to
 * {@link SwtHelper#setScrollPosition}.
 */
public interface ScrollPosition {
}
