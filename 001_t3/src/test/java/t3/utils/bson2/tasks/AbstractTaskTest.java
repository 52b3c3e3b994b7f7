/*
 * Checks that AbstractTask.run calls checkWritable before execute. When the check throws, run
 * rethrows it as an IllegalStateException with the same message and execute is never reached.
 */
package t3.utils.bson2.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AbstractTaskTest {

    @Test
    void failedWriteCheckStopsTheTask() {
        // A one-element array lets the anonymous class record the call, since captured locals must
        // be effectively final.
        boolean[] executed = { false };
        AbstractTask task = new AbstractTask() {
            @Override
            protected void checkWritable() throws Exception {
                throw new Exception("View has been set to read-only");
            }

            @Override
            public void execute() {
                executed[0] = true;
            }
        };

        IllegalStateException e = assertThrows(IllegalStateException.class, task::run);
        assertEquals("View has been set to read-only", e.getMessage());
        assertFalse(executed[0]);
    }
}
