/*
 * Builds a tree of export fields in which each node carries a masking method, a transformation
 * config and flags, and each subtree hangs off its node's children list. Every setter and child
 * change calls notifyObservers, which passes the node to each MappingSource registered on it,
 * normally the owning ColumnInput set at construction or by setTree. maskedDescendants is kept in
 * step by addChild, removeChild and the child's own withMaskingMethod, so children should change
 * only through these methods. toMap and fromMap turn a subtree into nested maps and back, and copy
 * is built on that round trip.
 */
package t3.eldanex.fieldtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.actions.observer.MappingSource;
import t3.eldanex.actions.observer.MaskingObservable;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ExportField;

/**
 * A node of the field tree of a {@link ColumnInput}. Sub-fields of a field are represented as children of its node.
 */
public class MaskingNode implements MaskingObservable {

    /**
     * Set by addChild through withParent; the constructors only record it, so a node built with a
     * parent is not in that parent's children until it is added.
     */
    private MaskingNode parent;
    /**
     * Copied from the parent by the child constructor, so all nodes built that way share one tree,
     * which is also registered as their observer.
     */
    private ColumnInput tree;
    private ExportField field;
    private MaskingMethod maskingMethod;
    private TransformationConfig transformation;
    /**
     * Returned live by getChildren; adding or removing entries directly skips the
     * maskedDescendants bookkeeping and the change notifications.
     */
    final List<MaskingNode> children = new ArrayList<>();

    boolean ignoreChildren;

    /**
     * Counts children whose masking method is not NOT_MASKED: raised by addChild and by a child
     * leaving NOT_MASKED, lowered by removeChild and by a child returning to it. A grandchild
     * changing its method alters only its own parent's count.
     */
    protected int maskedDescendants = 0;
    private ColumnType detectedFieldType = null;
    private boolean warnWhenUnmasked = true;
    private final List<MappingSource> observers = new ArrayList<>();
    

    /**
     * Root-node constructor: delegates with a null parent, then sets the tree and registers it;
     * the cast requires the ColumnInput to also be a MappingSource.
     */
    MaskingNode(final ExportField field, final ColumnInput mongoColumns) {
        this(null, field);
        this.tree = mongoColumns;
        addObserver((MappingSource) this.tree);
    }

