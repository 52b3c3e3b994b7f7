/*
 * Checks the visitor dispatch of chart events. Each event's accept calls the listener's visit
 * overload for its own class, so each subclass reaches its own visit instead of the one that takes
 * the base type.
 */
package t3.report.model.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChartEventTest {

    @Test
    void eachEventReachesTheVisitOfItsKind() {
        List<String> visited = new ArrayList<>();
        // The listener records one label per overload, so the recorded list shows which overload
        // each event reached.
        ChartListener listener = new ChartListener() {
            @Override public void visit(ChartEvent event) { visited.add("plain"); }
            @Override public void visit(ChartEventTypes event) { visited.add("types"); }
            @Override public void visit(ChartEventCount event) { visited.add("count"); }
            @Override public void visit(ChartEventDistribution event) { visited.add("distribution"); }
            @Override public void visit(ChartEventTitled event) { visited.add("titled"); }
        };

        List<ChartEvent> events = Arrays.asList(
                new ChartEvent("a", Collections.emptyMap()),
                new ChartEventTypes("b", Collections.emptyMap(), "length", 0, 5, 2.5, 1),
                new ChartEventCount("c", Collections.emptyMap()),
                new ChartEventDistribution("d", Collections.emptyMap()),
                new ChartEventTitled("e", Collections.emptyMap()));
        // Events are accepted in list order, so the expected list checks both which overload ran
        // and the order the events arrived in.
        events.forEach(event -> event.accept(listener));

        assertEquals(Arrays.asList("plain", "types", "count", "distribution", "titled"), visited);
    }
}
