package t3.utils.progress;

/**
 * A slot held from a RateLimiter; close it when the work ends.
 */
public interface RateHandle
{
    /**
     * Called by the rate limiter when the handle has been acquired.
     */
    void start();

    /**
     * Called by user code when finished to enable other requests.
     */
    void close();

    void setName(String name);

    String getName();

    long getId();
}
