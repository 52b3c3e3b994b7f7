/*
 * Tests SshTunnelBuilder's host-key check against a real sshd started as a child process, with the
 * TempHome extension registered. The test generates two host keys and a client key with
 * ssh-keygen, authorizes the client key, picks a free loopback port, and sets a default
 * connection's SSH settings for private-key login as the current user. It connects twice to a
 * server presenting host1, then restarts sshd on the same port with host2 and expects
 * prepareTunnel to throw SshTunnelException. A missing or failing tool skips the test through
 * assumptions, and the AfterEach stops whichever server is left running.
 */
package t3.utils.ssh;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnectionInfo;
import testsupport.TempHome;

/** SSH sessions to a server run here by OpenSSH's sshd; skipped where no sshd can be run. */
class SshTunnelBuilderTest {

    /**
     * The test is skipped when this file is not executable.
     */
    private static final Path SSHD = Path.of("/usr/sbin/sshd");

    @RegisterExtension
    final TempHome home = new TempHome();

    @TempDir
    Path dir;

    /**
     * The running sshd, or null; it is kept so both the mid-test restart and the AfterEach can
     * stop it.
     */
    private Process server;

    @AfterEach
    void stopServer() throws InterruptedException {
        if (server != null) {
            // waitFor makes sure the process has exited before a new sshd tries the same port.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    void aServerWhoseHostKeyChangedIsRefused() throws Exception {
        assumeTrue(Files.isExecutable(SSHD), "needs OpenSSH's sshd");
        for (String key : new String[] { "host1", "host2", "client" }) {
            // An empty passphrase lets the key load without a prompt; each run writes both the key
            // and its .pub file.
            run("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", dir.resolve(key).toString());
        }
        // The client's public key becomes the only authorized key, and the server config points at
        // this file.
        Files.copy(dir.resolve("client.pub"), dir.resolve("authorized_keys"));
        int port;
        // Binding port 0 makes the OS pick a free port; the socket closes before sshd binds that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MongoConnectionInfo connection = MongoConnectionInfo.createDefault();
        SshSettings ssh = connection.getAdvancedSettings();
        ssh.setEnabled(true);
        ssh.setValue("127.0.0.1");
        ssh.setIntValue(port);
        ssh.setStringValue(System.getProperty("user.name"));
        ssh.setMode(LocalizedEnum.PRIVATE_KEY);
        // This is the private key file, not its .pub counterpart.
        ssh.setUri(dir.resolve("client").toString());

        // a server met for the first time is connected to, and again the next time
        startServer(port, "host1");
        // A first contact is accepted, and the second prepare after release must succeed too,
        // since the key it now meets is unchanged.
        SshTunnelBuilder.prepareTunnel(connection);
        SshTunnelBuilder.releaseTunnel(connection);
        SshTunnelBuilder.prepareTunnel(connection);
        SshTunnelBuilder.releaseTunnel(connection);

        // another server answering at its address with another host key is not
        stopServer();
        // Same address and port, different host key.
        startServer(port, "host2");
        assertThrows(SshTunnelException.class, () -> SshTunnelBuilder.prepareTunnel(connection));
        // The tunnel is released even after the refused prepare.
        SshTunnelBuilder.releaseTunnel(connection);
    }

    private void startServer(int port, String hostKey) throws Exception {
        Path config = dir.resolve("sshd_config");
        // sshd listens only on loopback, with the pid file and log inside the temporary directory.
        // StrictModes is off so sshd's ownership and permission checks on the temporary directory
        // do not block key login, and password, keyboard-interactive and PAM are disabled.
        Files.writeString(config, "Port " + port + "\nListenAddress 127.0.0.1\nHostKey " + dir.resolve(hostKey)
                + "\nPidFile " + dir.resolve("sshd.pid") + "\nAuthorizedKeysFile " + dir.resolve("authorized_keys")
                + "\nStrictModes no\nPasswordAuthentication no\nKbdInteractiveAuthentication no\nUsePAM no\n");
        // -D keeps sshd in the foreground so this Process tracks it, and -e sends its log to
        // stderr, which is merged into sshd.log.
        server = new ProcessBuilder(SSHD.toString(), "-D", "-e", "-f", config.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        // The port is polled up to 100 times at 50 ms intervals, about 5 seconds; if sshd has
        // exited, the test is skipped with its log text.
        for (int i = 0; i < 100; i++) {
            assumeTrue(server.isAlive(), () -> "sshd does not run here: " + read(dir.resolve("sshd.log")));
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit skips the test instead of failing it.
        assumeTrue(process.waitFor() == 0, () -> String.join(" ", command) + " failed");
    }

    /**
     * The exception text is returned instead of thrown, so the skip message can still be built.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            return e.toString();
        }
    }
}
