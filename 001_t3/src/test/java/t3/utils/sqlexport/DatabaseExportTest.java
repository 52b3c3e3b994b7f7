/*
 * Exports shop.users from an in-memory MongoDB server into PostgreSQL through
 * DatabaseExportTarget, and checks the rows written, the progress count and the reverse scripts
 * that completion yields. Both tests build their connection, unit and transfer with the static
 * helpers of MigrationToSqlJobTest. The first test runs the export twice over a users table that
 * already exists, with DropMode.DROP. The second empties the collection first and checks that the
 * created table still gets a DROP TABLE in its reverse.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnection;
import app.utils.connman.LazyConnection;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.mongomappings.DropMode;
import testsupport.Postgres;
import testsupport.InMemoryMongo;

/** MongoDB to SQL migration into a PostgreSQL database. */
class DatabaseExportTest {

    @TempDir
    Path dir;

    @Test
    void collectionIsExportedIntoTables() throws Exception {
        try (Postgres postgres = new Postgres("sqlexport"); InMemoryMongo mongo = new InMemoryMongo();
                Connection sql = postgres.open()) {
            MongoConnection conn = MigrationToSqlJobTest.connectWithUsers(mongo);
            t3.veltavio.connection.SqlConnection target = postgres.settings();

            MigrationToSqlJob job = new MigrationToSqlJob();
            job.setTargetSqlFormat(SqlFormat.POSTGRE);
            job.setExportToServer(true);
            ExportUnit unit = MigrationToSqlJobTest.unit(job);
            unit.getSchemaMapping().setDropMode(DropMode.DROP);
            unit.setTargetDatabase("public");
            // This users table has only an "old" column. The later select reads _id, name and age,
            // so the export with DropMode.DROP has to replace it.
            sql.createStatement().execute("CREATE TABLE \"users\" (\"old\" INT)");

            // run twice, as MigrationToSqlJob.startDatabaseExport joins it: the second run drops the first's table
            ExportTarget db = null;
            // Each run gets a new DatabaseExportTarget and LazyConnection. db ends up holding the
            // second run's target, so the progress and completion checks below apply to that run.
            for (int run = 0; run < 2; run++) {
                db = new DatabaseExportTarget(new LazyConnection(target), unit.getTargetDatabase(),
                        MigrationToSqlJob.createExecutionMapping(unit.getSchemaMapping()), dir.resolve("users.log").toFile());
                MigrationToSqlJobTest.export(conn, db);
            }

            List<String> rows = new ArrayList<>();
            try (ResultSet rs = sql.createStatement().executeQuery("SELECT * FROM \"users\" ORDER BY \"_id\"")) {
                while (rs.next()) {
                    rows.add(rs.getInt("_id") + " " + rs.getString("name") + " " + rs.getObject("age"));
                }
            }
            // O'Neil's age "unknown" does not fit the INT column, so it is stored as null, and the
            // apostrophe in the name survives the SQL quoting.
            assertEquals(List.of("1 Ann 30", "2 O'Neil null"), rows);
            // The count is 2 and not 4 because it belongs to the second run's target alone.
            assertEquals(2L, db.getProgress().getProcessedCount());
            // Completion yields the reverse scripts, and the 5-second timeout makes a completion
            // that never arrives fail the test instead of blocking it.
            List<?> reverse = (List<?>) db.getCompletion().get(5, TimeUnit.SECONDS);
            assertTrue(reverse.stream().map(s -> ((app.veltavio.SqlScript) s).toSqlString())
                    .anyMatch(s -> s.contains("DROP TABLE")), reverse.toString());
        }
    }

    @Test
    void exportOfEmptyCollectionKeepsTheCreatedTablesReverse() throws Exception {
        try (Postgres postgres = new Postgres("sqlexportempty"); InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection conn = MigrationToSqlJobTest.connectWithUsers(mongo);
            // Every document is deleted, so the export writes no rows and the test only sees what
            // happens to the created table.
            conn.getDatabase("shop").getCollection("users").deleteMany(new org.bson.Document());
            MigrationToSqlJob job = new MigrationToSqlJob();
            job.setTargetSqlFormat(SqlFormat.POSTGRE);
            ExportUnit unit = MigrationToSqlJobTest.unit(job);
            ExportTarget db = new DatabaseExportTarget(new LazyConnection(postgres.settings()), "public",
                    MigrationToSqlJob.createExecutionMapping(unit.getSchemaMapping()), dir.resolve("users.log").toFile());
            MigrationToSqlJobTest.export(conn, db);

            // The table was created even though no row was written, so its DROP TABLE is still
            // expected among the reverse scripts.
            List<?> reverse = (List<?>) db.getCompletion().get(5, TimeUnit.SECONDS);
            assertTrue(reverse.stream().map(s -> ((app.veltavio.SqlScript) s).toSqlString())
                    .anyMatch(s -> s.contains("DROP TABLE")), reverse.toString());
        }
    }
}
