package t3.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.executable.ExecutableFactory;
import testsupport.TempHome;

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
        mci.setStandaloneServer(new DBServerDescription("db.example", 27018));

        ShellProcess shell = MongoTools.create(mci, name -> ExecutableFactory.userSpecified(name, mongo.toString())).launchShell(mci);
        assertEquals("--host db.example:27018", new String(shell.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        // a listener added well after the shell ended (MongoShell may wait for output first) still hears of it
        Thread.sleep(500);
        CompletableFuture<Boolean> ended = new CompletableFuture<>();
        shell.addExitListener(() -> ended.complete(true));
        assertEquals(true, ended.get(10, TimeUnit.SECONDS));
    }

    @Test
    void withNoExecutableSetRunsTheBundledOne() throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        try (TempHome home = new TempHome(); URLClassLoader resources = new URLClassLoader(new URL[] {dir.toUri().toURL()}, loader)) {
            // a bundled mongo shell among the application's resources
            Path bundled = Files.createDirectories(dir.resolve("t3/bundled/" + (Platform.isWindows() ? "win" : Platform.isMac() ? "mac" : "linux"))
                    .resolve(AppProperties.getInstance().getBundledToolsVersion().getUserString()));
            Files.writeString(bundled.resolve(Platform.isWindows() ? "mongo.exe" : "mongo"), "#!/bin/sh\n");
            thread.setContextClassLoader(resources);

            MongoTools tools = MongoTools.create(MongoConnectionInfo.createDefault(), name -> null);
            assertEquals(ExecutableFactory.bundled("mongo").getExecutablePath(), tools.getExecutablePath());
        } finally {
            thread.setContextClassLoader(loader);
        }
    }
}
