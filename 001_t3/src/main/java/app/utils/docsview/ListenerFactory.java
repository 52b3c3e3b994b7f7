package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.bson2.tasks.AbstractTask;
/**
 * A factory for creating Task operation.
 */
@FunctionalInterface
public interface ListenerFactory {

    /**
     * Creates an operation.
     * @param fetchListener A callback for the operation
     * @return A task that represents an operation
     */
    public AbstractTask create(final BiConsumer fetchListener);
}
