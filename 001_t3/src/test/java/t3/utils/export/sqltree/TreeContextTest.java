/*
 * Creates two tables and a view in a throwaway PostgreSQL database and walks the tree that
 * TreeContext builds from the JDBC connection: schemas under the root, table types under a schema,
 * and tables under a type. Each child list comes from a future, and setFilterWords narrows the
 * table lists.
 */
package t3.utils.export.sqltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import t3.veltavio.connection.SqlConnection;
import testsupport.Postgres;

/** The table tree of a SQL connection (schemas, table types, tables) and its name filter. */
class TreeContextTest {

    /**
     * Waits up to five seconds for a node's children and returns their labels; a timeout throws,
     * which fails the test.
     */
    private static List<String> texts(TreeNode node) throws Exception {
        return ((List<TreeNode>) node.getChildren().get(5, TimeUnit.SECONDS)).stream()
                .map(TreeNode::getText).collect(Collectors.toList());
    }

    /**
     * Returns the child with the given label; findFirst().get() throws when there is none, so a
     * wrong label fails at once.
     */
    private static TreeNode child(TreeNode node, String text) throws Exception {
        return ((List<TreeNode>) node.getChildren().get(5, TimeUnit.SECONDS)).stream()
                .filter(n -> text.equals(n.getText())).findFirst().get();
    }

    @Test
    void tablesAreListedBySchemaAndTypeAndFiltered() throws Exception {
        try (Postgres postgres = new Postgres("sqltree"); Connection jdbc = postgres.open()) {
            jdbc.createStatement().execute("CREATE TABLE orders (id INT); CREATE TABLE customers (id INT);"
                    + " CREATE VIEW big_orders AS SELECT * FROM orders");
            SqlConnection config = postgres.settings();

            try (t3.veltavio.jdbc.SqlConnection sql = config.openConnection()) {
                TreeContext context = new TreeContext(sql);
                TreeNode root = context.getRoot();
                assertTrue(texts(root).contains("public"), texts(root).toString());
                TreeNode schema = child(root, "public");
                // Once the schema list has been read, the load future should already hold TRUE;
                // getNow(null) would return null if it had not completed.
                assertEquals(Boolean.TRUE, context.getLoadFuture().getNow(null));
                // Sorted before comparing, so the assertion does not depend on the order in which
                // the tree lists its children.
                assertEquals(List.of("TABLE", "VIEW"), texts(schema).stream().sorted().collect(Collectors.toList()));
                TreeNode tables = child(schema, "TABLE");
                assertEquals(List.of("customers", "orders"), texts(tables).stream().sorted().collect(Collectors.toList()));
                assertEquals(List.of("big_orders"), texts(child(schema, "VIEW")));

                // The empty word does not widen the result: together with "ord", the TABLE node
                // keeps only "orders", and "customers" is filtered out.
                context.setFilterWords(List.of("", "ord"));
                assertEquals(List.of("orders"), texts(tables));
                assertEquals("orders", ((TreeNode) ((List<?>) tables.getChildren().get()).get(0)).getTable().getName());
            }
        }
    }
}
