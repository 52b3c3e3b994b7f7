package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The relationship of a mapping to a table: the table its values go to and, where it links to
 * another mapping (a parent to embed in, a referenced mapping), that target mapping. A target
 * read from a stored mapping is known by its label until {@link RelationMapping#refresh()}
 * resolves it.
 */
public abstract class CollectionMapping {

    private FieldMapping owner;
    private String tableName;
    private PrimaryKeyMapping primaryKeyMapping;
    private FieldMapping target;
    private String targetName;

    protected CollectionMapping() {
        // Set through the setter so that the key mapping's owner is this. changed does nothing
        // yet, as there is no owner.
        setPrimaryKeyMapping(new ValuePrimaryKeyMapping(ValuePrimaryKeyMapping.DEFAULT_NAME));
    }

    /** The field mapping this relationship belongs to. */
    public FieldMapping getOwner() {
        return owner;
    }

    void setOwner(FieldMapping owner) {
        this.owner = owner;
    }

    /** Whether the values go to rows of a table of their own. */
    abstract boolean createsTable();

    /** The name of the table; by default the path of the field with '_' for '.'. */
    public String getTableName() {
        if (tableName == null && owner != null) {
            String path = owner.getPath();
            // For example, the path "order.items" gives "order_items". A null path gives null.
            return path == null ? null : path.replace('.', '_');
        }
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        changed("tableName");
    }

    public PrimaryKeyMapping getPrimaryKeyMapping() {
        return primaryKeyMapping;
    }

    public void setPrimaryKeyMapping(PrimaryKeyMapping primaryKeyMapping) {
        this.primaryKeyMapping = primaryKeyMapping;
        // Back-reference, so the key mapping can reach its relationship.
        primaryKeyMapping.owner = this;
        changed("primaryKey");
    }

    /** The mapping this relationship links to, or null while it is not resolved. */
    public FieldMapping getTargetMapping() {
        return target;
    }

    public String getTargetName() {
        // A bound target gives its current path, so the label follows renames of the target.
        return target != null ? labelOf(target) : targetName;
    }

    /** Links to the mapping of the given label when there is one, else keeps the label. */
    public void setTargetName(String targetName) {
        this.targetName = targetName;
        // An unknown label leaves target null but keeps the label for a later resolve.
        this.target = findCandidate(targetName);
        changed("target");
    }

    public void setTarget(FieldMapping target) {
        this.target = target;
        this.targetName = target == null ? null : labelOf(target);
        changed("target");
    }

    public boolean isBound() {
        return target != null;
    }

    /** The mappings this relationship may link to. */
    public List<FieldMapping> getCandidates() {
        return getParentCandidates();
    }

    public FieldMapping getParent() {
        return target;
    }

    public void setParent(FieldMapping parent) {
        setTarget(parent);
    }

    /** The containers above the owner that have tables of their own, nearest first. */
    public List<FieldMapping> getParentCandidates() {
        List<FieldMapping> candidates = new ArrayList<>();
        if (owner != null) {
            // Walks the ancestors, nearest first.
            for (MappingContainer c = owner.getParent(); c != null; c = c.getParent()) {
                if (c.hasOwnTable()) {
                    candidates.add(c);
                }
            }
        }
        return candidates;
    }

    /** The chosen target, else the nearest container above the owner with a table of its own. */
    public FieldMapping getResolvedParent() {
        if (target != null) {
            return target;
        }
        // Without a chosen target, this is the owner's parent mapping.
        return owner == null ? null : owner.getParentMapping();
    }

    /** Resolves a target known only by its label. */
    void resolve() {
        if (target == null && targetName != null) {
            target = findCandidate(targetName);
        } else if (target != null && target.getMappingSet() != (owner == null ? null : owner.getMappingSet())) {
            // The target was removed from the mapping
            targetName = labelOf(target);
            target = findCandidate(targetName);
        }
    }

    private FieldMapping findCandidate(String label) {
        for (FieldMapping candidate : getCandidates()) {
            // The first candidate wins. Candidates are nearest first, so the nearest with that
            // path is chosen.
            if (labelOf(candidate).equals(label)) {
                return candidate;
            }
        }
        return null;
    }

    /** The label of a mapping in choices: the path of its field. */
    public static String labelOf(FieldMapping mapping) {
        return mapping.getPath();
    }

    public static String getLabel(FieldMapping mapping) {
        return labelOf(mapping);
    }

    protected void changed(String change) {
        if (owner != null) {
            // A relationship without an owner reports no changes.
            owner.changed(change);
        }
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", RelationshipType.forClass(getClass()).name());
        map.put("tableName", tableName);
        map.put("primaryKey", primaryKeyMapping.toMap());
        // Stores the label, not the mapping, so a map read back gives an unresolved target.
        map.put("target", getTargetName());
        return map;
    }

    @SuppressWarnings("unchecked")
    void readMap(Map<String, Object> map) {
        tableName = (String) map.get("tableName");
        // Fields are written directly, so reading raises no change events.
        primaryKeyMapping = PrimaryKeyMapping.fromMap((Map<String, Object>) map.get("primaryKey"));
        primaryKeyMapping.owner = this;
        // target stays null until resolve runs.
        targetName = (String) map.get("target");
    }

    static CollectionMapping fromMap(Map<String, Object> map) {
        CollectionMapping relationship = RelationshipType.valueOf((String) map.get("type")).createRelationship();
        relationship.readMap(map);
        return relationship;
    }

    CollectionMapping copy() {
        CollectionMapping copy = RelationshipType.forClass(getClass()).createRelationship();
        // A round trip through the map. The copy has no owner and only the target's label, which
        // resolve binds later.
        copy.readMap(toMap());
        return copy;
    }
}
