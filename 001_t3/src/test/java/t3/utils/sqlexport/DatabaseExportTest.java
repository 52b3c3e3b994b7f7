package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.LazyConnection;
import app.utils.connman.MongoConnectionInfo;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.codec.query.CollectionView;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.connman.model.ServerDescription2;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.source.MigrationTask;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ObjectColumnType;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.LinkType;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.schema.SchemaBuilder;
import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;
import t3.utils.transfer.job.TransferRunner;

/** MongoDB to SQL migration into a PostgreSQL database (H2 in PostgreSQL mode stands for the server). */
class DatabaseExportTest {

    static final String H2_URL = "jdbc:h2:mem:sqlexport;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";

    /** Opens the in-memory H2 database for the PostgreSQL URL the connector builds. */
    static class H2AsPostgres extends org.h2.Driver {
        @Override
        public boolean acceptsURL(String url) {
            return url.startsWith("jdbc:postgresql:");
        }

        @Override
        public Connection connect(String url, Properties info) throws SQLException {
            return acceptsURL(url) ? super.connect(H2_URL, new Properties()) : null;
        }
    }

    @TempDir
    Path dir;

    @Test
    void collectionIsExportedIntoTables() throws Exception {
        Driver driver = new H2AsPostgres();
        DriverManager.registerDriver(driver);
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection h2 = DriverManager.getConnection(H2_URL)) {
            InetSocketAddress a = server.bind();
            MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
            mci.setStandaloneServer(new ServerDescription2("127.0.0.1", a.getPort()));
            Connection2 conn = MongoConnector.getInstance().connectSimple(mci);
            conn.getDatabase("shop").getCollection("users").insertMany(Arrays.asList(
                    new Document("_id", 1).append("name", "Ann").append("age", 30),
                    new Document("_id", 2).append("name", "O'Neil").append("age", "unknown")));
            t3.veltavio.connection.SqlConnection target = t3.veltavio.connection.SqlConnection.createNew();
            target.setFormat(SqlFormat.POSTGRE);
            target.setHost(new ServerDescription2("127.0.0.1", 1));
            target.setDatabase("shop");

            MigrationToSqlJob job = new MigrationToSqlJob();
            job.setTargetSqlFormat(SqlFormat.POSTGRE);
            job.setExportToServer(true);
            ExportField root = new ExportField(null, "users", new ObjectColumnType());
            root.addChild(new ExportField(root, "_id", ColumnTypes.INT));
            root.addChild(new ExportField(root, "name", ColumnTypes.STRING));
            root.addChild(new ExportField(root, "age", ColumnTypes.INT));
            RelationMapping mapping = new RelationMapping("users", root.getSource());
            mapping.setLinkType(LinkType.LINK_OBJECTS_ON_PARENT);
            SchemaBuilder builder = new SchemaBuilder();
            builder.setDialect(SqlDialects.forFormat(job.getTargetSqlFormat()));
            mapping.setSchema(builder.createSchema("DB"));
            mapping.setDropMode(DropMode.DROP);
            ExportUnit unit = ExportUnit.create(job, "shop", "users");
            unit.setTargetDatabase("public");
            unit.setSchemaMapping(mapping);
            h2.createStatement().execute("CREATE TABLE \"users\" (\"old\" INT)");

            // run twice, as MigrationToSqlJob.startDatabaseExport joins it: the second run drops the first's table
            ExportTarget db = null;
            for (int run = 0; run < 2; run++) {
                db = new DatabaseExportTarget(new LazyConnection(target), unit.getTargetDatabase(),
                        MigrationToSqlJob.createExecutionMapping(unit.getSchemaMapping()), dir.resolve("users.log").toFile());
                TransferRunner task = new TransferRunner(new MigrationTask(ConnectionHandles.toHandle(conn),
                        CollectionView.of(null, "shop", "users"), true), db);
                Throwable[] error = new Throwable[1];
                task.setCallbacks(new TransferListener() {
                    public void onComplete(TransferProgress progress) {}
                    public void onCancel(TransferProgress progress) {}
                    public void onError(TransferProgress progress, Throwable e) { error[0] = e; }
                });
                task.run();
                assertNull(error[0]);
            }

            List<String> rows = new ArrayList<>();
            try (ResultSet rs = h2.createStatement().executeQuery("SELECT * FROM \"users\" ORDER BY \"_id\"")) {
                while (rs.next()) {
                    rows.add(rs.getInt("_id") + " " + rs.getString("name") + " " + rs.getObject("age"));
                }
            }
            assertEquals(List.of("1 Ann 30", "2 O'Neil null"), rows);
            assertEquals(2L, db.getProgress().getProcessedCount());
            List<?> reverse = (List<?>) db.getCompletion().get(5, TimeUnit.SECONDS);
            assertTrue(reverse.stream().map(s -> ((app.veltavio.SqlScript) s).toSqlString())
                    .anyMatch(s -> s.contains("DROP TABLE")), reverse.toString());
        } finally {
            server.shutdownNow();
            DriverManager.deregisterDriver(driver);
        }
    }
}
