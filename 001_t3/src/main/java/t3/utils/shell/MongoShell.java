/*
 * Runs an external mongo shell process as a JavaScript console and turns its output into results.
 * startShell picks a server, may open an SSH tunnel and decrypt a client key, launches the
 * process, then loads an rc file and a helper script, connects, authenticates and records the
 * gathered output and status as initialResult. Statements sent through execute or runCommand pass
 * a busy check and then runSynchronized. Under commandLock, runSynchronized writes the statement
 * followed by a unique quoted boundary string, and a pooled reader thread collects output lines
 * until that boundary comes back. Once the helper script is loaded, a command can be preceded by a
 * query-redirect preamble and followed by a __t3_getState call. The JSON reply to that call
 * refreshes the status, environment and redirect data guarded by stateLock. The volatile running
 * flag is set before the first command and cleared by stop or on process exit, and it ends each
 * read loop.
 */
package t3.utils.shell;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.tools.MongoTools;
import t3.tools.ShellProcess;
import t3.utils.AppLicense;
import t3.utils.EnvironmentElement;
import t3.utils.FileNames;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.access.model.ConnectionUser;
import app.utils.connman.AuthMethod;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionLogger;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.model.DBServerDescription;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.ssh.SshTunnelBuilder;
import t3.utils.ssh.SshTunnelException;
import t3.utils.ssh.SshTunnelFactory;
import t3.utils.json.DocumentParseException;
import t3.utils.json.JsEscaper;
import t3.utils.tls.ClientCertificateDecryptor;

public class MongoShell {

    /**
     * Taken from instanceCounter and stored in each ShellStatus that fetchState builds.
     */
    private final int shellId;
    private ShellProcess process;
    private PrintWriter commandWriter;
    private BufferedReader responseReader;
    private ExecutorService readerExecutor;
    private SshTunnelFactory sshTunnel;
    private ShellResult initialResult;
    /**
     * Set by runCommand for the length of one command, so an overlapping caller gets a "Busy"
     * result instead of queueing on commandLock.
     */
    private boolean busy;
    /**
     * Volatile because the reader thread polls it in readResponse while stop, from a caller or the
     * exit listener, clears it; once false a pending read returns what it has collected.
     */
    private volatile boolean running;
    /**
     * Becomes true in initializeShell; before that runSynchronized never fetches state, so
     * currentStatus stays null during the earlier start-up steps.
     */
    private boolean initialized;
    /**
     * True once the helper script has been sent; it gates both the redirect preamble and the state
     * fetch in runSynchronized.
     */
    private boolean extensionsLoaded;
    /**
     * Computed after each command once initialResult exists; null when host and user are
     * unchanged, and written and read under commandLock.
     */
    private String redirectMessage;
    /**
     * Latest status parsed from the shell, replaced under stateLock by fetchState and copied into
     * the ShellResults built afterwards.
     */
    private ShellStatus currentStatus;
    /**
     * Maps each environment key reported by the shell to a list of EnvironmentElement;
     * updateEnvironment replaces the whole map instead of editing it.
     */
    private Map environment;
    private final MongoConnection connectionManager;
    private final String databaseName;
    private final Runnable onExit;
    private final MongoTools processFactory;
    private final Supplier serverSupplier;
    private final ExtendedJsonParser documentParser;
    /**
     * Guards currentStatus and environment so the getters see a whole value while a command is
     * updating them.
     */
    private final Object stateLock = new Object();
    /**
     * Serializes use of the process streams: a command, its boundary and its reply, and the helper
     * commands, all run under it. Java monitors are reentrant, so redirectQueries and fetchState
     * can take it again from inside runSynchronized.
     */
    private final Object commandLock = new Object();
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    private static final long pauseMillis = 10L;
    /**
     * Fixed for the life of the class and shared by every boundary, so readResponse can tell a
     * boundary meant for another command from ordinary output.
     */
    private static final String boundaryPrefix = "QB@" + UUID.randomUUID().toString();
    /**
     * Exact notice lines of the shell that readResponse logs and drops instead of adding them to
     * the result.
     */
    private static final ImmutableSet ignoredLines = ImmutableSet.of("Cannot use 'commands' readMode, degrading to 'legacy' mode", "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater.");

    /**
     * Only stores collaborators and takes the next shell id; the process, the streams and the
     * reader pool are created later by startShell.
     */
    public MongoShell(final MongoConnection connectionManager, final String databaseName, final Runnable onExit, final MongoTools processFactory, final Supplier serverSupplier) {
        this.shellId = MongoShell.instanceCounter.getAndIncrement();
        this.connectionManager = connectionManager;
        this.databaseName = databaseName;
        this.onExit = onExit;
        this.processFactory = processFactory;
        this.serverSupplier = serverSupplier;
        this.initialResult = null;
        this.environment = new HashMap();
        this.documentParser = new ExtendedJsonParser();
    }

