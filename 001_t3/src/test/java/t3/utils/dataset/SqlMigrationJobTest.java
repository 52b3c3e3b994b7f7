/*
 * Builds a small PostgreSQL schema of customers and orders, runs the SQL-to-MongoDB migration on
 * it and checks the documents written into shop.customers. Both tests call
 * migrateCustomersWithOrders. It sets up an ImportUnit whose root dataset is the customers table
 * and whose orders field is a nested array filled from the orders table. It then runs the job's
 * unit task to completion. The second test uses a NUMERIC(20, 4) key, so the join must match a
 * value that a double cannot hold exactly.
 */
package t3.utils.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import app.utils.connman.LazyConnection;
import app.veltavio.QualifiedName;
import t3.utils.connman.handle.ConnectionHandles;
import testsupport.InMemoryMongo;
import testsupport.Postgres;
import testsupport.Transfers;

/** SQL to MongoDB migration from a PostgreSQL database: customers with their orders embedded. */
class SqlMigrationJobTest {

    @Test
    void customersAreMigratedWithTheirOrders() throws Exception {
        try (Postgres postgres = new Postgres("sqlmigration"); InMemoryMongo mongo = new InMemoryMongo();
                Connection sql = postgres.open()) {
            // One statement string carries several SQL commands. Customer 1 gets orders 10 and 11
            // and customer 2 gets order 12, so the expected arrays have two elements and one
            // element.
            sql.createStatement().execute("CREATE TABLE customers (id INT PRIMARY KEY, name VARCHAR(50));"
                    + " CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT REFERENCES customers (id), item VARCHAR(50));"
                    + " INSERT INTO customers VALUES (1, 'Ann'), (2, 'Bob');"
                    + " INSERT INTO orders VALUES (10, 1, 'pen'), (11, 1, 'ink'), (12, 2, 'pad')");
            MongoConnection conn = mongo.connect();
            migrateCustomersWithOrders(postgres, conn);

            // Sorting by _id makes the comparison independent of insertion order. The expected _id
            // equals the source id and the id field is kept too, so the migration is checked to
            // copy the key into both.
            List<Document> docs = conn.getDatabase("shop").getCollection("customers").find()
                    .sort(new Document("_id", 1)).into(new ArrayList<>());
            assertEquals(List.of(
                    new Document("_id", 1).append("id", 1).append("name", "Ann").append("orders", List.of(
                            new Document("id", 10).append("customer_id", 1).append("item", "pen"),
                            new Document("id", 11).append("customer_id", 1).append("item", "ink"))),
                    new Document("_id", 2).append("id", 2).append("name", "Bob").append("orders", List.of(
                            new Document("id", 12).append("customer_id", 2).append("item", "pad")))),
                    docs);
        }
    }

    /** Orders joined on a NUMERIC key longer than a double holds are still embedded in their customer. */
    @Test
    void ordersAreJoinedOnDecimalKeys() throws Exception {
        try (Postgres postgres = new Postgres("sqldecimaljoin"); InMemoryMongo mongo = new InMemoryMongo();
                Connection sql = postgres.open()) {
            // The key 1234567890123.4567 has seventeen significant digits and is not exactly
            // representable as a double. The same value appears in both tables, so the order must
            // still land under Ann.
            sql.createStatement().execute("CREATE TABLE customers (id NUMERIC(20, 4) PRIMARY KEY, name VARCHAR(50));"
                    + " CREATE TABLE orders (id INT PRIMARY KEY, customer_id NUMERIC(20, 4), item VARCHAR(50));"
                    + " INSERT INTO customers VALUES (1234567890123.4567, 'Ann');"
                    + " INSERT INTO orders VALUES (10, 1234567890123.4567, 'pen')");
            MongoConnection conn = mongo.connect();
            migrateCustomersWithOrders(postgres, conn);

            Document ann = conn.getDatabase("shop").getCollection("customers").find().first();
            // A missing orders field makes getList return null, so the size call would throw.
            // Passing ann.toJson() as the message prints the whole migrated document when the
            // count is wrong.
            assertEquals(1, ann.getList("orders", Document.class).size(), ann.toJson());
        }
    }

    /** Migrates the table customers into shop.customers, its orders embedded as an array, as the migration tab sets it up. */
    private static void migrateCustomersWithOrders(Postgres postgres, MongoConnection conn) throws Exception {
        // The unit is filled while the SQL connection is open, because the builder reads table
        // metadata through it. The target database and collection are set after that connection
        // closes.
        ImportUnit unit = new ImportUnit();
        try (t3.veltavio.jdbc.SqlConnection source = postgres.settings().openConnection()) {
            // TableMetadataCache reads column definitions through source. createDataset turns the
            // public.customers table into the configuration whose root section later receives the
            // orders field.
            DatasetDocumentBuilder builder = new DatasetDocumentBuilder(new TableMetadataCache(source));
            unit.setImportConfiguration(builder.createDataset(new QualifiedName(null, "public", "customers")));
            FullTableDataset orders = new FullTableDataset(null, "public", "orders");
            // ColumnLink pairs the customers column id with the orders column customer_id. That
            // pairing puts orders 10 and 11 under Ann and order 12 under Bob in the expected
            // documents.
            NestedNode array = new NestedNode(new DatasetDefinition(orders, "customers", List.of(new ColumnLink("id", "customer_id"))));
            FieldDescriptor content = new FieldDescriptor();
            // addFields fills content with the orders columns, and setChild makes it the shape of
            // each array element, so every embedded order holds id, customer_id and item.
            builder.addFields(content, orders);
            array.setChild(content);
            unit.getImportConfiguration().getRootSection().putField("orders", array);
        }
        unit.setTargetDatabase("shop");
        unit.setTargetCollection("customers");

        // The task gets a new LazyConnection on the Postgres settings rather than the
        // SqlConnection closed above. The MongoDB side is reached through a handle on the
        // in-memory connection.
        Transfers.runWithoutError(new SqlMigrationJob().createUnitTask(unit, new LazyConnection(postgres.settings()),
                ConnectionHandles.toHandle(conn), -1));
    }
}
