package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.LazyConnection;
import app.utils.connman.MongoConnectionInfo;
import app.veltavio.SchemaUtils;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.connman.model.ServerDescription2;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.export.importunit.ExportContext;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.export.strategy.RowProcessor;
import t3.utils.source.SqlQuerySource;
import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;
import t3.utils.transfer.job.TransferRunner;
import t3.veltavio.connection.SqlConnection;

/** Import from SQL: a table of a PostgreSQL database (H2 in PostgreSQL mode) imported into a collection. */
class SqlImportTest {

    static final String H2_URL = "jdbc:h2:mem:sqlimport;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";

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

    @Test
    void tableIsImportedIntoCollection() throws Exception {
        Driver driver = new H2AsPostgres();
        DriverManager.registerDriver(driver);
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection h2 = DriverManager.getConnection(H2_URL)) {
            h2.createStatement().execute("CREATE TABLE orders (id INT PRIMARY KEY, total NUMERIC(10,2),"
                    + " created TIMESTAMP, note VARCHAR(200))");
            h2.createStatement().execute("INSERT INTO orders VALUES (1, 12.50, NOW(), 'gift'), (2, 3, NOW(), NULL)");
            InetSocketAddress a = server.bind();
            MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
            mci.setStandaloneServer(new ServerDescription2("127.0.0.1", a.getPort()));
            Connection2 conn = MongoConnector.getInstance().connectSimple(mci);
            SqlConnection source = SqlConnection.createNew();
            source.setFormat(SqlFormat.POSTGRE);
            source.setHost(new ServerDescription2("127.0.0.1", 1));
            source.setDatabase("shop");

            // the columns as the import tab reads them from the table and the user edits them
            ColumnModel model;
            try (t3.veltavio.jdbc.SqlConnection sql = source.openConnection()) {
                model = ColumnModel.fromTable(SchemaUtils.getSingleTableMetadata(sql, null, "public", "orders").getDefinition());
            }
            List<ColumnRow> rows = model.getColumns();
            rows.get(0).setFieldName("_id");
            rows.get(1).setFieldName("order.total");
            ((SqlColumnRow) rows.get(2)).setIncluded(false);
            ExportContext unit = new ExportContext();
            unit.setSourceSchema("public");
            unit.setSourceTable("orders");
            unit.setFieldSpecs(rows.stream().filter(ColumnRow::isIncluded)
                    .map(col -> new ImportFieldAdapter(null, col)).collect(Collectors.toList()));
            unit.getRowToDocumentOptions().setNullSqlFieldStrategy(RowProcessor.SKIP);
            unit.setTargetDatabase("shop");
            unit.setTargetCollection("orders");

            // as ExportContext.runImport joins them
            TransferRunner runner = new TransferRunner(
                    new SqlQuerySource(new LazyConnection(source), unit.getSourceCatalog(), unit.getSourceSchema(),
                            unit.getSourceTable(), unit.getFieldSpecs(), unit.getRowToDocumentOptions()),
                    new CollectionDocumentExporter(ConnectionHandles.toHandle(conn), unit.getTargetDatabase(),
                            unit.getTargetCollection(), unit.getInsertionMode()));
            Throwable[] error = new Throwable[1];
            runner.setCallbacks(new TransferListener() {
                public void onComplete(TransferProgress progress) {}
                public void onCancel(TransferProgress progress) {}
                public void onError(TransferProgress progress, Throwable e) { error[0] = e; }
            });
            runner.run();

            assertNull(error[0]);
            List<Document> docs = conn.getDatabase("shop").getCollection("orders").find()
                    .sort(new Document("_id", 1)).into(new ArrayList<>());
            assertEquals(List.of(
                    new Document("_id", 1).append("order", new Document("total", new Decimal128(new BigDecimal("12.50"))))
                            .append("note", "gift"),
                    new Document("_id", 2).append("order", new Document("total", new Decimal128(new BigDecimal("3.00"))))),
                    docs);
        } finally {
            server.shutdownNow();
            DriverManager.deregisterDriver(driver);
        }
    }
}
