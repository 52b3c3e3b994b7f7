package t3.utils.bson2.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SuccessFailureCallbackTest {

    @Test
    void resultGoesToSuccessAndErrorGoesToFailure() {
        Object[] got = new Object[2];
        SuccessFailureCallback ok = new SuccessFailureCallback(r -> got[0] = r, e -> got[1] = e);
        ok.onResult("code");
        ok.run();
        assertEquals("code", got[0]);
        assertNull(got[1]);

        Object[] got2 = new Object[2];
        Exception failure = new IllegalStateException("No functions found");
        SuccessFailureCallback failed = new SuccessFailureCallback(r -> got2[0] = r, e -> got2[1] = e);
        failed.setError(failure);
        failed.run();
        assertNull(got2[0]);
        assertSame(failure, got2[1]);
    }
}
