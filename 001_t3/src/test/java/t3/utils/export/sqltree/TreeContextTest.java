package t3.utils.export.sqltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.utils.connman.model.ServerDescription2;
import t3.veltavio.connection.SqlConnection;

/** The table tree of a SQL connection (schemas, table types, tables) and its name filter. */
class TreeContextTest {

    static final String H2_URL = "jdbc:h2:mem:sqltree;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";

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

    private static List<String> texts(TreeNode node) throws Exception {
        return ((List<TreeNode>) node.getChildren().get(5, TimeUnit.SECONDS)).stream()
                .map(TreeNode::getText).collect(Collectors.toList());
    }

    private static TreeNode child(TreeNode node, String text) throws Exception {
        return ((List<TreeNode>) node.getChildren().get(5, TimeUnit.SECONDS)).stream()
                .filter(n -> text.equals(n.getText())).findFirst().get();
    }

    @Test
    void tablesAreListedBySchemaAndTypeAndFiltered() throws Exception {
        Driver driver = new H2AsPostgres();
        DriverManager.registerDriver(driver);
        try (Connection h2 = DriverManager.getConnection(H2_URL)) {
            h2.createStatement().execute("CREATE TABLE orders (id INT); CREATE TABLE customers (id INT);"
                    + " CREATE VIEW big_orders AS SELECT * FROM orders");
            SqlConnection config = SqlConnection.createNew();
            config.setFormat(SqlFormat.POSTGRE);
            config.setHost(new ServerDescription2("127.0.0.1", 1));
            config.setDatabase("shop");

            try (t3.veltavio.jdbc.SqlConnection sql = config.openConnection()) {
                TreeContext context = new TreeContext(sql);
                TreeNode root = context.getRoot();
                assertTrue(texts(root).contains("public"), texts(root).toString());
                TreeNode schema = child(root, "public");
                assertEquals(Boolean.TRUE, context.getLoadFuture().getNow(null));
                assertEquals(List.of("BASE TABLE", "VIEW"), texts(schema).stream().sorted().collect(Collectors.toList()));
                TreeNode tables = child(schema, "BASE TABLE");
                assertEquals(List.of("customers", "orders"), texts(tables).stream().sorted().collect(Collectors.toList()));
                assertEquals(List.of("big_orders"), texts(child(schema, "VIEW")));

                context.setFilterWords(List.of("", "ord"));
                assertEquals(List.of("orders"), texts(tables));
                assertEquals("orders", ((TreeNode) ((List<?>) tables.getChildren().get()).get(0)).getTable().getName());
            }
        } finally {
            DriverManager.deregisterDriver(driver);
        }
    }
}
