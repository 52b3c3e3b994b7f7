/*
 * Lists the server's current operations into a query model in the background. It builds a
 * currentOp filter, then runs the currentOp admin command on servers from 3.2 or reads the
 * $cmd.sys.inprog pseudo-collection on older ones. Each reported operation becomes a named
 * RootDocument added to the model. Problems are not thrown: they go into slot 0 of the errors
 * array as text built by the controller, for the caller to read after execute returns.
 */
package app.utils.docsview;

import com.google.common.collect.Lists;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.ReadPreference;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.DBObject;
import t3.utils.QueryTask;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.RootDocument;

class CurrentOpsTask extends AbstractTask {
    final MongoDocsEditor controller;
    final MongoConnection connection;
    final DBObject filter;
    final boolean includeOwnOps;
    final String database;
    /**
     * One-slot out parameter; execute only ever writes index 0.
     */
    final String[] errors;
    final QueryTask model;
    final DocumentChange node;

    CurrentOpsTask(MongoDocsEditor controller, MongoConnection connection, DBObject filter, boolean includeOwnOps, String database, String[] errors, QueryTask model, DocumentChange node) {
        this.controller = controller;
        this.connection = connection;
        this.filter = filter;
        this.includeOwnOps = includeOwnOps;
        this.database = database;
        this.errors = errors;
        this.model = model;
        this.node = node;
    }

    @Override
    public void execute() {
        MongoClient mongo = connection.getMongoClient();
        Document commandResult = null;
        // With no filter the query asks for all operations through $all: true; a supplied filter
        // is copied as given and gets no $all.
        Document query = filter == null ? new Document("$all", true) : new Document(filter.toMap());
        // $ownOps is added only on 3.2.9 or later, because older servers don't accept that option.
        if (includeOwnOps && connection.isVersionOrLater(ServerVersion.of(3, 2, 9))) {
            query.put("$ownOps", true);
        }
        try {
            if (connection.isVersionOrLater(ServerVersion.ofMajorMinor(3, 2))) {
                Document command = new Document("currentOp", 1);
                // currentOp is put first and the filter keys follow it, because the server takes
                // the first key as the command name and Document keeps insertion order, giving for
                // example {currentOp: 1, $all: true}.
                command.putAll(query);
                commandResult = mongo.getDatabase("admin").runCommand(command);
            } else {
                String currentDatabaseName = null;
                // Without a database, the first name from listDatabaseNames is used; if that call
                // fails, the names are read again with primary-preferred.
                if (database == null) {
                    try {
                        currentDatabaseName = Lists.newArrayList(mongo.listDatabaseNames()).get(0);
                    } catch (MongoException ex) {
                        currentDatabaseName = Lists.newArrayList(listDatabaseNamesPrimaryPreferred(mongo)).get(0);
                    }
                } else {
                    currentDatabaseName = database;
                }
                MongoCollection co = controller.getCollection(connection, currentDatabaseName, "$cmd.sys.inprog");
                FindIterable commandResultIterable = co.find(query);
                commandResult = (Document) commandResultIterable.first();
            }
        } catch (MongoException ex) {
            // When the call throws, commandResult stays null, so after the filter is set the
            // method stops at the null check below.
            errors[0] = controller.currentOpsErrorMessage(ex.getMessage());
        }
        // The filter is set before the early return, so the model is updated even when no
        // operations come back.
        model.setFilter(node);
        if (commandResult == null) {
            return;
        }
        List inprog = commandResult.getList("inprog", Document.class);
        if (inprog == null) {
            inprog = new ArrayList<Document>();
        }
        int i = 0;
        for (Document d: (List<Document>) inprog) {
            RootDocument op = BsonConverter.toRootField(d);
            op.setIdField("opid");
            StringBuilder bulkSummary = new StringBuilder();
            // Numbering is 1-based because i is pre-incremented: the third operation with a desc
            // of "conn7" is named "(3) {", then the opid field's text, then " conn7}".
            bulkSummary.append("(").append(++i).append(") {").append(op.getField("opid"));
            if (op.hasField("desc")) {
                bulkSummary.append(" ").append(op.getField("desc").getValue().toString());
            }
            bulkSummary.append("}");
            op.setName(bulkSummary.toString());
            model.addListener(op);
        }
        // errmsg takes precedence over err, and neither removes the operations already added to
        // the model.
        if (commandResult.containsKey("errmsg")) {
            errors[0] = controller.currentOpsErrorMessage(commandResult.getString("errmsg"));
        } else if (commandResult.containsKey("err")) {
            errors[0] = controller.currentOpsErrorMessage(commandResult.getString("err"));
        }
    }

    /**
     * The database names, read with primary-preferred so a secondary answers when no primary is up.
     */
    private static List<String> listDatabaseNamesPrimaryPreferred(MongoClient mongo) {
        // Sends listDatabases with nameOnly to the admin database, so the reply carries only
        // names.
        Document reply = mongo.getDatabase("admin").withReadPreference(ReadPreference.primaryPreferred())
                .runCommand(new Document("listDatabases", 1).append("nameOnly", true));
        List<String> names = new ArrayList<>();
        // Names keep the reply's order, so get(0) in execute picks the first database listed.
        for (Document database : reply.getList("databases", Document.class)) {
            names.add(database.getString("name"));
        }
        return names;
    }
}
