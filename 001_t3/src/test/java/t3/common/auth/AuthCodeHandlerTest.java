/*
 * Checks that a code passed to requestCode reaches the handler installed with setCodeHandler, and
 * that the returned future follows what happens to the request.
 */
package t3.common.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class AuthCodeHandlerTest {

    @Test
    void pastedCodeReachesTheSignInFlow() {
        AuthCodeHandler handler = new AuthCodeHandler();
        AtomicReference<String> received = new AtomicReference<>();
        handler.setCodeHandler(request -> {
            received.set(request.getCode());
            // Completing the request is what the test expects to finish the future returned by
            // requestCode.
            request.complete(null);
        });

        CompletableFuture<Object> result = handler.requestCode("abc-123");

        assertEquals("abc-123", received.get());
        assertTrue(result.isDone() && !result.isCompletedExceptionally());
    }

    @Test
    void codeWithoutSignInFails() {
        // With no handler installed, the future has already failed by the time requestCode
        // returns.
        CompletableFuture<Object> result = new AuthCodeHandler().requestCode("abc-123");

        assertTrue(result.isCompletedExceptionally());
    }
}
