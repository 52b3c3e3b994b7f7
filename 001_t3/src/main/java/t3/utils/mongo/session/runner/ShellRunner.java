/*
 * Every listing and sampling method builds a shell expression and passes it to evaluate, which
 * prints it as JSON and parses the output. Listing results become EnvironmentElements through
 * toElements, and sampled documents go to the inherited indexFieldPaths. Database and collection
 * names taken as names are quoted with jsString; a null database means the session's current "db".
 * Calls to evaluate are serialized on this instance.
 */
package t3.utils.mongo.session.runner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.EnvironmentElement;
import t3.utils.mongo.schema.ShellMetadataSource;
import t3.utils.shell.MongoShell;
import t3.utils.shell.ShellResult;

/**
 * Reads server metadata by running expressions in a shell session and reading their JSON output.
 * A busy or failed shell gives empty answers.
 */
public class ShellRunner extends ShellMetadataSource {

    /**
     * Number of documents read per sample; sample sorts by _id descending, so these are the ten
     * with the highest _id.
     */
    private static final int SAMPLE_SIZE = 10;

    private final MongoShell shell;

    public ShellRunner(MongoShell shell) {
        this.shell = shell;
    }

    public MongoShell getShell() {
        return shell;
    }

    /** Collections of the database with this name as "collection-name" elements. */
    public List<EnvironmentElement> getCollections(String databaseName) {
        return listCollectionsInDatabase(databaseName);
    }

    @Override
    public List listDatabases() {
        return toElements(evaluate("db.getMongo().getDBNames()"), "database-name");
    }

    @Override
    public List listCollections(String databaseName) {
        // Both null and the literal "db" mean the session's current database, which is asked
        // directly without getSiblingDB.
        if (databaseName == null || "db".equals(databaseName)) {
            return toElements(evaluate("db.getCollectionNames()"), "collection-name");
        }
        return listCollectionsInDatabase(databaseName);
    }

    @Override
    public List listCollectionsInDatabase(String databaseName) {
        return toElements(evaluate(databaseExpression(databaseName) + ".getCollectionNames()"), "collection-name");
    }

    @Override
    public Map getSampleDocumentsOfExpression(String expression) {
        // A blank expression gives null, while sample gives an empty map when the shell cannot
        // answer.
        if (expression == null || expression.trim().isEmpty()) {
            return null;
        }
        return sample(expression);
    }

    @Override
    public Map getSampleDocuments(String database, String collection) {
        // For database "shop" and collection "users" this samples
        // db.getSiblingDB("shop").getCollection("users").
        return sample(databaseExpression(database) + ".getCollection(" + jsString(collection) + ")");
    }

    @Override
    public Map getSampleDocumentsByDbExpr(String database, String collection) {
        // The database text is used as an expression without quoting, so a value such as
        // db.getSiblingDB('x') works; blank falls back to "db".
        String db = database == null || database.trim().isEmpty() ? "db" : database;
        return sample(db + ".getCollection(" + jsString(collection) + ")");
    }

    private Map sample(String collectionExpression) {
        // For db.users this runs db.users.find().sort({_id: -1}).limit(10).toArray(), which is
        // printed as a JSON array.
        Object docs = evaluate(collectionExpression + ".find().sort({_id: -1}).limit(" + SAMPLE_SIZE + ").toArray()");
        // Null from evaluate (busy shell, unreadable output) and any non-list value all end as an
        // empty map.
        if (!(docs instanceof List)) {
            return Collections.emptyMap();
        }
        return indexFieldPaths((List) docs);
    }

    private static String databaseExpression(String databaseName) {
        if (databaseName == null) {
            return "db";
        }
        return "db.getSiblingDB(" + jsString(databaseName) + ")";
    }

    protected static String jsString(String value) {
        // Quotes, backslashes and other special characters are escaped, so a name like a"b stays
        // one literal: "a\"b".
        return "\"" + StringEscapeUtils.escapeEcmaScript(value) + "\"";
    }

    /**
     * Prints the expression as JSON in the shell and parses the output; null when the shell is not
     * running, busy, or the output is no JSON. Reads from several threads wait for each other, so
     * one does not find the shell busy with another.
     */
    protected synchronized Object evaluate(String expression) {
        // Checked inside the synchronized method, so a shell busy with a user's command is never
        // given a second one.
        if (shell == null || !shell.isRunning() || shell.isBusy()) {
            return null;
        }
        ShellResult result = shell.execute("print(JSON.stringify(" + expression + "))", false);
        if (result == null || result.getText() == null) {
            return null;
        }
        String text = result.getText().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            // Document.parse only accepts a document, so wrapping the output as {"v": ...} lets it
            // read any JSON value; ["admin","test"] becomes {"v": ["admin","test"]} and get("v")
            // returns the List.
            return Document.parse("{\"v\": " + text + "}").get("v");
        } catch (RuntimeException e) {
            // Unparsable output is logged at info level and the caller sees null.
            Logger.info("Unexpected shell output for " + expression + ": " + text);
            return null;
        }
    }

    /**
     * A non-list value, including null, yields an empty list; each item becomes a name through
     * String.valueOf.
     */
    private static List<EnvironmentElement> toElements(Object value, String type) {
        List<EnvironmentElement> elements = new ArrayList<>();
        if (value instanceof List) {
            for (Object name : (List) value) {
                elements.add(new EnvironmentElement(String.valueOf(name), type));
            }
        }
        return elements;
    }
}
