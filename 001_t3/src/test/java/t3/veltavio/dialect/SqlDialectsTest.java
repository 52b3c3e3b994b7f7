/*
 * Checks the SQL text that the MySQL and PostgreSQL dialects generate. It covers CREATE TABLE with
 * quoted identifiers, a SELECT with bound and escaped literals, and foreign keys to one table kept
 * as separate constraints. The shared table's names hold a backtick and a double quote, so each
 * dialect's quoting is put to the test.
 */
package t3.veltavio.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableSchema;

class SqlDialectsTest {

    /**
     * id is a non-null BIGINT primary key, and na"me is a nullable text column.
     */
    private static TableSchema table() {
        TableSchema table = new TableSchema("my`table");
        table.addColumn("id", SqlType.INT64).setNullable(false);
        table.addColumn("na\"me", SqlType.TEXT);
        table.setPrimaryKey("id");
        return table;
    }

    @Test
    void mysqlCreateTableQuotesIdentifiers() {
        MysqlDialect dialect = new MysqlDialect(SqlFormat.MYSQL);
        dialect.registerTable(table());
        // MySQL doubles the backtick in my`table, leaves the double quote alone, writes TEXT as
        // LONGTEXT and sets the utf8mb4 charset.
        assertEquals("CREATE TABLE `my``table` (\n    `id` BIGINT NOT NULL,\n    `na\"me` LONGTEXT,"
                + "\n    PRIMARY KEY (`id`)\n) CHARSET=utf8mb4;\n\n",
                dialect.createTableStatement("my`table").toSqlString());
    }

    @Test
    void postgresCreateTableQuotesIdentifiers() {
        PostgreSqlGenerator dialect = new PostgreSqlGenerator(SqlFormat.POSTGRE);
        // The schema s qualifies the table name, and the null catalog adds nothing in front of it.
        dialect.setCatalogAndSchema(null, "s");
        dialect.registerTable(table());
        String sql = dialect.createTableStatement("my`table").toSqlString();
        // PostgreSQL doubles the double quote and leaves the backtick alone.
        assertEquals(true, sql.startsWith("CREATE TABLE \"s\".\"my`table\" (\n    \"id\" BIGINT NOT NULL,\n    \"na\"\"me\" TEXT"), sql);
    }

    @Test
    void mysqlSelectBindsEscapedLiterals() {
        MysqlDialect dialect = new MysqlDialect(SqlFormat.MYSQL);
        String sql = dialect.selectStatement("t", Collections.singletonList("name"), Arrays.asList("id"), 10)
                .bind(Collections.singletonList(new SqlValue(SqlType.TEXT, "O'Brien\n\\")))
                .toSqlString();
        // name is the WHERE column, id the selected column and 10 the LIMIT. In the bound text the
        // quote is doubled, the newline becomes \n and the backslash is doubled.
        assertEquals("SELECT `id` FROM `t` WHERE\n    (`name` = 'O''Brien\\n\\\\') LIMIT 10;\n", sql);
    }

    @Test
    void separateForeignKeysToOneTableStaySeparate() {
        PostgreSqlGenerator dialect = new PostgreSqlGenerator(SqlFormat.POSTGRE);
        TableSchema posts = new TableSchema("posts");
        posts.addColumn("creator", SqlType.INT64, "users", "id", "fk_creator");
        posts.addColumn("editor", SqlType.INT64, "users", "id", "fk_editor");
        dialect.registerTable(posts);
        // Each key keeps its own constraint name, and both go into one ALTER TABLE, separated by a
        // comma.
        assertEquals("ALTER TABLE \"posts\"\nADD CONSTRAINT \"fk_creator\" FOREIGN KEY (\"creator\") REFERENCES \"users\"(\"id\"),"
                + "\nADD CONSTRAINT \"fk_editor\" FOREIGN KEY (\"editor\") REFERENCES \"users\"(\"id\");\n\n",
                dialect.addForeignKeysStatement("posts").toSqlString());
    }
}
