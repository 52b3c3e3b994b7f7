package t3.eldanex.reschema.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.reschema.CollectionRef;

/**
 * Root of one target collection's tree: its fields describe the documents written to the
 * collection, and getTransformations turns them into the steps that build those documents.
 */
public class CollectionNode extends FieldNode {

    private final CollectionRef collectionRef;

    public CollectionNode(CollectionRef collectionRef) {
        // The node's name is the bare collection name; getDisplayName uses the ref's display name
        // instead.
        super(collectionRef.getCollection());
        this.collectionRef = collectionRef;
    }

    @Override
    public CollectionRef getCollectionRef() {
        return collectionRef;
    }

    @Override
    public String getDisplayName() {
        return collectionRef.getDisplayName();
    }

    /**
     * The steps building one target document, in tree order: each field is set before its
     * children.
     */
    public List<Transformation> getTransformations() {
        List<Transformation> list = new ArrayList<>();
        // The collection node adds no step of its own; the inherited walk visits its children,
        // handing this collection's ref to every field step.
        collectTransformations(collectionRef, list);
        return list;
    }

    @Override
    public CollectionNode copy() {
        // The copy gets the ref returned by collectionRef.copy() and copies of all children.
        return copyChildrenInto(new CollectionNode(collectionRef.copy()));
    }

    /**
     * Reads the fields written by toMap into a new collection node for the given collection.
     */
    public static CollectionNode fromMap(CollectionRef ref, Map map) {
        CollectionNode node = new CollectionNode(ref);
        // Only the array flag and the children are read from the map; the collection comes from
        // ref.
        node.readChildren(map);
        return node;
    }
}
