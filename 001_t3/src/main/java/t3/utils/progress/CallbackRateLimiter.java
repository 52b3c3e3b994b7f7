/*
 * A RateLimiter whose dispatch step hands each acquired handle and its consumer to a supplied
 * BiConsumer, which decides where and when the consumer runs.
 */
package t3.utils.progress;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

class CallbackRateLimiter extends RateLimiter
{
    final BiConsumer consumer;

    CallbackRateLimiter(int maxConcurrent, BiConsumer consumer)
    {
        super(maxConcurrent);
        this.consumer = consumer;
    }

    @Override
    protected void dispatch(RateHandle handle, Consumer consumer)
    {
        //noinspection unchecked
        this.consumer.accept(handle, consumer);
    }

}
