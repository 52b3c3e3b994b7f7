package t3.utils.source;

import java.util.function.Consumer;

/**
 * Represent a resource that can be consumed in a loop.
 */
public interface DatasetTask {

    /**
     * The default ignores the consumer.
     */
    public default void setMessageListener(Consumer messageConsumer) {
        // NOOP by default
    }

    public default void clearMessageListener() {
        // Installs a listener that discards every message.
        this.setMessageListener((Consumer<String>) message -> {
        });
    }

    /**
     * The sources here return -2 when the size is unknown.
     */
    public long estimateSize();

    public void close() throws Exception;

    public String getDisplayString();

    public TaskHandle createReader();
}
