package t3.utils.connman.mongo;

import com.mongodb.MongoClient;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.MongoClientOptions;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.event.ClusterClosedEvent;
import com.mongodb.event.ClusterDescriptionChangedEvent;
import com.mongodb.event.ClusterListener;
import com.mongodb.event.ClusterOpeningEvent;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records the cluster descriptions the driver reports, so the latest one can be read for a client.
 * Added to the client options the connector builds.
 */
public class ClusterDescriptionRecorder implements ClusterListener {

    /**
     * Weak keys let an unreferenced client drop out of the map; the synchronized wrapper guards
     * concurrent put and get.
     */
    private static final Map<MongoClient, ClusterDescriptionRecorder> RECORDERS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Volatile because listener callbacks write it while other threads read it.
     */
    private volatile ClusterDescription description;

    /**
     * Released once, at the first description; later changes only replace the field.
     */
    private final CountDownLatch firstRecorded = new CountDownLatch(1);

    public MongoClientOptions.Builder addTo(MongoClientOptions.Builder options) {
        // Must be added before the client is built from these options, or no events reach the
        // recorder.
        return options.addClusterListener(this);
    }

    /**
     * Makes the recorder findable through of(client); returns the client for chaining.
     */
    public MongoClient attach(MongoClient client) {
        RECORDERS.put(client, this);
        return client;
    }

    public ClusterDescription getDescription() {
        return description;
    }

    /**
     * The last description, waiting up to the timeout for the first one (a seed list looked up by
     * DNS is described only once the lookup is done).
     */
    public ClusterDescription awaitDescription(long timeoutMillis) {
        try {
            // A timeout of 0 or less fails at once unless a description has already arrived.
            if (!firstRecorded.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new MongoTimeoutException("Timed out after " + timeoutMillis + " ms while waiting for the cluster description");
            }
        } catch (InterruptedException e) {
            throw new MongoInterruptedException("Interrupted while waiting for the cluster description", e);
        }
        return description;
    }

    /** The last description recorded for the client, or null. */
    public static ClusterDescription of(MongoClient client) {
        ClusterDescriptionRecorder recorder = RECORDERS.get(client);
        return recorder == null ? null : recorder.getDescription();
    }

    @Override
    public void clusterOpening(ClusterOpeningEvent event) {
    }

    @Override
    public void clusterClosed(ClusterClosedEvent event) {
    }

    @Override
    public void clusterDescriptionChanged(ClusterDescriptionChangedEvent event) {
        description = event.getNewDescription();
        // Counting down after the write means a released waiter reads this description.
        firstRecorded.countDown();
    }
}
