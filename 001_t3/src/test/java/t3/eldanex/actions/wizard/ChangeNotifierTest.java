/*
 * Checks that ChangeNotifier calls every registered listener on every notifyChanged call, and
 * passes the notifier itself as the source.
 */
package t3.eldanex.actions.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChangeNotifierTest {

    @Test
    void everyChangeReachesEveryListener() {
        ChangeNotifier notifier = new ChangeNotifier();
        List<Object> seen = new ArrayList<>();
        notifier.addListener((source, arg) -> seen.add(source));
        notifier.addListener((source, arg) -> seen.add(source));

        notifier.notifyChanged();
        notifier.notifyChanged();

        // Two listeners and two notifications give four recorded entries, and the first entry is
        // the notifier.
        assertEquals(4, seen.size());
        assertSame(notifier, seen.get(0));
    }
}
