package t3.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.executable.ExecutableFactory;

/** Opening a mongo shell on a connection: the shell is started with the connection's arguments. */
class MongoToolsTest {

    @TempDir
    Path dir;

    @Test
    void launchesShellWithConnectionArgumentsAndReportsItsEnd() throws Exception {
        // a stand-in mongo shell that prints its arguments and ends at once
        Path mongo = Files.writeString(dir.resolve("mongo"), "#!/bin/sh\necho \"$@\"\n");
        mongo.toFile().setExecutable(true);
        MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
        // A standalone server becomes one "--host host:port" argument: db.example and 27018 give
        // "db.example:27018".
        mci.setStandaloneServer(new DBServerDescription("db.example", 27018));

        ShellProcess shell = MongoTools.create(mci, name -> ExecutableFactory.userSpecified(name, mongo.toString())).launchShell(mci);
        // trim drops the newline that echo adds.
        assertEquals("--host db.example:27018", new String(shell.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        // a listener added well after the shell ended (MongoShell may wait for output first) still hears of it
        Thread.sleep(500);
        CompletableFuture<Boolean> ended = new CompletableFuture<>();
        shell.addExitListener(() -> ended.complete(true));
        assertEquals(true, ended.get(10, TimeUnit.SECONDS));
    }
}
