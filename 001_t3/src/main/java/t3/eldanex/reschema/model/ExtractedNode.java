package t3.eldanex.reschema.model;

import java.util.List;
import java.util.Map;

import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.app.reschema.transform.UnwindTransformation;
import t3.eldanex.reschema.CollectionRef;

/**
 * Target collection fed by the elements of an array (or by an object) of the source document:
 * every element becomes one document, and its extracted fields read from the element.
 */
public class ExtractedNode extends CollectionNode {

    /**
     * May be null until set; it is passed to the unwind step as it is.
     */
    private String unwindPath;
    private boolean sourceArray;

    public ExtractedNode(CollectionRef collectionRef) {
        super(collectionRef);
    }

    public String getUnwindPath() {
        return unwindPath;
    }

    public void setUnwindPath(String unwindPath) {
        this.unwindPath = unwindPath;
    }

    public boolean isSourceArray() {
        return sourceArray;
    }

    public void setSourceArray(boolean sourceArray) {
        this.sourceArray = sourceArray;
    }

    /**
     * The unwind comes first so the field steps run once per element; the last step drops the
     * element holder from the finished documents.
     */
    @Override
    public List<Transformation> getTransformations() {
        // super builds a new list on every call, so inserting into it leaves the tree unchanged.
        List<Transformation> list = super.getTransformations();
        list.add(0, new UnwindTransformation(getCollectionRef(), unwindPath, sourceArray));
        list.add(UnwindTransformation.cleanup(getCollectionRef()));
        return list;
    }

    @Override
    public ExtractedNode copy() {
        // Overridden so the unwind path and flag survive; CollectionNode.copy would return a plain
        // CollectionNode.
        ExtractedNode copy = new ExtractedNode(getCollectionRef().copy());
        copy.unwindPath = unwindPath;
        copy.sourceArray = sourceArray;
        return copyChildrenInto(copy);
    }

    /**
     * toMap writes no unwind path or flag for this class, so the caller passes them in.
     */
    public static ExtractedNode fromMap(CollectionRef ref, Map map, String unwindPath, Boolean sourceArray) {
        ExtractedNode node = new ExtractedNode(ref);
        node.unwindPath = unwindPath;
        // A missing flag reads as false instead of failing on unboxing.
        node.sourceArray = sourceArray != null && sourceArray;
        node.readChildren(map);
        return node;
    }
}
