/*
 * Immutable pair of title and description for one tutorial step, created through
 * TutorialPage.newStep and rendered by appendSteps.
 */
package t3.utils.tutorial;

public class TutorialStep {

    private final String title;
    private final String description;

    TutorialStep(final String title, final String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }
}
