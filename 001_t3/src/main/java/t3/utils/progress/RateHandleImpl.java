/*
 * A handle from a RateLimiter; each has a unique id from a counter shared by all limiters, and
 * close returns the slot to its limiter.
 */
package t3.utils.progress;

import org.pmw.tinylog.Logger;

class RateHandleImpl implements RateHandle
{
    public String name;
    private long id;
    final RateLimiter owner;

    RateHandleImpl(RateLimiter owner)
    {
        this.owner = owner;
        id = RateLimiter.idCounter.incrementAndGet();
    }

    @Override
    public void start()
    {
        //nothing to do
    }

    @Override
    public void close()
    {
        try
        {
            // A second close, or a close on a handle the limiter no longer holds, makes release
            // throw; that exception is logged here instead of reaching the caller.
            owner.release(this);
        }
        catch (IllegalStateException e)
        {
            Logger.error(e);
        }
    }

    @Override
    public void setName(String name)
    {
        this.name  = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public long getId()
    {
        return id;
    }
}
