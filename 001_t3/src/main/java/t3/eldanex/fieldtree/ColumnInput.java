package t3.eldanex.fieldtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.eldanex.actions.observer.MappingSource;
import t3.eldanex.actions.observer.MaskingObservable;
import t3.utils.sqlexport.model.ExportField;

/**
 * The masking configuration of one collection: a tree of {@link MaskingNode}s below a root node for
 * the collection, and the filter that decides which nodes the field tree shows. Every change of a
 * node is passed on to the observers of this input.
 */
public class ColumnInput implements MaskingObservable, MappingSource {

    /**
     * collectAll and resetForInPlace allow this to be null, but toMap does not.
     */
    MaskingNode rootNode;
    private FilterOption filterOption = FilterOption.SHOW_ALL_FIELDS;
    private final List<MappingSource> observers = new ArrayList<>();

    /**
     * Builds the tree from the sampled root field: one node per field, all not masked.
     */
    public ColumnInput(ExportField rootField) {
        this.rootNode = new MaskingNode(rootField, this);
        addChildren(rootNode, rootField);
    }

    private ColumnInput() {
    }

    /**
     * Depth first: each child is added to its parent before its own children are built.
     */
    private static void addChildren(MaskingNode node, ExportField field) {
        for (Object child : field.getChildren()) {
            MaskingNode childNode = new MaskingNode(node, (ExportField) child);
            node.addChild(childNode);
            addChildren(childNode, (ExportField) child);
        }
    }

    public MaskingNode getRootNode() {
        return rootNode;
    }

    public FilterOption getFilterOption() {
        return filterOption;
    }

    public void setFilterOption(FilterOption filterOption) {
        // Null is refused before observers are told, so a failed call keeps the old option and
        // sends no event.
        this.filterOption = Objects.requireNonNull(filterOption);
        notifyObservers();
    }

    /**
     * The number of nodes in the whole tree that are masked.
     */
    public int getMaskedFieldCount() {
        int count = 0;
        for (MaskingNode node : collectAll()) {
            if (node.getMaskingMethod() != MaskingMethod.NOT_MASKED)
                count++;
        }
        return count;
    }

    /**
     * The masked nodes, parents before their children, in the order they are applied to a
     * document.
     */
    public List<MaskingNode> collectNodes() {
        List<MaskingNode> result = new ArrayList<>();
        for (MaskingNode node : collectAll()) {
            if (node.getMaskingMethod() != MaskingMethod.NOT_MASKED)
                result.add(node);
        }
        return result;
    }

    /**
     * The masking method used by most masked nodes (the first seen on a tie); NOT_MASKED when
     * no node is masked.
     */
    public MaskingMethod getMostCommonMethod() {
        Map<MaskingMethod, Integer> counts = new HashMap<>();
        MaskingMethod best = MaskingMethod.NOT_MASKED;
        int bestCount = 0;
        for (MaskingNode node : collectNodes()) {
            // merge returns the new count, and only a strictly greater count switches the result.
            // Example: for A, B, B, A the result is B, which reached two first.
            int count = counts.merge(node.getMaskingMethod(), 1, Integer::sum);
            if (count > bestCount) {
                best = node.getMaskingMethod();
                bestCount = count;
            }
        }
        return best;
    }

    private List<MaskingNode> collectAll() {
        List<MaskingNode> result = new ArrayList<>();
        if (rootNode != null)
            collect(rootNode, result);
        return result;
    }

    /**
     * Pre-order walk: each node comes right before its subtree. The root itself is never added, so
     * counts and resets cover only the fields below it.
     */
    private static void collect(MaskingNode node, List<MaskingNode> result) {
        for (MaskingNode child : node.getChildren()) {
            result.add(child);
            collect(child, result);
        }
    }

    /**
     * Sets every node back to not masked, with default options.
     */
    public void reset() {
        for (MaskingNode node : collectAll()) {
            // Method and options are both replaced, so earlier options are not kept.
            node.withMaskingMethod(MaskingMethod.NOT_MASKED)
                    .withTransformation(new TransformationConfig());
        }
        notifyObservers();
    }

    /**
     * Prepares the configuration for in-place masking, where the top-level _id may not be masked:
     * that node is set back to not masked, with default options.
     */
    public void resetForInPlace() {
        if (rootNode == null)
            return;
        // Only direct children of the root are checked, so an _id nested deeper stays as it is.
        for (MaskingNode node : rootNode.getChildren()) {
            if ("_id".equals(node.getField().getName()) && node.getMaskingMethod() != MaskingMethod.NOT_MASKED) {
                node.withMaskingMethod(MaskingMethod.NOT_MASKED)
                        .withTransformation(new TransformationConfig());
            }
        }
        // Observers are told even when no node changed.
        notifyObservers();
    }

    public ColumnInput copy() {
        // Copies the whole tree through the map form; observers are not carried over to the copy.
        return fromMap(toMap());
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("rootNode", rootNode.toMap());
        // Saved as the option's index, which fromMap reads back with fromIndex.
        map.put("filterOption", filterOption.getIndex());
        return map;
    }

    public static ColumnInput fromMap(Map map) {
        ColumnInput input = new ColumnInput();
        input.rootNode = MaskingNode.fromMap((Map) map.get("rootNode"));
        // The root is bound here because collectAll leaves it out; every node is bound to the new
        // input.
        input.rootNode.setTree(input);
        for (MaskingNode node : input.collectAll())
            node.setTree(input);
        Object filter = map.get("filterOption");
        // A map without the option keeps SHOW_ALL_FIELDS; a stored value must be an Integer.
        if (filter != null)
            input.filterOption = FilterOption.fromIndex((Integer) filter);
        return input;
    }

    @Override
    public void onChanged(Object sender) {
        // Any node change is passed on as a change of the whole input.
        notifyObservers();
    }

    @Override
    public void addObserver(MappingSource observer) {
        Objects.requireNonNull(observer, "Cannot add observer: observer is null");
        observers.add(observer);
    }

    @Override
    public void removeObserver(MappingSource observer) {
        Objects.requireNonNull(observer, "Cannot remove observer: observer is null");
        observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        // Loops over a copy so an observer may add or remove observers while being notified.
        for (MappingSource o : new ArrayList<>(observers)) {
            o.onChanged(this);
        }
    }
}
