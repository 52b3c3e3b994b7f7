package t3.utils.source;

import java.util.function.Consumer;

/**
 * Represent a resource that can be consumed in a loop.
 */
public interface DatasetTask {

    /**
     * The default ignores the consumer.
     */
    public default void open(Consumer messageConsumer) {
        // NOOP by default
    }

    public default void open() {
        // Opens with a consumer that discards every message.
        this.open((Consumer<String>) message -> {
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
