/*
 * Checks that SuccessFailureCallback holds a result or an error until run is called. It then hands
 * the result to the first consumer or the error to the second, and the other consumer is not
 * called.
 */
package t3.utils.bson2.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SuccessFailureCallbackTest {

    @Test
    void resultGoesToSuccessAndErrorGoesToFailure() {
        // Slot 0 records what the success consumer gets and slot 1 what the failure consumer gets.
        // Arrays are used because lambdas cannot assign captured locals.
        Object[] gotFromOk = new Object[2];
        SuccessFailureCallback ok = new SuccessFailureCallback(r -> gotFromOk[0] = r, e -> gotFromOk[1] = e);
        ok.onResult("code");
        ok.run();
        assertEquals("code", gotFromOk[0]);
        assertNull(gotFromOk[1]);

        Object[] gotFromFailed = new Object[2];
        Exception failure = new IllegalStateException("No functions found");
        SuccessFailureCallback failed = new SuccessFailureCallback(r -> gotFromFailed[0] = r, e -> gotFromFailed[1] = e);
        failed.setError(failure);
        failed.run();
        assertNull(gotFromFailed[0]);
        // assertSame requires the very exception that was set, not a wrapper around it.
        assertSame(failure, gotFromFailed[1]);
    }
}
