package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;

/**
 * The field holds the key of a row of another mapping's table: its column is a foreign key to
 * that table.
 */
public class ReferenceRelationship extends CollectionMapping {

    @Override
    boolean createsTable() {
        return false;
    }

    /** Every mapping of the relation mapping with a table of its own. */
    @Override
    public List<FieldMapping> getCandidates() {
        List<FieldMapping> candidates = new ArrayList<>();
        // A detached owner gives an empty list.
        RelationMapping set = getOwner() == null ? null : getOwner().getMappingSet();
        if (set != null) {
            collect(set, candidates);
        }
        return candidates;
    }

    private static void collect(MappingContainer container, List<FieldMapping> candidates) {
        // Depth-first, each container before those below it, hidden containers included.
        if (container.hasOwnTable()) {
            candidates.add(container);
        }
        for (FieldMapping child : container.getChildren()) {
            if (child instanceof MappingContainer) {
                collect((MappingContainer) child, candidates);
            }
        }
    }
}
