package t3.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Walks graphs given as lists of edges.
 */
public final class GraphUtils {

    private GraphUtils() {
    }

    /**
     * The nodes reachable from the start nodes, the start nodes first and the others in the order
     * they are reached. An edge leads from each of its from nodes to each of its to nodes.
     */
    public static <E, N> List<N> collectReachable(Collection<E> edges, Function<E, Set<N>> to,
                                                  Function<E, Set<N>> from, Set<N> start) {
        // Keeps the start nodes first and drops repeats.
        Set<N> reached = new LinkedHashSet<>(start);
        boolean grown = true;
        // Passes repeat because an edge may apply only after a later edge added its from node;
        // e.g. edges B->C, A->B from {A} need two passes. A pass adding nothing ends the loop, so
        // cycles terminate.
        while (grown) {
            grown = false;
            for (E edge : edges) {
                if (from.apply(edge).stream().anyMatch(reached::contains) && reached.addAll(to.apply(edge))) {
                    grown = true;
                }
            }
        }
        return new ArrayList<>(reached);
    }
}
