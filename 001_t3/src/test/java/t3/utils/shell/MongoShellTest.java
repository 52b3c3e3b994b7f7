/*
 * Starts a MongoShell session on an in-memory server, with the shell executable resolved to
 * StandInShell.LAUNCHER. It then checks that a script of several lines yields only the value of
 * its last statement, and that a find command comes back as a FindQueryInfo holding its database,
 * collection, filter and sort. startShell runs before execute and runCommand. The finally block
 * calls stop(true), so the shell is stopped even when an assertion or the timeout fails.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import t3.compare2.NoOpConnectionListener;
import t3.tools.MongoTools;
import t3.utils.executable.ExecutableFactory;
import testsupport.InMemoryMongo;
import testsupport.StandInShell;

/** IntelliShell's shell session on the stand-in mongo shell (stubs/mongo-shell, on mongosh). */
class MongoShellTest {

    @Test
    void runsCommandsAndHandsFindQueriesOn() throws Exception {
        StandInShell.assumeRunnable();
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection connection = mongo.connect();
            MongoShell shell = new MongoShell(connection, "shop", () -> {},
                    MongoTools.create(mongo.info, name -> ExecutableFactory.userSpecified(name, StandInShell.LAUNCHER.toString())), null);
            try {
                // a shell whose output never shows the end marker would wait for good
                assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
                    shell.startShell(new NoOpConnectionListener());
                    assertEquals("shop", shell.getCurrentStatus().getDb());
                    // a command over several lines: no prompts in the output, and a statement without a value prints nothing
                    ShellResult count = shell.execute("var ids = db.orders.insertMany([\n{item: \"pen\", qty: 3},\n{item: \"ink\", qty: 10}\n]).insertedIds;\ndb.orders.countDocuments()");
                    assertEquals("2\n", count.getText());

                    ShellResult find = shell.runCommand(new ShellCommand("db.orders.find({qty: {$gt: 1}}).sort({qty: -1})", 0, true, true, false), null, null);
                    FindQueryInfo query = (FindQueryInfo) find.getShellQueryInfo();
                    assertEquals("shop.orders", query.getDatabase() + "." + query.getCollection());
                    // The shell's numeric literals are JavaScript numbers, so the 1 and -1 come
                    // back as doubles and are compared as 1.0 and -1.0.
                    assertEquals(Document.parse("{qty: {$gt: 1.0}}"), query.getQuery());
                    assertEquals(Document.parse("{qty: -1.0}"), query.getSort());
                });
            } finally {
                shell.stop(true);
            }
        }
    }
}
