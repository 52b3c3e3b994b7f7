/*
 * Caches documents by string key and collection statistics by (database, collection) pair,
 * fetching both asynchronously through the client's connection manager. A refresh first stores a
 * shared placeholder under the key, so concurrent refreshes return early, and then starts a fetch
 * whose job id comes from a per-key RequestTracker. A result is cached only when the tracker
 * accepts that job id, so answers it rejects are dropped. The loadXAsync methods trigger a refresh
 * and return the tracker's latest future, which getStats waits on.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import app.utils.document.Timestamped;
import t3.utils.latency.RequestTracker;

public class DocumentCache {

    private final MongoConnection client;
    /**
     * Maps each string key to either the placeholder or a Timestamped result. Synchronizing on
     * this map guards both it and documentLocks.
     */
    private final Map documentCache;
    private final Map documentLocks;
    /**
     * Keyed by commons-math Pair(db, collection), which compares by value, so a freshly built Pair
     * finds an existing entry. Synchronizing on this map also guards statsLocks.
     */
    private final Map statsCache;
    private final Map statsLocks;
    /**
     * A single sentinel instance, compared by identity (==), that marks a fetch in flight for a
     * key with no real data yet.
     */
    private RootDocument placeholder;
    /**
     * Age limit in milliseconds passed to isOlderThan; entries it reports as older are fetched
     * again by the refresh methods.
     */
    private static final int CACHE_EXPIRY_MS = 60000;

    public DocumentCache(MongoConnection client) {
        this.documentCache = new HashMap<>();
        this.documentLocks = new HashMap<>();
        this.statsCache = new HashMap<>();
        this.statsLocks = new HashMap<>();
        this.placeholder = new RootDocument();
        this.client = client;
    }

    /**
     * Only cached values are dropped; the RequestTracker maps are kept, so fetches already running
     * still complete through their existing trackers and can repopulate the cache.
     */
    public void clear() {
        synchronized (documentCache) {
            this.documentCache.clear();
        }
        synchronized (statsCache) {
            this.statsCache.clear();
        }
    }

    /**
     * Removing the entry before the refresh means refreshDocument finds nothing under the key and
     * starts a new fetch.
     */
    public void invalidate(String key) {
        synchronized (documentCache) {
            this.documentCache.remove(key);
        }
        synchronized (statsCache) {
            this.statsCache.remove(key);
        }
        // refresh in background
        refreshDocument(key);
    }

    public void invalidateStats(String db, String col) {
        // remove cached data
        removeStats(db, col);
        // refresh in background
        refreshStats(db, col);
    }

    public void refreshDocument(String key) {
        // The recency check and the placeholder insert happen under one lock, so two callers
        // racing on the same key start one fetch, not two.
        synchronized (documentCache) {
            RootDocument doc = (RootDocument) documentCache.get(key);
            if (doc != null) {
                // a placeholder means a refresh is already running
                boolean isRecent = (doc == placeholder)
                        ? true
                        : (doc instanceof Timestamped)
                        ? !((Timestamped) doc).isOlderThan(CACHE_EXPIRY_MS)
                        : true;
                // An entry counts as recent, and no fetch starts, when it is the placeholder, is
                // not Timestamped, or is not older than CACHE_EXPIRY_MS.
                if (isRecent)
                    return;
                // else proceed to refresh
            }
            // add placeholder before performing async refresh
            documentCache.put(key, placeholder);
        }

        // refresh in background
        fetchDocument(key, null, null);
    }

    /**
     * Starts one fetch for the key without consulting the cache. The callback gets the Timestamped
     * result only if the tracker's succeed accepts this job. The error consumer gets the failure
     * only if fail accepts it. Either consumer may be null.
     */
    public void fetchDocument(String key, Consumer callback, Consumer<Throwable> error) {
        RequestTracker locker;
        long jobId;
        synchronized (documentCache) {
            locker = (RequestTracker) documentLocks.computeIfAbsent(
                    key, k -> new RequestTracker());
            // The job id is handed back to succeed or fail, so the tracker decides whether this
            // particular answer still counts.
            jobId = locker.startRequest();
        }
        client.getConnectionManager().fetchDatabaseStats(
                client, key, document -> {
                    Timestamped stamped;
                    boolean stale = true;
                    boolean cancelled = false;
                    synchronized (documentCache) {
                        stamped = new Timestamped(document);
                        // A false return from succeed marks the result stale; a stale result is
                        // neither cached nor passed to the callback.
                        stale = !locker.succeed(jobId, stamped);
                        if (!stale) {
                            documentCache.put(key, stamped);
                        }
                    }
                    // The callback runs after the lock is released, so callback code never holds
                    // the cache monitor.
                    if (!cancelled && !stale && callback != null) {
                        // notify resolved future and callback
                        callback.accept(stamped);
                    }
                }, failure -> {
                    boolean cancelled;
                    boolean stale;
                    synchronized (documentCache) {
                        cancelled = !locker.fail(jobId, failure);
                        stale = cancelled;
                        if (!stale) {
                            // Removing the placeholder on failure lets the next refreshDocument
                            // start a new fetch; left in place, it would count as recent and block
                            // refreshes for this key.
                            if (documentCache.get(key) == placeholder) {
                                // no real data present, discard placeholder
                                documentCache.remove(key);
                            }
                            // if there is data already cached, leave it in place
                        }
                    }
                    if (!cancelled && !stale && error != null) {
                        // notify failed future and error callback
                        error.accept(failure);
                    }
                });
    }

    /**
     * Triggers a refresh if needed and returns the future the key's tracker reports as latest.
     * When the entry is recent, no new request starts, so that future may belong to an earlier
     * fetch.
     */
    public ListenableFuture loadDocumentAsync(String key) {
        refreshDocument(key);
        RequestTracker locker;
        synchronized (documentCache) {
            locker = (RequestTracker) documentLocks.computeIfAbsent(
                    key, k -> new RequestTracker());
        }
        return locker.getLatestFuture();
    }

    public ListenableFuture loadStatsAsync(String db, String collection) {
        refreshStats(db, collection);
        RequestTracker locker;
        synchronized (statsCache) {
            locker = (RequestTracker) statsLocks.computeIfAbsent(
                    new Pair(db, collection), k -> new RequestTracker());
        }
        return locker.getLatestFuture();
    }

    /**
     * Blocks up to timeoutMs for the stats, then returns a Pair of the stats document and the
     * tracker's average latency. It returns null for a null future, a timeout, an interruption or
     * a failed fetch, logging each case.
     */
    public Pair getStats(String db, String collection, int timeoutMs) {
        Future<RootDocument> future = loadStatsAsync(db, collection);
        if (future == null) {
            Logger.debug(String.format("no collection stats registered for %s.%s", db, collection));
            return null;
        }
        RootDocument result;
        try {
            result = future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            Logger.warn("Exception when getting collection stats", e.getCause());
            return null;
        } catch (InterruptedException | TimeoutException e) {
            Logger.warn(e);
            return null;
        }
        RequestTracker locker;
        synchronized (statsCache) {
            // The tracker is looked up again because loadStatsAsync returns only the future;
            // computeIfAbsent yields the same tracker that was created there.
            locker = (RequestTracker) statsLocks.computeIfAbsent(
                    new Pair(db, collection), k -> new RequestTracker());
        }
        return new Pair(result, locker.getAverageLatency());
    }

    /**
     * Remove stats for the given namespace from cache
     */
    public void removeStats(String db, String collection) {
        synchronized (statsCache) {
            statsCache.remove(new Pair(db, collection));
        }
    }

    /**
     * Remove document with the given key from cache
     */
    public void removeDocument(String key) {
        synchronized (documentCache) {
            documentCache.remove(key);
        }
    }

    /**
     * Applies the same recency and placeholder rules as refreshDocument to the (db, collection)
     * key.
     */
    public void refreshStats(String db, String collection) {
        synchronized (statsCache) {
            RootDocument doc = (RootDocument) statsCache.get(new Pair(db, collection));
            if (doc != null) {
                // a placeholder means a refresh is already running
                boolean isRecent = (doc == placeholder)
                        ? true
                        : (doc instanceof Timestamped)
                        ? !((Timestamped) doc).isOlderThan(CACHE_EXPIRY_MS)
                        : true;
                if (isRecent)
                    return;
                // else proceed to refresh
            }
            // add placeholder before performing async refresh
            statsCache.put(new Pair(db, collection), placeholder);
        }

        // refresh in background
        fetchStats(db, collection, null, null);
    }

    /**
     * Mirrors fetchDocument for collection stats through fetchCollectionStats. It also logs every
     * failure, including stale ones, before the tracker decides whether the failure counts.
     */
    public void fetchStats(String db, String collection, Consumer callback, Consumer<Throwable> error) {
        RequestTracker locker;
        long jobId;
        synchronized (statsCache) {
            Pair key = new Pair(db, collection);
            locker = (RequestTracker) statsLocks.computeIfAbsent(
                    key, k -> new RequestTracker());
            jobId = locker.startRequest();
        }
        client.getConnectionManager().fetchCollectionStats(
                client, db, collection, document -> {
                    Timestamped stamped;
                    boolean stale;
                    boolean cancelled = false;
                    synchronized (statsCache) {
                        stamped = new Timestamped(document);
                        stale = !locker.succeed(jobId, stamped);
                        if (!stale) {
                            statsCache.put(new Pair(db, collection), stamped);
                        }
                    }
                    if (!cancelled && !stale && callback != null) {
                        // notify resolved future and callback
                        callback.accept(stamped);
                    }
                }, failure -> {
                    boolean cancelled;
                    boolean stale;
                    Logger.warn(failure);
                    synchronized (statsCache) {
                        cancelled = !locker.fail(jobId, failure);
                        stale = cancelled;
                        if (!stale) {
                            Pair key = new Pair(db, collection);
                            // As with documents, only a placeholder is dropped on failure; a
                            // previously cached stats document stays available.
                            if (statsCache.get(key) == placeholder) {
                                // no real data present, discard placeholder
                                statsCache.remove(key);
                            }
                            // if there is data already cached, leave it in place
                        }
                    }
                    if (!cancelled && !stale && error != null) {
                        // notify failed future and error callback
                        error.accept(failure);
                    }
                });
    }
}
