package app.utils.connman;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;

/**
 * Set of submitted futures; finished ones are pruned lazily on every track or query.
 */
class FutureTracker
{
    /**
     * Relies on identity hashing, so the same future is held only once.
     */
    private final Set futures = new HashSet<>();


    /**
     * tracks the supplied future. done futures are pruned before adding.
     *
     * @param future the future to track
     */
    public synchronized void track( final Future future )
    {
        // clear out complete items and add this item in
        this.prune();
        this.futures.add( future );
    }


    /**
     * prunes done futures and checks what is left.
     *
     * @return true iff no tracked futures are left that are not done
     */
    public synchronized boolean hasPending()
    {
        this.prune();
        // Empty after pruning means every tracked task is done.
        return this.futures.isEmpty();
    }


    /**
     * forgets all tracked futures.
     */
    public synchronized void clear()
    {
        this.futures.clear();
    }


    /**
     * removes all "done" futures.
     */
    private void prune()
    {
        //noinspection unchecked
        this.futures.removeIf( (Predicate<Future>) Future::isDone );
    }
}
