package t3.utils.mongo.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t3.utils.EnvironmentElement;

/**
 * What completion knows of a server: its databases, their collections, and the field paths found
 * in sample documents. Field maps are keyed by the dotted path of the enclosing object ("" for the
 * top level) and hold "field-key" elements.
 */
public abstract class ShellMetadataSource {

    /** Databases as "database-name" elements. */
    public abstract List listDatabases();

    /** Collections of a database as written in the shell ("db" is the current one). */
    public abstract List listCollections(String databaseName);

    /** Collections of the database with this name. */
    public abstract List listCollectionsInDatabase(String databaseName);

    /** Field paths of the collection a shell expression (for example db.users) stands for. */
    public abstract Map getSampleDocumentsOfExpression(String expression);

    /** Field paths of a collection of the database with this name. */
    public abstract Map getSampleDocuments(String database, String collection);

    /** Field paths of a collection of a database written as a shell expression. */
    public abstract Map getSampleDocumentsByDbExpr(String database, String collection);

    /**
     * Indexes the fields of the documents by the path of the object holding them; the fields of
     * documents inside arrays are indexed under the array's path. Each list keeps the first-seen
     * order without repeats.
     */
    protected Map indexFieldPaths(List docs) {
        Map<String, Set<String>> names = new HashMap<>();
        for (Object doc : docs) {
            if (doc instanceof Map) {
                indexFields(names, "", (Map) doc);
            }
        }
        Map<String, List<EnvironmentElement>> result = new HashMap<>();
        names.forEach((path, keys) -> {
            List<EnvironmentElement> elements = new ArrayList<>();
            for (String key : keys) {
                elements.add(new EnvironmentElement(key, "field-key"));
            }
            result.put(path, elements);
        });
        return result;
    }

    private static void indexFields(Map<String, Set<String>> names, String path, Map doc) {
        Set<String> keys = names.computeIfAbsent(path, p -> new LinkedHashSet<>());
        for (Object entryObject : doc.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            String key = String.valueOf(entry.getKey());
            keys.add(key);
            indexValue(names, path.isEmpty() ? key : path + "." + key, entry.getValue());
        }
    }

    private static void indexValue(Map<String, Set<String>> names, String path, Object value) {
        if (value instanceof Map) {
            indexFields(names, path, (Map) value);
        } else if (value instanceof List) {
            for (Object element : (List) value) {
                indexValue(names, path, element);
            }
        }
    }
}
