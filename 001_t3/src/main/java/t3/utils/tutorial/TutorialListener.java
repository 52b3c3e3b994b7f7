/*
 * Callbacks a tutorial page fires for its start button and checkbox.
 */
package t3.utils.tutorial;

public interface TutorialListener {

    void onGetStarted();

    boolean isDontShowAgain();

    void onDontShowAgainChanged(boolean newValue);

}
