/*
 * Offers field-name completions for an aggregation pipeline up to one stage, given as a (stage
 * index, stage list) pair from a supplier. The stage specifications before that index are parsed
 * as extended JSON, and their top-level keys are collected. An enabled $group stage before the
 * index discards the keys of earlier stages and of the sampled collection fields.
 * collectCompletions offers the keys as "$"-prefixed field references and merges them with the
 * collection sample when no group precedes; fillCompletions offers the bare keys.
 */
package t3.utils.mongo.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.aggregation.Stage;
import t3.utils.EnvironmentElement;
import app.utils.document.RootDocument;
import t3.utils.json.mongo.ExtendedJsonParser;

public class PipelineFieldCompletions extends QueryAnalyzer {
    /**
     * Each supplier is read on every call, so completions reflect the database, collection and
     * pipeline at call time.
     */
    private final Supplier databaseSupplier;
    private final Supplier collectionSupplier;
    private final Supplier pipelineSupplier;
    
    public PipelineFieldCompletions(Supplier pipelineSupplier, Supplier db, Supplier coll) {
        this.pipelineSupplier = pipelineSupplier;
        this.databaseSupplier = db;
        this.collectionSupplier = coll;
    }

    @Override
    protected void fillCompletions(Map completions, QueryType reference, QueryInfo queryInfo, CompletionContext ctx) {
        List docs = collectStageDocuments((Pair) this.pipelineSupplier.get());
        Map fieldKeys = collectFieldKeys(docs);
        // When a $group precedes the stage, entries already in the map describe the original
        // document shape, so they are dropped before the stage keys are merged.
        if (hasGroupStage((Pair) this.pipelineSupplier.get())) {
            completions.clear();
        }

        mergeFieldLists(completions, fieldKeys);
    }

    @Override
    protected void collectCompletions(Map completions, QueryType reference, QueryInfo queryInfo, CompletionContext ctx) {
        // Read once here, so the group check and the stage collection both work on the same
        // pipeline pair.
        Pair prefix = (Pair) this.pipelineSupplier.get();
        if (!hasGroupStage(prefix)) {
            String db = (String) this.databaseSupplier.get();
            String coll = (String) this.collectionSupplier.get();
            // Sampled collection fields become references such as "$price" only while no $group
            // has reshaped the documents.
            mergeFieldLists(completions, prefixKeys(getMetadataSource().getSampleDocuments(db, coll)));
        }

        List docs = collectStageDocuments(prefix);
        Map fieldKeys = collectFieldKeys(docs);
        mergeFieldLists(completions, prefixKeys(fieldKeys));
    }

    // True if an enabled $group stage appears before the stage at the pair's index
    private static boolean hasGroupStage(Pair pipeline) {
        // A null index or an index of 0 means there are no earlier stages; index 2 checks stages 0
        // and 1 only, and disabled $group stages do not count.
        Integer endIndex = (Integer) pipeline.getFirst();
        if (endIndex != null && endIndex.intValue() >= 1) {
            List<Stage> stages = ((List<Stage>) pipeline.getSecond()).subList(0, endIndex.intValue());
            return stages.stream().anyMatch(stage -> "$group".equals(stage.getOperator()) && stage.isEnabled());
        } else {
            return false;
        }
    }

    private static List collectStageDocuments(Pair pipeline) {
        List collected = new ArrayList();
        // Unlike hasGroupStage, this method needs a non-null index, because unboxing it through
        // Number.intValue fails on null.
        int endIndex = ((Number) pipeline.getFirst()).intValue();
        List stages = (List) pipeline.getSecond();
        ExtendedJsonParser parser = new ExtendedJsonParser();

        for (int index = 0; index < endIndex; ++index) {
            Stage stage = (Stage) stages.get(index);
            // $match stages are left out because they filter documents without adding fields;
            // disabled stages are left out as well.
            if (stage.isEnabled() && !"$match".equals(stage.getOperator())) {
                try {
                    RootDocument doc = parser.parseDocument(stage.getSpecification(), false);
                    // a $group stage replaces the document shape, so earlier stages no longer count
                    if ("$group".equals(stage.getOperator())) {
                        collected.clear();
                    }

                    // The $group document itself is added after the clear, so its own output keys
                    // remain.
                    collected.add(doc);
                } catch (Exception e) {
                    // stages that cannot be parsed are skipped
                }
            }
        }

        return collected;
    }

    private static Map collectFieldKeys(List documents) {
        Set<String> keys = new HashSet<>();

        // Only top-level field names are gathered, and the HashSet removes names repeated across
        // stages.
        for (RootDocument doc : (List<RootDocument>) documents) {
            doc.getFields().forEach(field -> keys.add(field.getName()));
        }

        // All keys go under the "" entry, sorted alphabetically and typed "field-key"; a parsed
        // document with keys total and _id yields the elements _id, then total.
        return Collections.singletonMap("",
                keys.stream().sorted().map(key -> new EnvironmentElement(key, "field-key")).collect(Collectors.toList()));
    }

    /**
     * For each key, source elements come first, then the target's existing elements, and distinct
     * keeps the first of any equal pair; the source list is extended in place and then replaced in
     * target by the deduplicated copy.
     */
    private static void mergeFieldLists(Map target, Map source) {
        for (Map.Entry entry : (Set<Map.Entry>) source.entrySet()) {
            String key = (String) entry.getKey();
            List list = (List) entry.getValue();
            if (!target.containsKey(key)) {
                target.put(key, new ArrayList());
            }

            list.addAll((Collection) target.get(key));
            target.put(key, list.stream().distinct().collect(Collectors.toList()));
        }
    }

    private static Map prefixKeys(Map fieldKeys) {
        Map prefixed = new HashMap();

        for (Map.Entry entry : (Set<Map.Entry>) fieldKeys.entrySet()) {
            String key = (String) entry.getKey();
            List elements = (List) entry.getValue();
            // For the "" entry, each element name gets the "$" prefix ("qty" becomes "$qty") while
            // keeping its type, signature and description; other entries keep their elements and
            // get a prefixed key instead.
            if (key.equals("")) {
                List list = new ArrayList();

                for (EnvironmentElement element : (List<EnvironmentElement>) elements) {
                    list.add(new EnvironmentElement("$" + element.getName(), element.getType(),
                            element.getFunctionSignature(), element.getDescriptionDocument()));
                }

                prefixed.put(key, list);
            } else {
                prefixed.put("$" + key, elements);
            }
        }

        return prefixed;
    }
}
