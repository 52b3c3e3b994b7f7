package t3.utils.tutorial;

/**
 * A tab that shows a tutorial page: "Get started" opens its overview, and "don't show again" is its
 * instructions flag (set: the tab opens on its overview, without the tutorial).
 */
public interface TutorialHost extends TutorialListener {

    void showOverviewTab();

    boolean isInstructionsEnabled();

    void setInstructionsEnabled(boolean enabled);

    @Override
    default void onGetStarted() {
        showOverviewTab();
    }

    @Override
    default boolean isDontShowAgain() {
        // The flag is passed through unchanged: when it is set, the tutorial is not shown again.
        return isInstructionsEnabled();
    }

    @Override
    default void onDontShowAgainChanged(boolean dontShowAgain) {
        setInstructionsEnabled(dontShowAgain);
    }
}
