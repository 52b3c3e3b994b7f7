/*
 * Producers get from start a Consumer that puts each string into a queue of at most 5000, blocking
 * while it is full; on the UI thread, flush drains the queue about every 60 ms. The loop
 * reschedules itself only while running is set and the display is alive, and close stops it after
 * one last synchronous flush.
 */
package t3.eldanex.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/**
 * Collects strings from any thread and hands them to the consumer on the UI thread in batches.
 * A null batch is passed when nothing arrived for a while; a null input ends the batching.
 */
public class MessageBatcher {
    private Display display;
    private volatile boolean running;
    /**
     * Time of start or of the last non-empty drain, read by flush to measure idle time.
     */
    private long lastFlushTime;
    private final BlockingQueue<String> queue;
    private final Consumer<List<String>> consumer;
    /**
     * An empty drain does not reset the clock, so once 15 s pass without messages every later
     * flush, about every 60 ms, passes null again.
     */
    private static final long IDLE_TIMEOUT_MS = 15000L;

    public MessageBatcher(Display display, Consumer<List<String>> consumer) {
        this.display = display;
        this.lastFlushTime = 0L;
        this.queue = new ArrayBlockingQueue<>(5000);
        this.consumer = consumer;
    }

    public Consumer<String> start() {
        this.running = true;
        this.markActivity();
        this.scheduleFlush();
        return this::enqueue;
    }

    private void close() {
        this.running = false;
        if (this.display != null && !this.display.isDisposed()) {
            // syncExec blocks the producer that sent null until the final batch is delivered; the
            // flush's own reschedule then stops, as running is false.
            this.display.syncExec(this::flush);
        }

    }

    private void enqueue(String message) {
        if (message == null) {
            this.close();
        } else {
            try {
                this.queue.put(message);
            } catch (InterruptedException e) {
                // An interrupted put drops that message and restores the interrupt flag.
                Thread.currentThread().interrupt();
            }
        }

    }

    private void markActivity() {
        this.lastFlushTime = System.currentTimeMillis();
    }

    private void flush() {
        long elapsed = System.currentTimeMillis() - this.lastFlushTime;
        List<String> batch = this.drainQueue();
        if (!batch.isEmpty()) {
            this.consumer.accept(batch);
        } else if (elapsed > IDLE_TIMEOUT_MS) {
            this.consumer.accept(null);
        }

        this.scheduleFlush();
    }

    private List<String> drainQueue() {
        ArrayList batch = new ArrayList(this.queue.size());
        this.queue.drainTo(batch);
        if (!batch.isEmpty()) {
            this.markActivity();
        }

        return batch;
    }

    private void scheduleFlush() {
        if (this.running) {
            if (this.display != null && !this.display.isDisposed()) {
                // timerExec must run on the UI thread, so the timer is armed from an asyncExec
                // task; this lets start be called from any thread.
                this.display.asyncExec(this::scheduleTimedFlush);
            }

        }
    }

    private void scheduleTimedFlush() {
        if (this.running) {
            if (this.display != null && !this.display.isDisposed()) {
                this.display.timerExec(60, this::flush);
            }

        }
    }
}
