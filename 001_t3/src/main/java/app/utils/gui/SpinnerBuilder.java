/*
 * Stateless entry point: create passes parent and style unchanged to
 * LoadingIndicatorBuilder.create and returns that builder.
 */
package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Starts a {@link LoadingIndicatorBuilder}.
 */
public final class SpinnerBuilder {

    private SpinnerBuilder() {
    }

    public static LoadingIndicatorBuilder create(Composite parent, int style) {
        return LoadingIndicatorBuilder.create(parent, style);
    }
}
