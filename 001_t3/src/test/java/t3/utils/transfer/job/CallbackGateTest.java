/*
 * Checks that a CallbackGate wrapped around a listener passes onProgress arguments through
 * unchanged.
 */
package t3.utils.transfer.job;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** The gate a preview puts between a transfer and its listener. */
class CallbackGateTest {

    @Test
    void progressReachesTheListenerWhileEnabled() {
        // The -1 sentinels show whether the listener was ever reached.
        long[] seen = {-1, -1};
        CallbackGate gate = new CallbackGate(new TransferListener() {
            public void onComplete(TransferProgress progress) {}
            public void onCancel(TransferProgress progress) {}
            public void onError(TransferProgress progress, Throwable exception) {}
            public void onProgress(long documentsDone, long totalSize) {
                seen[0] = documentsDone;
                seen[1] = totalSize;
            }
        });
        // Nothing enables the gate first, so a new gate forwards progress by default.
        gate.onProgress(3, 10);
        assertArrayEquals(new long[] {3, 10}, seen);
    }
}
