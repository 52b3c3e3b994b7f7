package t3.utils.gui.dialogs;

/**
 * Where a feature tour was opened from; its text is logged with the tour's progress.
 */
public interface TourSource {
}