    public ShellStatus getCurrentStatus() {
        ShellStatus status;
        synchronized (this.stateLock) {
            status = this.currentStatus;
        }
        return status;
    }

    /**
     * Returns the current map reference; a later fetch swaps in a new map rather than changing
     * this one.
     */
    public Map getEnvironment() {
        Map env;
        synchronized (this.stateLock) {
            env = this.environment;
        }
        return env;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean isRunning() {
        return this.running;
    }

    public ShellResult getInitialResult() {
        return this.initialResult;
    }

    public boolean isRedirectMessageEmpty() {
        return StringUtils.isBlank(this.redirectMessage);
    }

    public ShellResult execute(final String statement) {
        return this.execute(statement, false);
    }

    public ShellResult execute(final String statement, final boolean wait) {
        return this.runCommand(new ShellCommand(statement, wait, false));
    }

    private ShellResult runCommand(final ShellCommand command) {
        return this.runCommand(command, null, null);
    }

    /**
     * Returns a "Busy" result at once while another command is running; otherwise runs the command
     * and clears busy in finally, even if it throws. onByte receives each output line as it
     * arrives and null at the end, and isInterrupted is polled to cancel the read.
     */
    public ShellResult runCommand(final ShellCommand command, final Consumer onByte, final Supplier isInterrupted) {
        if (this.busy) {
            return new ShellResult("Busy", this.currentStatus);
        }
        this.busy = true;
        try {
            final ShellResult result = this.runSynchronized(command, onByte, isInterrupted);
            // initialResult is still null while startShell runs its own commands, and
            // computeRedirectMessage needs its status, so the message is only recomputed after
            // start-up.
            if (this.initialResult != null) {
                this.updateRedirectMessage();
            }
            return result;
        } finally {
            this.busy = false;
        }
    }

    /**
     * Must complete before any command is sent. The steps run in a fixed order: server choice,
     * tunnel, key decryption, launch, wait for output, stream setup, rc file, helper script,
     * connect. A failure up to the launch closes the tunnel, and after decryption also the key
     * file, before the exception is rethrown.
     */
    public void startShell(final ConnectionLogger logger) throws Exception {
        DBServerDescription server = null;
        // A server from the supplier wins, the connection's primary or first server is the
        // fallback, and having neither aborts start-up.
        if (this.serverSupplier != null) {
            server = (DBServerDescription) this.serverSupplier.get();
        }
        if (server == null) {
            server = this.connectionManager.getPrimaryOrFirstServer();
        }
        final String startingShell = "Starting shell";
        logger.info(startingShell);
        Logger.debug("Starting MongoShellImpl to {0}", server);
        if (server == null) {
            throw new Exception("No server found");
        }
        final MongoConnectionInfo connectionInfo = MongoConnectionInfo.copyOf(this.connectionManager.getConnectionInfo());
        // connectShell reuses this tunnel and only reopens it when it is missing or disconnected.
        if (connectionInfo.isSshEnabled()) {
            try {
                this.sshTunnel = SshTunnelBuilder.forConnection(connectionInfo).open(server.getHost(), server.getPort());
            }
            catch (SshTunnelException e) {
                this.closeTunnel();
                throw e;
            }
        }
        // Decryption is needed only for X.509 authentication with a passphrase on the client
        // certificate; this test reads the manager's connection info, while the decryption edits
        // connectionInfo.
        final boolean waitForPassword = this.connectionManager.getConnectionInfo().getAuthenticationMode().equals(AuthMethod.X509) && this.connectionManager.getConnectionInfo().isUseClientCertPassword();
        KeyFileCloser decryptedKeyFile = null;
        if (waitForPassword) {
            try {
                // Points connectionInfo at a temporary decrypted key file and clears its password,
                // so launchShell below starts the shell with that file; the returned closer erases
                // it.
                decryptedKeyFile = this.decryptClientKey(connectionInfo);
            }
            catch (Exception e) {
                this.closeTunnel();
                throw e;
            }
        }
        try {
            this.process = this.processFactory.launchShell(connectionInfo);
        }
        catch (IOException e) {
            if (decryptedKeyFile != null) {
                decryptedKeyFile.close();
            }
            this.closeTunnel();
            // The IOException is dropped; the caller gets a message that names the attempted
            // command and the place where tool paths are set.
            throw new Exception(this.buildStartupErrorMessage());
        }
        if (waitForPassword) {
            // Give the shell time to read the decrypted key file before it is removed
            final int sleepingTimeInMilis = 50;
            // Polls every 50 ms until the shell has written output or 5000 ms have passed, so at
            // most 100 rounds, then erases the key file either way.
            int timeToWaitInMilis = 5000;
            while (this.process.getInputStream().available() == 0 && timeToWaitInMilis > 0) {
                timeToWaitInMilis -= 50;
                Thread.sleep(50L);
            }
            decryptedKeyFile.close();
        }
        logger.logMessage(startingShell, true, false);
        // Must be set before the first command, because readResponse only loops while running is
        // true and would otherwise return empty text at once.
        this.running = true;
        final Charset charset = StandardCharsets.UTF_8;
        final OutputStreamWriter writer = new OutputStreamWriter(this.process.getOutputStream(), charset);
        // Autoflush is on, and writeCommand also flushes after each line it writes.
        this.commandWriter = new PrintWriter(writer, true);
        final InputStreamReader reader = new InputStreamReader(this.process.getInputStream(), charset);
        // 128 KiB (131072 bytes) buffer over the UTF-8 output; readResponse calls ready() on it
        // before each readLine.
        this.responseReader = new BufferedReader(reader, 131072);
        // A cached pool: runSynchronized submits one reader task per command and waits for it, so
        // idle threads are reused from one command to the next.
        this.readerExecutor = Executors.newCachedThreadPool(NamedThread.newFactory("shell_output_reader"));
        // On process exit, stop(false) clears running so a pending read ends; the caller's onExit
        // is registered too.
        this.process.addExitListener(() -> this.stop(false));
        this.process.addExitListener(this.onExit);
        // Gathers the trimmed output of the start-up steps; the status of the last step appended
        // becomes the status of initialResult.
        final ShellOutputBuffer initOutput = new ShellOutputBuffer();
        final String mongoRcPath = connectionInfo.getCustomMongoPath();
        // A custom rc file is loaded only with custom tools on and a non-empty path, and the path
        // is escaped for a JavaScript string before it goes into the load call.
        if (connectionInfo.isCustomToolsEnabled() && !Strings.isNullOrEmpty(mongoRcPath)) {
            final String loadingRcFile = "Loading mongorc.js file: " + mongoRcPath;
            logger.info(loadingRcFile);
            Logger.debug("Loading mongorc.js file: {0}", mongoRcPath);
            final String mongorc = this.buildRcScript(JsEscaper.INSTANCE.escape(mongoRcPath));
            initOutput.append(this.runCommand(new ShellCommand(mongorc, true)));
            logger.logMessage(loadingRcFile, true, false);
        }
        final String loadingExtensions = "Loading Quillbase shell extensions";
        logger.info(loadingExtensions);
        final String shellScript = loadShellUtilsScript();
        if (shellScript != null) {
            // Sent while extensionsLoaded is still false, so the script runs without a preamble or
            // state fetch. A null script leaves extensions off, so no state is ever fetched and
            // the check below throws.
            initOutput.append(this.execute(shellScript));
            this.extensionsLoaded = true;
        }
        logger.logMessage(loadingExtensions, true, false);
        this.connectShell(this.connectionManager, this.databaseName, server, initOutput, logger);
        this.initialResult = initOutput.toResult();
        // A null status means no state fetch succeeded during start-up, for example when the
        // helper script was not loaded or the shell's replies could not be parsed.
        if (this.initialResult.getShellStatus() == null) {
            throw new Exception("Could not get status from the shell process.\nPlease check that the configured executable is a valid MongoDB Shell.");
        }
    }

    /** Closes the SSH tunnel of a start-up that is given up. */
    private void closeTunnel() {
        if (this.sshTunnel != null) {
            this.sshTunnel.close();
            this.sshTunnel = null;
        }
    }

    /**
     * Acts only while running: the check makes repeated calls, such as the exit listener after a
     * manual stop, return at once. force chooses destroyForcibly over destroy, and tunnel close
     * errors are logged while the field is cleared either way.
     */
    public void stop(boolean force) {
        if (!this.running) {
            return;
        }
        this.running = false;
        if (!force) {
            this.process.destroy();
        } else {
            this.process.destroyForcibly();
        }
        if (this.sshTunnel != null) {
            try {
                this.sshTunnel.close();
            } catch (RuntimeException e) {
                Logger.warn(e);
            } finally {
                this.sshTunnel = null;
            }
        }
    }

    /**
     * Holds commandLock across the whole exchange so the preamble, the user's command and the
     * state fetch cannot interleave with another command on the streams. The reader task is
     * submitted before the command is written, and the caller blocks on its Future.
     */
    private ShellResult runSynchronized(final ShellCommand command, final Consumer onByte, final Supplier isInterrupted) {
        Logger.debug("Executing '" + command + "'");
        final long start = System.currentTimeMillis();
        // Discards the output of the helper commands so that only the user's command reaches
        // onByte.
        final Consumer collectOnByte = s -> {};
        synchronized (this.commandLock) {
            final boolean logCurrentState = command.isRedirectQueries();
            if (this.extensionsLoaded) {
                // The preamble shares the caller's isInterrupted, so a cancellation can also end
                // its read.
                this.redirectQueries(logCurrentState, collectOnByte, isInterrupted);
            }
            final String boundary = this.newBoundaryToken();
            final Future f = this.readerExecutor.submit(() -> this.readResponse(boundary, onByte, isInterrupted));
            this.writeCommand(boundary, command.getCommand());
            ShellResult result;
            try {
                // Waits with no timeout; the read ends on the boundary, on cancellation or when
                // running turns false.
                result = (ShellResult) f.get();
            }
            catch (InterruptedException ie) {
                result = new ShellResult("", this.currentStatus);
            }
            catch (ExecutionException e) {
                Logger.error(e.getCause());
                result = new ShellResult("", this.currentStatus);
            }
            final long elapsed = System.currentTimeMillis() - start;
            Logger.info("Execution took " + elapsed + "ms");
            // After the process stopped, or without the helper script, no state is fetched and the
            // raw result is returned.
            if (!this.running || !this.extensionsLoaded) {
                return result;
            }
            // A cancelled command returns "Cancelled" without a state fetch, and its partial
            // output is not returned.
            if (isInterrupted != null && (boolean) isInterrupted.get()) {
                return new ShellResult("Cancelled", this.currentStatus);
            }
            // The flags reach fetchState in its parameter order: fetch-shell-status refreshes the
            // status, fetch-shell-environment refreshes the environment, and redirect-queries
            // requests redirect data.
            final boolean logEnvironment = command.isFetchShellStatus();
            final boolean logRedirect = command.isFetchShellEnvironment();
            if (this.initialized && (logCurrentState || logEnvironment || logRedirect)) {
                final ShellRedirect newRedirect = this.fetchState(logEnvironment, logRedirect, logCurrentState, collectOnByte, isInterrupted);
                final String r = result.getText();
                final Duration duration = result.getDuration();
                // Keeps the command's text and duration but takes the status just fetched and any
                // redirect data.
                result = new ShellResult(r, duration, this.currentStatus, newRedirect);
            }
            return result;
        }
    }

    /**
     * The class-wide prefix, "@" and a fresh UUID, so each exchange waits for a line no other
     * exchange uses.
     */
    private String newBoundaryToken() {
        return MongoShell.boundaryPrefix + "@" + UUID.randomUUID().toString();
    }

    // The quoted boundary is echoed by the shell and marks the end of the command's output
    private String writeCommand(final String boundary, final String command) {
        // The command and the boundary go out as separate lines with a 10 ms pause between them.
        // An interrupt during the pause is restored rather than swallowed, and the boundary is
        // still sent so the reader can finish.
        this.commandWriter.println(command);
        this.commandWriter.flush();
        try {
            Thread.sleep(10L);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        this.commandWriter.println(this.toJsString(boundary));
        this.commandWriter.flush();
        return boundary;
    }

    /**
     * Example: the value a"b becomes "a\"b", a valid JavaScript string literal.
     */
    private String toJsString(final String value) {
        return "\"" + StringEscapeUtils.escapeEcmaScript(value) + "\"";
    }

    /**
     * The escaped path fills all three %s, and the return value of the shell's load() decides
     * which message is printed.
     */
    private String buildRcScript(final String mongorc) {
        return String.format("if(load(\"%s\")) {print(\"Loaded rc file: '%s'\")} else {print(\"Failed to load rc file: '%s'\")}\n", mongorc, mongorc, mongorc);
    }

    /**
     * Asks the shell for a JSON document and copies the requested parts into shared state.
     * Example: flags true, false, true send __t3_getState(true, false, true). The reply is read on
     * the calling thread, so a foreign boundary's IllegalStateException reaches the caller.
     * Returns the parsed redirect, or null on cancellation, on a parse failure or when no redirect
     * was requested.
     */
    private ShellRedirect fetchState(final boolean updateState, final boolean updateEnvironment, final boolean updateRedirect, final Consumer onByte, final Supplier isInterrupted) {
        final long start = System.currentTimeMillis();
        final StringBuilder sb = new StringBuilder();
        sb.append("__t3_getState(");
        sb.append(updateState ? "true" : "false");
        sb.append(", ");
        sb.append(updateEnvironment ? "true" : "false");
        sb.append(", ");
        sb.append(updateRedirect ? "true" : "false");
        sb.append(")\n");
        ShellResult result;
        synchronized (this.commandLock) {
            final String boundary = this.writeCommand(this.newBoundaryToken(), sb.toString());
            result = this.readResponse(boundary, onByte, isInterrupted);
        }
        if (isInterrupted != null && (boolean) isInterrupted.get()) {
            return null;
        }
        final RootDocument doc = this.parseDocument(result.getText());
        if (doc == null) {
            return null;
        }
        ShellRedirect redirect = null;
        if (updateState) {
            final DocumentField statusItem = doc.getField("status");
            synchronized (this.stateLock) {
                // The status field must hold statusOk, host, db, users and prompt; the casts
                // expect one boolean followed by four strings.
                this.currentStatus = new ShellStatus(this.shellId, (boolean) statusItem.getChild("statusOk").getValue(), (String) statusItem.getChild("host").getValue(), (String) statusItem.getChild("db").getValue(), (String) statusItem.getChild("users").getValue(), (String) statusItem.getChild("prompt").getValue());
            }
        }
        if (updateEnvironment) {
            final DocumentField environmentItem = doc.getField("environment");
            // An environment field that is absent or not a collection leaves the previous
            // environment in place.
            if (environmentItem instanceof CollectionItem) {
                this.updateEnvironment(BsonConverter.toDocument((CollectionItem)environmentItem));
            }
        }
        if (updateRedirect) {
            final DocumentField redirectItem = doc.getField("redirect");
            if (redirectItem instanceof CollectionItem) {
                try {
                    // A redirect document that fromDocument rejects is logged and treated as no
                    // redirect.
                    redirect = ShellRedirect.fromDocument(BsonConverter.toDocument((CollectionItem)redirectItem));
                }
                catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
        final long elapsed = System.currentTimeMillis() - start;
        Logger.info("Update of shell state took " + elapsed + "ms");
        return redirect;
    }

    /**
     * Each document key maps to a list of entries shaped [name, type] or [name, type, value], and
     * the value defaults to an empty string. Example: key vars with
     * [["x","number","5"],["y","string"]] yields elements x/number/5 and y/string/"". The new map
     * is built without a lock and then swapped in under stateLock.
     */
    private void updateEnvironment(final Document document) {
        if (document == null) {
            return;
        }
        final Map env = new HashMap();
        for (final Map.Entry e : document.entrySet()) {
            final List objs = (List) e.getValue();
            final List elements = new ArrayList();
            for (final List obj : (List<List>) objs) {
                final String type = (String) obj.get(1);
                final String name = (String) obj.get(0);
                String value = "";
                if (obj.size() > 2) {
                    value = (String) obj.get(2);
                }
                elements.add(new EnvironmentElement(name, type, value));
            }
            env.put(e.getKey(), elements);
        }
        synchronized (this.stateLock) {
            this.environment = env;
        }
    }

    /**
     * Before a command, sets the shell globals that turn on query redirection and carry the
     * current redirect message; with the flag off nothing is sent. The reply is read and
     * discarded.
     */
    private void redirectQueries(final boolean logCurrentState, final Consumer onByte, final Supplier isInterrupted) {
        synchronized (this.commandLock) {
            final StringBuilder cmd = new StringBuilder();
            if (logCurrentState) {
                cmd.append("__t3_redirect_queries = true;\n");
                // trimToEmpty turns a null message into an empty string, and escapeEcmaScript
                // stops quotes or newlines from ending the JavaScript string early.
                final String msg = StringUtils.trimToEmpty(this.redirectMessage);
                cmd.append("__t3_query_redirect_not_available_message = \"").append(StringEscapeUtils.escapeEcmaScript(msg)).append("\";\n");
            }
            if (cmd.length() > 0) {
                final String boundary = this.writeCommand(this.newBoundaryToken(), cmd.toString());
                this.readResponse(boundary, onByte, isInterrupted);
            }
        }
    }

    /**
     * Computed outside the lock and stored under commandLock, the same lock redirectQueries holds
     * when it reads the message.
     */
    private void updateRedirectMessage() {
        final String newMessage = this.computeRedirectMessage();
        synchronized (this.commandLock) {
            this.redirectMessage = newMessage;
        }
    }

    private String computeRedirectMessage() {
        final ShellStatus currentStatus = this.getCurrentStatus();
        final ShellStatus initialStatus = this.initialResult.getShellStatus();
        final String initialHost = initialStatus.getHost();
        final String currentHost = currentStatus.getHost();
        if (!initialHost.equals(currentHost)) {
            return "MongoDB host changed from ('" + initialHost + "') to ('" + currentHost + "').";
        }
        String currentUser = currentStatus.getUser();
        String initialUser = "<none>";
        if (StringUtils.isBlank(currentUser)) {
            currentUser = "<none>";
        }
        final ConnectionUser user = this.connectionManager.getCredential();
        if (user != null) {
            initialUser = user.getName();
        }
        if (!initialUser.equals(currentUser)) {
            return "MongoDB user changed from ('" + initialUser + "') to ('" + currentUser + "').";
        }
        return null;
    }

    /**
     * initialized is set before the empty command runs, so runSynchronized may fetch state for it;
     * the command's output and status are added to the start-up buffer.
     */
    private void initializeShell(final ShellOutputBuffer output, final ConnectionLogger logger) {
        final String initializingShell = "Initializing shell";
        logger.info(initializingShell);
        this.initialized = true;
        output.append(this.runCommand(new ShellCommand("", true, true)));
        logger.logMessage(initializingShell, true, false);
    }

    /**
     * Returns null when the bundled script cannot be read, which leaves the helper extensions
     * unloaded.
     */
    private static String loadShellUtilsScript() {
        String utils = null;
        try {
            utils = Resources.toString(Resources.getResource("mega_shell_utils.js"), Charsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Unable to load mega shell utils.");
        }
        return utils;
    }

    private String buildUseDatabaseCommand(final String databaseName) {
        // Reassigns db to another database on the same connection, with the name escaped for a
        // JavaScript string.
        return String.format("db = db.getSiblingDB(\"%s\")", JsEscaper.INSTANCE.escape(databaseName));
    }

    /**
     * Points the shell's db at the target server and database, then authenticates when the
     * connection has credentials. Unless the tunnel cannot be opened, each path ends with
     * initializeShell. After a failed connect or a failed login it also sends exit.
     */
    private void connectShell(final MongoConnection connectionManager, final String databaseName, final DBServerDescription seed, final ShellOutputBuffer output, final ConnectionLogger logger) {
        final String connectingShell = "Connecting shell to \"" + connectionManager.describe() + "\"";
        logger.info(connectingShell);
        String host = seed.getHost();
        int port = seed.getPort();
        final MongoConnectionInfo info = connectionManager.getConnectionInfo();
        if (info.isSshEnabled()) {
            // The tunnel from startShell is kept while still connected; otherwise it is closed
            // quietly and reopened to the seed server.
            if (this.sshTunnel == null || !this.sshTunnel.isConnected()) {
                try {
                    if (this.sshTunnel != null) {
                        this.sshTunnel.close();
                    }
                } catch (Exception ex) {}
                try {
                    this.sshTunnel = SshTunnelBuilder.forConnection(connectionManager.getConnectionInfo()).open(host, port);
                } catch (SshTunnelException e) {
                    try {
                        this.sshTunnel.close();
                    } catch (Exception ex) {}
                    throw new RuntimeException("SSH tunnel error: " + e.getMessage(), e);
                }
            }
            // Through a tunnel the shell connects to the tunnel's local end instead of the server
            // address.
            host = this.sshTunnel.getLocalHost();
            port = this.sshTunnel.getLocalPort();
        }
        // A null or blank database name falls back to "test".
        String effectiveDatabase = "test";
        if (!Strings.nullToEmpty(databaseName).trim().isEmpty()) {
            effectiveDatabase = databaseName;
        }
        final String connectJs = String.format("db = new Mongo(\"%s:%s\").getDB(\"%s\")", StringEscapeUtils.escapeEcmaScript(host), port, StringEscapeUtils.escapeEcmaScript(effectiveDatabase));
        final ShellResult connectResult = this.runCommand(new ShellCommand(connectJs, true));
        final String connectText = connectResult.getText();
        // The assignment is expected to echo the database name as the last line. Example: for
        // sales, "sales\n" or "notice\nsales\n" counts as connected; any other output counts as a
        // failure and is kept in full.
        final boolean connected = connectText.equals(effectiveDatabase + "\n") || connectText.endsWith("\n" + effectiveDatabase + "\n");
        if (!connected) {
            output.append(connectResult);
        } else {
            output.append(connectText, connectResult.getShellStatus());
        }
        logger.logMessage(connectingShell, connected, false);
        if (!connected) {
            this.initializeShell(output, logger);
            this.execute("exit");
            return;
        }
        if (info.hasAuthentication()) {
            final String authenticatingShell = "Authenticating shell";
            logger.info(authenticatingShell);
            // When the credentials belong to another database, the shell switches there to
            // authenticate and, after success, switches back to the target database.
            final boolean separateUserDb = info.getUserDatabase() != null && !info.getUserDatabase().equals(effectiveDatabase);
            if (separateUserDb) {
                this.useDatabase(info.getUserDatabase(), false);
                final ShellResult authResult = this.execute(AuthCommandBuilder.buildAuthCommand(info));
                final String authOut = Strings.nullToEmpty(authResult.getText()).trim();
                // The auth command must print 1 on success; any other trimmed output counts as a
                // failure.
                final boolean authenticated = authOut.equals("1");
                logger.logMessage(authenticatingShell, authenticated, false);
                if (authenticated) {
                    output.append(new ShellResult("authenticated\n", this.currentStatus));
                    this.useDatabase(effectiveDatabase, false);
                    this.initializeShell(output, logger);
                } else {
                    final String errorMessage = AuthCommandBuilder.buildFailureMessage(info, authOut);
                    output.append(new ShellResult(errorMessage, this.currentStatus));
                    this.initializeShell(output, logger);
                    this.execute("exit");
                }
            } else {
                final ShellResult authResult2 = this.execute(AuthCommandBuilder.buildAuthCommand(info));
                final String authOut2 = Strings.nullToEmpty(authResult2.getText()).trim();
                final boolean authenticated2 = authOut2.equals("1");
                logger.logMessage(authenticatingShell, authenticated2, false);
                final ShellStatus status = authResult2.getShellStatus();
                if (authenticated2) {
                    output.append(new ShellResult("authenticated\n", status));
                    this.initializeShell(output, logger);
                } else {
                    output.append(new ShellResult("authentication failed, please review connection settings.\n", status));
                    this.initializeShell(output, logger);
                    this.execute("exit");
                }
            }
        } else {
            this.initializeShell(output, logger);
        }
    }

    public ShellResult useDatabase(final String databaseName, final boolean wait) {
        return this.execute(this.buildUseDatabaseCommand(databaseName), wait);
    }

    /**
     * Returns null and logs the text when the reply cannot be parsed as a document.
     */
    private RootDocument parseDocument(final String json) {
        RootDocument document = null;
        try {
            document = this.documentParser.parseDocument(json, false);
        }
        catch (DocumentParseException e) {
            Logger.error(e, "Unable to parse '" + json + "'.");
        }
        return document;
    }

    private void pause(final long pauseMillis) {
        try {
            Thread.sleep(pauseMillis);
        }
        catch (InterruptedException e) {
            Logger.debug(e, "Interrupted during inter read pause.");
        }
    }

    // Collects output lines until the boundary line, cancellation or shell exit
    private ShellResult readResponse(final String boundary, final Consumer onByte, final Supplier isInterrupted) {
        final StringBuilder sb = new StringBuilder();
        final long start = System.currentTimeMillis();
        // Checks ready() before each readLine and sleeps 10 ms while nothing is buffered, so a
        // cancellation or a cleared running flag is noticed between polls.
        while (this.running) {
            try {
                String line = null;
                if (this.responseReader.ready()) {
                    line = this.responseReader.readLine();
                }
                // Checked after a possible read, so a line taken in the same round as a
                // cancellation is dropped.
                if (isInterrupted != null && (boolean) isInterrupted.get()) {
                    break;
                }
                if (line == null) {
                    this.pause(10L);
                    continue;
                }
                if (line.equals(boundary)) {
                    break;
                }
                // A boundary other than the expected one means output of another exchange is still
                // in the stream, so the read aborts instead of mixing the replies.
                if (line.startsWith(MongoShell.boundaryPrefix)) {
                    throw new IllegalStateException("Unexpected boundary: '" + line + "', expected '" + boundary + "'");
                }
                if (MongoShell.ignoredLines.contains(line)) {
                    Logger.debug("Ignored line '" + line + "'.");
                }
                else {
                    final String lineWithNewline = line + "\n";
                    sb.append(lineWithNewline);
                    if (onByte != null) {
                        onByte.accept(lineWithNewline);
                    }
                }
            }
            catch (IOException ex) {
                // Read errors do not end the loop; it waits 100 ms and retries for as long as the
                // shell runs.
                this.pause(100L);
                Logger.warn(ex, "Encountered exception reading shell output.");
            }
        }
        // A null tells the consumer that the reply is complete, whether it ended on the boundary,
        // by cancellation or because the shell stopped.
        if (onByte != null) {
            onByte.accept(null);
        }
        final Duration duration = Duration.ofMillis(System.currentTimeMillis() - start);
        // The status is whatever was current when reading ended; runSynchronized replaces it after
        // a state fetch.
        return new ShellResult(sb.toString(), duration, this.currentStatus);
    }

    /**
     * Asks the user first, then writes the certificate and the decrypted key in PEM form to a
     * temporary qb-*.key file. It then rewrites connectionData to use that file with no password.
     * The returned closer passes the channel to FileNames.overwrite, closes it and deletes the
     * file; startShell calls it after the output wait or on a launch failure.
     */
    private KeyFileCloser decryptClientKey(final MongoConnectionInfo connectionData) throws Exception {
        this.confirmKeyDecryption();
        final char[] passwordInChars = connectionData.getSslSettings().revealString().toCharArray();
        final Path fileWithDecryptedKey = Files.createTempFile("qb-", ".key");
        // SYNC makes each write reach the storage device before the call returns.
        final FileChannel fileWithDecryptedKeyChannel = FileChannel.open(fileWithDecryptedKey, StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC);
        String decryptedKey;
        try {
            final Pair pair = ClientCertificateDecryptor.readCertificateAndKey(connectionData.getClientCertPath(), passwordInChars, null);
            decryptedKey = ClientCertificateDecryptor.toPem((List) pair.getFirst(), (List) pair.getSecond());
        } catch (CertificateException e) {
            // Only a CertificateException becomes this message, and its cause is not attached.
            throw new Exception("Unable to decrypt client certificate");
        }
        fileWithDecryptedKeyChannel.write(ByteBuffer.wrap(decryptedKey.getBytes()));
        connectionData.setSslPassword((char[]) null, false);
        connectionData.setClientCertPath(fileWithDecryptedKey.toString());
        return () -> {
            FileNames.overwrite(fileWithDecryptedKeyChannel);
            fileWithDecryptedKeyChannel.close();
            Files.delete(fileWithDecryptedKey);
            return;
        };
    }

    /**
     * The dialog runs on the SWT UI thread through syncExec, which blocks until the user answers,
     * and the one-element array carries the choice out of the lambda. Any value other than 0, the
     * Yes button, throws, including the -1 that remains when no choice is stored.
     */
    private void confirmKeyDecryption() throws Exception {
        int[] result = new int[] {-1};
        Display.getDefault().syncExec(() -> {
            result[0] = MessageDialogs.showOptionDialogWithDefault(Display.getDefault().getActiveShell(), "Client certificate private key is passphrase encrypted", this.getKeyDecryptionPrompt(), MessageDialog.WARNING, "intellishell.decrypt_private_key", new String[] { "Yes", "Cancel" }, 1, 1);
            return;
        });
        if (result[0] != 0) {
            throw new Exception("Client certificate private key is passphrase encrypted.");
        }
    }

    private String getKeyDecryptionPrompt() {
        return "The private key of the client certificate you have chosen is encrypted using a passphrase. To start IntelliShell with an encrypted private key, a temporary file must be created containing the decrypted private key to pass to the Mongo shell. After starting IntelliShell, Quillbase will immediately overwrite and erase the file.\n\nDepending on the type of disk however, this may still leave traces of your decrypted private key on disk, even after overwriting and erasing the file.\n\nDo you want Quillbase to create a temporary decrypted client certificate to start IntelliShell?";
    }

    private String buildStartupErrorMessage() {
        // Shows the attempted command when a process object exists, and points to Preferences or
        // Connection Settings depending on whether default tool paths are used; the menu name
        // differs on Mac.
        return "Warning: " + AppLicense.getName() + " was unable to start the mongo shell executable.\n\nThis is an executable called 'mongo' on Mac and Linux systems or \n'mongo.exe' on Windows systems.\n\nAttempted to execute:\n" + (this.process != null ? Joiner.on(' ').join(this.process.getCommand()) : "") + "\n\nPlease review the settings on the 'MongoDB Tools' page in the " + (this.connectionManager.getConnectionInfo().isUseDefaultToolPaths() ? ("'Preferences...' dialog,\nwhich is accessible from the " + (Platform.isMac() ? ("'" + AppLicense.getName() + "' application") : "'Edit'") + " menu.\n") : "'Connection Settings' dialog,\nwhich is accessible from the 'Connection Manager'");
    }

}
