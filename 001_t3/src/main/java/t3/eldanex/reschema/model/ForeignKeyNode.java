package t3.eldanex.reschema.model;

import java.util.List;
import java.util.Map;

import t3.eldanex.app.reschema.transform.ForeignKeyTransformation;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.reschema.CollectionRef;

/**
 * Field holding the generated integer key that links the documents built from one source
 * document in two target collections. The flag marks the side of an unwind link that owns the
 * unwound array (true) or the side holding its elements (false).
 */
public class ForeignKeyNode extends FieldNode {

    private final CollectionRef related;
    private final boolean owner;

    public ForeignKeyNode(String name, CollectionRef related) {
        // Without a flag the node is the owner side.
        this(name, related, true);
    }

    public ForeignKeyNode(String name, CollectionRef related, boolean owner) {
        super(name);
        this.related = related;
        this.owner = owner;
    }

    public CollectionRef getRelatedCollection() {
        return related;
    }

    public boolean isOwner() {
        return owner;
    }

    @Override
    void collectTransformations(CollectionRef ref, List<Transformation> list) {
        // The key step precedes the children's steps and uses the full dotted path in the target
        // document.
        list.add(new ForeignKeyTransformation(ref, getPath(), related));
        super.collectTransformations(ref, list);
    }

    @Override
    public FieldNode copy() {
        // A null related collection stays null in the copy.
        return copyChildrenInto(new ForeignKeyNode(getName(), related == null ? null : related.copy(), owner));
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Saved as a nested map, or null when there is no related collection.
        map.put("related", related == null ? null : related.toMap());
        map.put("owner", owner);
        return map;
    }

    static ForeignKeyNode read(Map map) {
        Map rel = (Map) map.get("related");
        Object owner = map.get("owner");
        // A missing or non-Boolean owner flag reads as true, as with the two-argument constructor;
        // a missing related reads as null.
        return new ForeignKeyNode((String) map.get("name"), rel == null ? null : CollectionRef.fromMap(rel),
                !(owner instanceof Boolean) || (Boolean) owner);
    }
}
