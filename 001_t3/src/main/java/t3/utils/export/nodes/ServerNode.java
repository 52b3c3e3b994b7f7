/*
 * Represents a whole server as an export source: every collection in every database on the
 * connection. listCollections walks the database names and pairs each database with its
 * collections. That list feeds three places: listExportSources, which builds one MigrationTask per
 * collection for a connection found through the application window; buildExportEntries, which keys
 * each task by a connection/database/collection path; and getPreviewDocuments, which reads from
 * those tasks until it has five documents. Serialization adds only the SERVER type, because the
 * connection id is the node's whole state.
 */
package t3.utils.export.nodes;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.utils.PathMatcher;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import t3.utils.source.TaskHandle;
import t3.utils.codec.query.CollectionView;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionException;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.handle.ConnectionHandle;
import app.utils.document.RootDocument;

public class ServerNode extends ConnectionExportSource {

    public ServerNode(UUID connectionId) {
        super(connectionId);
    }

    @Override
    public String getDetail() {
        // A connection id that no longer resolves shows as "Not Connected" rather than failing.
        return (getConnection() == null) ? "Not Connected" : getConnection().describe();
    }

    @Override
    public String getSourceString() {
        return getDetail();
    }

    @Override
    public String getTypeString() {
        return "Server";
    }

    @Override
    public String getDescription() {
        return "All databases from the specified server";
    }

    @Override
    public Path getExportPath(String destination) {
        // Reserved characters in the connection name are replaced according to the destination, so
        // the name can serve as a path segment.
        return Paths.get(PathMatcher.replaceReservedChars(getConnectionName(), destination));
    }

    @Override
    public boolean isSingleCollection() {
        return false;
    }

    public List<DatasetTask> listExportSources() {
        List<DatasetTask> values = new ArrayList<>();
        // The connection is found through the running application window, so this method relies on
        // an active AppWindow.
        MongoConnection conn = AppWindow.current().getController()
                .findConnectionById(getConnectionId());
        for (Pair<String, CollectionInfo> v : listCollections(conn)) {
            // Tasks built here always pass false for the uniqueness flag, unlike
            // buildExportEntries, which takes it from the caller.
            MigrationTask task = new MigrationTask(conn, CollectionView.of(v.getFirst(), v.getSecond().name), false);
            values.add(task);
        }

        return values;
    }

    @Override
    public List<Pair<String, DatasetTask>> buildExportEntries(ConnectionHandle session, boolean ignoreUniqueness, String destination) throws ConnectionException {
        List<Pair<String, DatasetTask>> values = new ArrayList<>();

        // The use of the session taken for listing is released before returning; the tasks take
        // their own use when they run. If listing fails, the exception propagates and the use is
        // not released.
        for (Pair<String, CollectionInfo> v : listCollections(session.getConnection())) {            
            CollectionView view = CollectionView.of(v.getFirst(), v.getSecond().name);
            // Each key is a three-level path of connection name, database and collection, cleaned
            // per segment. For example, "local", "db1" and "users" become the path
            // local/db1/users.
            Path key = Paths.get(
                PathMatcher.replaceReservedChars(getConnection().getName(), destination), 
                PathMatcher.replaceReservedChars(v.getFirst(), destination),
                PathMatcher.replaceReservedChars(v.getSecond().name, destination));
            // Every task shares the same session object.
            MigrationTask task = new MigrationTask(session, view, ignoreUniqueness);
            values.add(new Pair<>(key.toString(), task));
        }

        session.release();
        return values;
    }

    private List<Pair<String, CollectionInfo>> listCollections(MongoConnection conn) {
        List<Pair<String, CollectionInfo>> values = new ArrayList<>();

        // Collections come out grouped by database, in the order that getDatabaseNames and
        // listCollections return them.
        List<String> dbs = conn.getDatabaseNames();
        for (String db : dbs) {
            List<CollectionInfo> collections = MongoConnector.getInstance().listCollections(conn, db);
            for (CollectionInfo v :collections) {
                values.add(new Pair(db, v));
            }
        }

        return values;
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        m.put("type", NodeType.SERVER.name());
        return m;
    }

    public static ServerNode fromMap(UUID connectionId, Map m) {
        return new ServerNode(connectionId);
    }

    @Override
    public List<RootDocument> getPreviewDocuments() {
        List<RootDocument> results = new ArrayList<>();

        try {
            // collect at most 5 documents across all collections
            boolean done = false;
            List<DatasetTask> sources = listExportSources();
            for (DatasetTask task : sources) {
                TaskHandle backing = task.createReader();
                // The limit is checked before each read. For example, with 3 documents in the
                // first collection and 10 in the second, the preview holds 3 and then 2 more, 5 in
                // total.
                while(backing.hasNext() && !done) {
                    RootDocument doc = (RootDocument) backing.next().getFirst();
                    results.add(doc);
                    done = results.size() >= 5;
                }
                task.close();

                if (done) {
                    break;
                }
            }
        } catch(Exception e) {
            // Any failure is logged, and the documents gathered so far are still returned.
            Logger.error(e, "Failed to generate preview: ");
        }

        return results;
    }

}
