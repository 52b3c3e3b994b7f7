/*
 * Collects what TutorialPage needs: the required parent, listener and title, plus an optional
 * subtitle, steps and origin set through chained calls. build() hands the builder itself to the
 * package-private TutorialPage constructor, which copies the fields. The alias methods write the
 * same fields, so the last call wins.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

public class TutorialPageBuilder {

    final Composite parent;
    final TutorialListener listener;
    final String title;
    String subtitle;
    /**
     * Starts empty, so a page built without withSteps shows an empty step list.
     */
    List<TutorialStep> steps = new ArrayList<>();
    /**
     * Remains null unless withOrigin or one of its aliases is called.
     */
    String origin;

    TutorialPageBuilder(Composite parent,
                        TutorialListener listener,
                        String title) {
        this.parent = parent;
        this.listener = listener;
        this.title = title;
    }

    public TutorialPageBuilder withSubtitle(final String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TutorialPageBuilder withSteps(final TutorialStep... steps) {
        // Each call replaces the earlier steps with an unmodifiable list in array order instead of
        // adding to them.
        this.steps = Arrays.stream(steps).collect(Collectors.toUnmodifiableList());
        return this;
    }

    public TutorialPageBuilder withOrigin(final String origin) {
        this.origin = origin;
        return this;
    }

    /** Same as {@link #withSubtitle(String)}: the text shown under the title. */
    public TutorialPageBuilder withDescription(final String description) {
        return withSubtitle(description);
    }

    /** Same as {@link #withOrigin(String)}: the feature the tutorial belongs to. */
    public TutorialPageBuilder withId(final String id) {
        return withOrigin(id);
    }

    /** Same as {@link #withOrigin(String)}. */
    public TutorialPageBuilder withHelpId(final String helpId) {
        return withOrigin(helpId);
    }

    /** Same as {@link #withOrigin(String)}. */
    public TutorialPageBuilder withHelpKey(final String helpKey) {
        return withOrigin(helpKey);
    }

    public TutorialPage build() {
        return new TutorialPage(this);
    }

}