    /**
     * A child takes its parent's tree and registers it as observer, so the parent must already
     * have a tree, or addObserver rejects the null.
     */
    public MaskingNode(final MaskingNode parent, final ExportField f) {
        this.parent = parent;
        this.field = f;
        this.ignoreChildren = false;
        this.maskingMethod = MaskingMethod.NOT_MASKED;
        this.transformation = new TransformationConfig();
        if (parent != null) {
            this.tree = getParent().tree;
            addObserver((MappingSource) this.tree);
        }
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    /**
     * Only a change across the NOT_MASKED boundary moves the parent's count: NOT_MASKED to any
     * other method adds one, the reverse subtracts one, and a switch between two masking methods
     * leaves it unchanged. Crossing the boundary needs a parent.
     */
    public MaskingNode withMaskingMethod(final MaskingMethod newType) {
        Objects.requireNonNull(newType);
        if (this.maskingMethod == MaskingMethod.NOT_MASKED && newType != MaskingMethod.NOT_MASKED) {
            this.parent.maskedDescendants++;
        } else if (this.maskingMethod != MaskingMethod.NOT_MASKED && newType == MaskingMethod.NOT_MASKED) {
            this.parent.maskedDescendants--;
        }
        this.maskingMethod = newType;
        this.notifyObservers();
        return this;
    }

    public MaskingMethod getMaskingMethod() {
        return maskingMethod;
    }

    public TransformationConfig getTransformation() {
        return transformation;
    }
    
    public MaskingNode withTransformation(final TransformationConfig transformation) {
        this.transformation = transformation;
        this.notifyObservers();
        return this;
    }

    public MaskingNode withParent(final MaskingNode newParent) {
        this.parent = newParent;
        this.notifyObservers();
        return this;
    }

    public MaskingNode getParent() {
        return this.parent;
    }

    public ExportField getField() {
        return this.field;
    }

    public synchronized List<MaskingNode> getChildren() {
        return this.children;
    }

    public int getMaskedDescendants() {
        return this.maskedDescendants;
    }

    public MaskingNode withField(final ExportField newField) {
        this.field = newField;
        this.notifyObservers();
        return this;
    }

    public boolean isIgnoreChildren() {
        return ignoreChildren;
    }
    
    /**
     * This node's own flag is set and its observers notified only after every descendant that has
     * children has been updated.
     */
    public MaskingNode withIgnoreChildren(final boolean newIgnoreChildren) {

        // Propagate the flag to every descendant that has children of its own
        final LinkedList<MaskingNode> nodes = new LinkedList(this.getChildren());

        MaskingNode current;
        while (!nodes.isEmpty()) {
            current = nodes.pop();

            // Leaf descendants are skipped, so their own flag stays as it was.
            if (current != this && current.hasChildren())
                current.withIgnoreChildren(newIgnoreChildren);

            for (final MaskingNode n : current.children)
                nodes.addLast(n);
        }
        this.ignoreChildren = newIgnoreChildren;
        this.notifyObservers();
        return this;
    }

    /**
     * The child is found with equals; the count drops only when it was removed and masked.
     * Observers are notified even when nothing was removed, and the removed child keeps its parent
     * reference.
     */
    public boolean removeChild(final MaskingNode child) {
        Objects.requireNonNull(child);
        boolean removed = this.children.remove(child);
        if (removed && child.maskingMethod != MaskingMethod.NOT_MASKED) {
            this.maskedDescendants--;
        }
        this.notifyObservers();
        return removed;
    }

    /**
     * Counts the new child before appending it, then points the child at this node, which notifies
     * the child's observers, and finally notifies this node's own.
     */
    public synchronized void addChild(final MaskingNode node) {
        Objects.requireNonNull(node, "Node cannot be null");
        if (node.getMaskingMethod() != MaskingMethod.NOT_MASKED) {
            this.maskedDescendants++;
        }
        children.add(node);
        node.withParent(this);
        this.notifyObservers();
    }

    /**
     * Inserts the node at {@code index}, which must lie between 0 and the number of children, both inclusive.
     */
    public synchronized void addChild(final MaskingNode node, final int index) {
        Objects.requireNonNull(node, "Node cannot be null");
        if (index < 0) {
            throw new IllegalArgumentException("Index of the child to be added must be a positive value");
        }

        // Example: with three children, index 0 inserts in front, index 3 appends at the end, and
        // index 4 is rejected.
        if (index > children.size()) {
            throw new IllegalArgumentException(
                    "Index of the child to be added must be smaller or equal than the number of children");
        }

        if (node.getMaskingMethod() != MaskingMethod.NOT_MASKED) {
            this.maskedDescendants++;
        }
        children.add(index, node);
        node.withParent(this);
        this.notifyObservers();
    }

    /**
     * Nodes rebuilt by fromMap start with no tree and no observers; this gives this one node both,
     * leaving its children as they are.
     */
    void setTree(final ColumnInput tree) {
        this.tree = tree;
        this.addObserver((MappingSource) this.tree);
    }

    void setDetectedFieldType(final ColumnType fieldType) {
        this.detectedFieldType = fieldType;
    }
    
    /**
     * Empty until a type is given by setDetectedFieldType or restored by fromMap.
     */
    public Optional<ColumnType> getDetectedFieldType() {
        return Optional.ofNullable(this.detectedFieldType);
    }

    public boolean isWarnWhenUnmasked() {
        return this.warnWhenUnmasked;
    }

    public MaskingNode withWarnWhenUnmasked(final boolean warnWhenUnmasked) {
        this.warnWhenUnmasked = warnWhenUnmasked;
        this.notifyObservers();
        return this;
    }


    /**
     * Compares by identity with the tree's root node, so the tree must already be set.
     */
    public boolean isTreeRoot() {
        return this.tree.rootNode == this;
    }

    /**
     * The copy gets the same settings and a fresh subtree, but no parent, no tree and no
     * observers, and its field is rebuilt from name, type and virtual flag only.
     */
    public MaskingNode copy() {
        return MaskingNode.fromMap(toMap());
    }
    
    /**
     * Keeps only the name, the field type as a string and the virtual flag; other ExportField
     * state is not stored.
     */
    private static Map fieldToMap(final ExportField field) {
        final Map map = new HashMap<>();
        
        map.put("fieldName", field.getName());
        map.put("fieldType", field.getColumnType().getFieldType().toString() );
        map.put("fieldVirtual", field.isVirtual() );

        return map;
    }
    
    /**
     * Any failure, such as a missing key or a value of the wrong type, is logged and yields null,
     * leaving the node without a field. The rebuilt ExportField gets a null first argument and a
     * column type derived from the stored field type.
     */
    private static ExportField fieldFromMap(final Map map) {
        try {
            final String fieldName = (String) map.get("fieldName");
            final FieldType fieldType = FieldType.fromString((String) map.get("fieldType"));
            final boolean fieldVirtual = (boolean) map.get("fieldVirtual");
    
            final ColumnType dataType = ExportField.columnTypeOf(new DocumentField(fieldName, fieldType), false);
            return new ExportField(null, fieldName, dataType, fieldVirtual);
        } catch (Exception ex) {
            Logger.error("MongoField could not be deserialized, returning null", ex);
            return null;
        }
    }

    /**
     * Enums are stored as strings and child subtrees as nested maps in child order; parent, tree,
     * observers and maskedDescendants are left out, the count being rebuilt by addChild on load.
     * detectedFieldType is written only when set.
     */
    final Map toMap() {
        final Map map = new HashMap();
        
        map.put("mongoField", fieldToMap(field));
        map.put("ignoreChildren", ignoreChildren);
        map.put("dataMaskingMethod", maskingMethod.toString());
        map.put("transformationInfo", transformation.toMap());
        
        final List<Map> children = this.children.stream().map(MaskingNode::toMap).collect(Collectors.toList());
        map.put("children", children);
        if (detectedFieldType != null) {
            map.put("detectedFieldType", detectedFieldType.getFieldType().toString());
        }
        map.put("warnWhenUnmasked", warnWhenUnmasked);
        
        return map;
    }

    static MaskingNode fromMap(final Map map) {
        return new MaskingNode(map);
    }

    /**
     * Does not go through the public constructor: a key missing from the map leaves its field at
     * null or false, except warnWhenUnmasked, which starts true, so a map without
     * transformationInfo gives a node with no TransformationConfig.
     */
    private MaskingNode(final Map map) {
        final Object mongoFieldMap = map.get("mongoField");
        final Object ignoreChildren = map.get("ignoreChildren");
        final Object dataMaskingMethodStr = map.get("dataMaskingMethod");
        final Object transformationMap = map.get("transformationInfo");
        final Object childrenList = map.get("children");
        final Object detectedFieldType = map.get("detectedFieldType");
        final Object warnWhenUnmasked = map.get("warnWhenUnmasked");
        
        if (mongoFieldMap != null)
            this.field = fieldFromMap((Map) mongoFieldMap);
        
        if (dataMaskingMethodStr != null)
            this.maskingMethod = MaskingMethod.fromString((String) dataMaskingMethodStr);
        
        if (transformationMap != null) {
            this.transformation = TransformationConfig.fromMap((Map) transformationMap); 
        }
        
        if (ignoreChildren != null)
            this.ignoreChildren = (boolean) ignoreChildren;
        
        // The column type is rebuilt from the stored field type alone, in the same way
        // fieldFromMap derives one.
        if (detectedFieldType != null) 
            this.detectedFieldType = ExportField.columnTypeOf(new DocumentField("", FieldType.fromString((String) detectedFieldType)), false);

        if (warnWhenUnmasked != null)
            this.warnWhenUnmasked = (boolean) warnWhenUnmasked;

        // Children go through addChild, which recounts masked children and sets each child's
        // parent; the rebuilt children have no observers yet, so that parent change notifies
        // nobody.
        if (childrenList != null)
            for (final Map child : (List<Map>) childrenList)
                this.addChild(MaskingNode.fromMap(child));
    }

    @Override
    public void addObserver(final MappingSource o) {
        Objects.requireNonNull(o, "Cannot add observer: observer is null");
        this.observers.add(o);
    }

    @Override
    public void removeObserver(final MappingSource o) {
        Objects.requireNonNull(o, "Cannot remove observer: observer is null");
        this.observers.remove(o);
    }

    /**
     * Calls each observer in the order added, passing this node; an observer registered twice is
     * called twice.
     */
    @Override
    public void notifyObservers() {
        for (final MappingSource o : observers) {
            o.onChanged(this);
        }
    }

}
