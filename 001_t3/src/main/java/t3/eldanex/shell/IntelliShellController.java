package t3.eldanex.shell;

import t3.utils.shell2.ShellStatement;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import t3.tools.MongoTools;
import t3.utils.NamedThread;
import t3.utils.EnvironmentElement;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.appprops.AppProperties;
import t3.utils.codec.query.CollectionView;
import t3.utils.shell2.ShellCommandParser;
import t3.utils.shell.result.AggregateQueryOutput;
import t3.utils.shell.result.FindQueryOutput;
import t3.utils.shell.result.ExecutionResultFactory;
import t3.utils.shell.result.RawOutput;
import t3.utils.bson2.script.parser.ModuleNode;
import app.utils.connman.MongoConnection;
import app.utils.connman.CancelCallback;
import app.utils.connman.ConnectionContext;
import t3.utils.executable.ExecutableException;
import t3.utils.executable.ExecutableSource;
import t3.utils.json.DocumentParseException;
import t3.utils.mongo.schema.CachingShellMetadataSource;
import t3.utils.mongo.schema.QueryAnalyzer;
import t3.utils.shell.MongoShell;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellResult;
import t3.utils.shell.ShellStatus;
import t3.utils.mongo.session.DatabaseInfo;
import t3.utils.widgets.SwtHelper;

/**
 * This class provides a level of abstraction between the view {@link IntelliShellComposite} and
 * a MongoDB shell executable.
 */
public class IntelliShellController {

  /**
   * Always true, so the t3edit and t3run commands and helper entries below are never used.
   */
  private static final boolean ENABLED = true;

  private final IntelliShellComposite view;
  private String name;
  private final Supplier serverSupplier;
  private boolean active;

  private MongoShell intelliShell;
  private boolean restarting;

  private ExecutorService executor;
  private Future task;
  private CachingShellMetadataSource runner;
  private QueryAnalyzer completions;
  private QueryAnalyzer secondaryCompletions;

  public IntelliShellController(IntelliShellComposite view, String name,
      Supplier serverSupplier) {
    this.view = view;
    this.name = name;
    this.serverSupplier = serverSupplier;
    active = true;
    // The shell and completion analyzer are released when the view is disposed; the secondary
    // analyzer is not disposed here.
    view.addDisposeListener(event -> {
      disposeShell();
      if (completions != null) {
        completions.dispose();
      }
    });
  }

  public boolean allowsScripts() {
    return ENABLED;
  }

  public IntelliShellComposite getView() {
    return view;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
    view.reloadAll();
  }

  /**
   * Opens an editor for the given path and selects it.
   */
  public void loadScript(String path, boolean reload) {
    ScriptEditor editor = view.newEditor(path, reload);
    view.selectEditor(editor.getName());
  }


  public boolean openScriptFile() {
    ShellEditorPanel panel = view.getActiveEditorTab();
    if (panel != null) {
      return panel.openScriptFile();
    }

    return false;
  }

  public String getOpenScriptLabel() {
    ShellEditorPanel panel = view.getActiveEditorTab();
    if (panel != null) {
      return panel.getOpenScriptLabel();
    }

    return null;
  }

  public boolean save() {
    ShellEditorPanel panel = view.getActiveEditorTab();
    if (panel != null) {
      return panel.save();
    }

    return false;
  }

  public String getSaveLabel() {
    ShellEditorPanel panel = view.getActiveEditorTab();
    if (panel != null) {
      return panel.getSaveLabel();
    }

    return null;
  }

  public boolean saveAs() {
    ShellEditorPanel panel = view.getActiveEditorTab();
    if (panel != null) {
      return panel.saveAs();
    }

    return false;
  }

  public String getSaveAsLabel() {
    ShellEditorPanel panel = view.getActiveEditorTab();
    if (panel != null) {
      return panel.getSaveAsLabel();
    }

    return null;
  }

  public void showHistory() {
    view.showHistory();
  }

  /**
   * Opens a new, empty script editor.
   */
  void newScript() {
    loadScript("", false);
  }

  /**
   * Opens the specified file and returns the name of the tab.
   *
   * @param file the file object.
   * @return the name of the opened editor tab; otherwise, {@code null} if no file was opened.
   */
  String openFile(File file) {
    String scriptName = null;

    try {
      ScriptEditor editor = view.openEditor(file, true);
      view.selectEditor(editor.getName());
      scriptName = editor.getName();
    } catch (IOException e) {
      view.showError("Error Opening File", "Could not open file '" + file.getPath() + "'", e);
    }

    return scriptName;
  }

  /**
   * Returns the connection that will be used to create the IntelliShell.
   *
   * @return a reference to the connection that will be used to create the IntelliShell.
   */
  MongoConnection getConnection() {
    return view.getConnection();
  }

  /**
   * Returns the current status of the IntelliShell.
   *
   * @return the status, or 'null' if the IntelliShell has not been created.
   */
  ShellStatus getSession() {
    if (intelliShell == null) {
      return null;
    }

    return intelliShell.getCurrentStatus();
  }

  /**
   * Returns the database the IntelliShell currently works on.
   *
   * @return the database, or 'null' if the IntelliShell has not been created.
   */
  DatabaseInfo getCurrentDatabase() {
    return intelliShell == null ? null : new DatabaseInfo(intelliShell.getCurrentStatus().getDb());
  }

  /**
   * Returns the name of the IntelliShell session.
   *
   * @return the name of the IntelliShell session.
   */
  public String getSessionName() {
    if (intelliShell == null) {
      return "";
    }

    return intelliShell.getCurrentStatus().getPrompt();
  }

  /**
   * Returns a value indicating whether the IntelliShell is currently busy.
   *
   * @return 'true' if the IntelliShell is currently busy; otherwise 'false'.
   */
  public boolean isBusy() {
    // No task yet submitted counts as idle.
    if (task == null) {
      return false;
    }

    return !task.isDone();
  }

  /**
   * Returns a value indicating whether the controller is ready to accept commands.
   *
   * @return 'true' if the controller is ready; otherwise, 'false'.
   */
  public boolean isReady() {
    return isRunning() && !isBusy();
  }

  /**
   * Returns a value indicating whether the IntelliShell is running.
   *
   * @return 'true' if the IntelliShell is running; otherwise, 'false'.
   */
  public boolean isRunning() {
    if (intelliShell == null) {
      return false;
    }
    // During a restart the shell is reported as not running even if its process is up.
    return intelliShell.isRunning() && !isRestarting();
  }

  /**
   * Returns a value indicating whether or not we are restarting the shell.
   *
   * @return 'true' if the IntelliShell is stopped in order to be restarted ; otherwise, 'false'.
   */
  public boolean isRestarting() {
    return restarting;
  }

  /**
   * Returns the shell's result.
   *
   * @return the result, or 'null' if the IntelliShell has not been created.
   */
  public ShellResult getLastOutput() {
    if (intelliShell == null) {
      return null;
    }

    return intelliShell.getInitialResult();
  }

  /**
   * Returns the supplier of the server description, if any.
   */
  Supplier getServerFactory() {
    return serverSupplier;
  }

  /**
   * Gets the name of this shell session.
   *
   * @return the name of this shell session.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of this shell session.
   *
   * @param displayName the new name.
   */
  public void setName(String displayName) {
    name = displayName;
  }

  void initialize() throws ExecutableException {
    createIntelliShell();
  }

  void notifyChanged() {
    view.resetLayout();
  }

  void flushHistory() {
    view.updateTabTitles();
  }

  public void updateStatus() {
    view.focusActiveEditor();
  }

  CachingShellMetadataSource getRunner() {
    return runner;
  }

  public QueryAnalyzer getCompletions() {
    return completions;
  }

  QueryAnalyzer getSecondaryCompletions() {
    return secondaryCompletions;
  }

  boolean hasPendingInput() {
    if (intelliShell == null) {
      return false;
    } else {
      return intelliShell.isRedirectMessageEmpty();
    }
  }


  boolean openPath(String path, boolean reload) {
    return view.tryCloseEditor(path, reload);
  }

  /**
   * Asks the view to close all editor tabs.
   */
  boolean applySetting(boolean forceClose) {
    return view.closeAllEditors(forceClose);
  }

  /**
   * Running and idle are checked first; the special words must match the whole command text.
   */
  void runCommand(ShellStatement command, boolean reload) throws IllegalStateException {
    if (!isRunning()) {
      view.showError("Shell is not ready",
          "Cannot execute commands because the shell is not running.",
          null);
      return;
    }

    if (isBusy()) {
      view.showError("Shell is Busy",
          "Cannot execute commands because the shell is busy.",
          null);
      return;
    }

    // Special commands
    if ("cls".equals(command.getAux())) {
      clearScreen();
    } else if ("intellishell".equals(command.getAux())) {
      showIntelliShell();
    } else if ("manatee".equals(command.getAux())) {
      showManatee();
    } else if (!allowsScripts() && command.getAux().startsWith("t3edit ")) {
      // The trailing space in the prefix means a bare "t3edit" with no argument goes to the shell
      // instead.
      openScriptFile(argumentAfter(command.getAux(), "t3edit"));
    } else if (!allowsScripts() && command.getAux().startsWith("t3run ")) {
      runScriptByName(argumentAfter(command.getAux(), "t3run"), reload);
    } else {
      dispatchCommand(command, reload);
    }
  }

  /**
   * Drops the invocation word and surrounding whitespace; e.g. "t3run  a.js " gives "a.js".
   */
  private String argumentAfter(String command, String invocation) {
    return command.substring(invocation.length()).trim();
  }

  void submitCommand(ShellStatement command, boolean reload) {
    if (!isRunning()) {
      view.showError("Shell is not ready",
          "Cannot execute commands because the shell is not running.",
          null);
      return;
    }

    if (isBusy()) {
      view.showError("Shell is Busy",
          "Cannot execute commands because the shell is busy.",
          null);
      return;
    }

    view.applyQuery(command, reload);
  }


  void runScript(String path) {
    // The path is escaped and quoted so that unquote can restore it when the command runs.
    String command = "t3run " + "\"" + StringEscapeUtils.escapeEcmaScript(path) + "\"";
    submitCommand(new ShellStatement(command), true);
  }


  void sendInput(String text) {
    if (intelliShell == null) {
      return;
    }

    // Does nothing until the shell exists.
    intelliShell.useDatabase(text, true);
  }

  private void dispatchCommand(ShellStatement command, boolean reload) {
    // Simple commands skip error checking and go out as a single line; other input is rejected
    // with its parse errors before anything is recorded.
    if (ShellStatement.isSimpleCommand(command.getAux())) {
      // The command is added to history before it runs, so a failing command still appears in
      // history.
      TabLevel.getInstance().addItem(new HistoryEntry(command.getAux(), Instant.now()));

      if (reload) {
        notifyChanged();
      }

      submitLine(command.getAux());
    } else {
      List list = command.getItems();
      if (!list.isEmpty()) {
        displayResults(list);
        return;
      }

      TabLevel.getInstance().addItem(new HistoryEntry(command.getAux(), Instant.now()));
      if (reload) {
        notifyChanged();
      }

      // The prompt will be submitted on the IntelliShell thread.
      queuePrompt(command);
    }
  }

  boolean isBatchable(ShellStatement command) {
    // Requires runner and intelliShell to be set, which happens only after launch.
    return CursorQueries.isCursorQuery(runner, intelliShell.getEnvironment(), command);
  }

  void displayResults(List list) {
    view.showScriptErrors(list);
  }

  CollectionView buildExecutor(ShellStatement command) throws DocumentParseException {
    if (command != null) {
      ModuleNode node = command.getStatement();
      ShellCommandParser parser = new ShellCommandParser();

      // Do an analysis of the statement to decide how to handle it.
      CollectionView collectionView = null;

      // Returns null for statements the parser does not support, as well as for a null command.
      if (ShellCommandParser.isFindQuery(node)) {
        collectionView = (CollectionView) parser
            .executeLater(node)
            .create();
      }

      return collectionView;
    }

    return null;
  }

  private void clearScreen() {
    view.onFocusLost();
    view.resetActiveEditor();
    view.refreshResults();
    view.onRefresh();
  }

  private void showIntelliShell() {
    view.onFocusLost();
    view.showQueryPlan();
    view.onRefresh();
  }

  private void showManatee() {
    view.onFocusLost();
    view.showQueryStats();
    view.onRefresh();
  }


  /**
   * Strips one pair of matching quotes and unescapes the inside; e.g. "\"a\\nb\"" becomes a,
   * newline, b. If unescaping fails, the quoted value is returned unchanged.
   */
  private String unquote(String value) {
    if (value.length() > 1 &&
        ((value.startsWith("\"") && value.endsWith("\"")) ||
            (value.startsWith("'") && value.endsWith("'")))) {
      try {
        value = StringEscapeUtils.unescapeEcmaScript(value.substring(1, value.length() - 1));
      } catch (IllegalArgumentException ignore) {

      }
    }

    return value;
  }

  private void openScriptFile(String path) {
    Consumer printer = (Consumer<String>) this::printLine;
    path = unquote(path);
    // Messages go to the shell output via print() rather than a dialog.
    if (StringUtils.isBlank(path)) {
      printer.accept("ERROR: Please specify a script path.");
    } else {
      // The file name may be relative to the working directory.
      File file = new File(path);
      String fullPath = file.getAbsolutePath();
      if (!file.exists()) {
        printer.accept("ERROR: Could not find file '" + fullPath + "'.");
      } else if (!file.canRead()) {
        printer.accept("ERROR: Cannot read file '" + fullPath + "'.");
      } else {
        String scriptName = openFile(file);
        if (scriptName != null) {
          printer.accept("Opened script '" + scriptName + "'.");
        } else {
          printer.accept("ERROR: Failed to open script file '" + fullPath + "'.");
        }
      }
    }
  }

  void runScriptByName(String path, boolean reload) {
    path = unquote(path);

    // Check if the script is open.
    String javaScript;
    // An open editor of that name wins over a file on disk, and its unsaved content is run.
    ScriptEditor scriptTab = view.getEditorByName(path);
    if (scriptTab != null) {
      javaScript = scriptTab.getContent();
    } else {
      // Otherwise the shell loads the path itself, escaped so quotes or backslashes in it cannot
      // break the string.
      javaScript = "load(\"" + StringEscapeUtils.escapeEcmaScript(path) + "\")";
    }

    if (reload) {
      notifyChanged();
    }

    ShellStatement command = ShellStatement.parse(javaScript, true);
    List errors = command.getItems();
    if (!errors.isEmpty()) {
      displayResults(errors);
      return;
    }

    // The prompt will be submitted on the IntelliShell thread.
    queuePrompt(command);
  }

  private void printLine(String value) {
    // The value is escaped so that it prints literally inside the quoted print() call.
    submitLine("print(\"" + StringEscapeUtils.escapeEcmaScript(value) + "\")\n");
  }

  /**
   * Throws instead of queueing, so callers must check readiness first; runCommand does this.
   */
  private void submitLine(String line) throws IllegalStateException {
    if (!isReady()) {
      throw new IllegalStateException("The shell is busy.");
    }

    ShellCommand request = new ShellCommand(line, true, true);
    executeChunks(Collections.singletonList(request));
  }

  private void queuePrompt(ShellStatement prompt) throws IllegalStateException {
    if (!isReady()) {
      throw new IllegalStateException("The shell is busy.");
    }

    // Usage is logged before the chunks are built or run.
    ConnectionLogger.INSTANCE.logExecutedQueryInIntelliShell(
        "prompt",
        AppProperties.getInstance().getDefaultDocumentsView().toString());

    List<ShellCommand> commands = buildChunks(prompt);
    executeChunks(commands);
  }

  /**
   * Chunks are broken up in such a way that cursor queries are run as distinct commands.
   */
  private List buildChunks(ShellStatement prompt) {
    CommandChunk chunk = new CommandChunk(false);
    List<CommandChunk> chunks = new ArrayList<>(Collections.singletonList(chunk));
    for (Object o : prompt.getAllNodes()) {
      ShellStatement command = (ShellStatement) o;
      if (isActive() && isBatchable(command)) {
        CommandChunk batchedChunk = new CommandChunk(true);
        chunks.add(batchedChunk);
        batchedChunk.entries.add(command);
        chunk = new CommandChunk(false);
        chunks.add(chunk);
      } else {
        chunk.entries.add(command);
      }
    }

    String text = prompt.getAux();
    List commands = new ArrayList<>();
    for (CommandChunk currentChunk : chunks) {
      List entries = currentChunk.entries;
      // Empty chunks appear when a cursor query comes first or last and are skipped.
      if (entries.isEmpty()) {
        continue;
      }

      StringBuilder sb = new StringBuilder();
      // Each request carries the first line of its chunk, so shell messages can be mapped back to
      // script lines.
      int line = ((ShellStatement) entries.get(0)).getStatement().getStart().getLine();
      for (Object obj : entries) {
        ShellStatement command = (ShellStatement) obj;
        // Offsets index into the full prompt text, so each command is cut out of the original
        // source before it is normalized.
        String originalText = text.substring(command.getStartIndex(), command.getStopIndex());
        ModuleNode node = command.getStatement();
        if (sb.length() > 0) {
          sb.append('\n');
        }
        sb.append(ShellCommandParser.renderExpression(originalText, node));
      }

      String javaScript = sb.toString();
      // Interactive chunks hold exactly one cursor query; the last flag is the inverse of the
      // interactive one.
      commands.add(
          new ShellCommand(javaScript, line, currentChunk.interactive,
              true, !currentChunk.interactive)
      );
    }

    return commands;
  }

  /**
   * Executes all commands in the specified chunk.
   */
  private void executeChunks(List chunks) {
    // Streamed messages are batched onto the display thread, and are dropped once the view is
    // disposed.
    MessageBatcher batcher = new MessageBatcher(view.getDisplay(),
        (Consumer<List<String>>) results -> {
          if (!view.isDisposed()) {
            // Update the view.
            view.setParameters(results);
          }
        });

    // Execute on the thread. The task is set before the thread starts, since the thread asks it
    // whether it was cancelled.
    FutureTask<Object> chunksTask = new FutureTask<>(() -> {
      List allCursorResults = new ArrayList<>();

      // Submit each of the commands.
      for (Object obj : chunks) {
        ShellCommand request = (ShellCommand) obj;

        Consumer consumer = batcher.start();
        ShellResult result = intelliShell.runCommand(request, consumer,
            () -> task.isCancelled());
        // Cancellation stops before any output from the cancelled chunk is shown.
        if (task.isCancelled()) {
          return null;
        }

        // The number of cursor outputs across all chunks is limited to 10.
        long cursorLimit = 10;
        long lastCursorCount = allCursorResults.stream()
            .filter(d -> !(d instanceof RawOutput ||
                d instanceof FindQueryOutput ||
                d instanceof AggregateQueryOutput))
            .count();
        cursorLimit -= lastCursorCount;

        List results = ExecutionResultFactory.createResults(request, result, getConnection(),
            cursorLimit);
        // Results are set synchronously so each chunk's output is shown before the next chunk
        // runs.
        SwtHelper.syncExecIfAlive(view, (Runnable) () -> view.selectTabs(results));

        SwtHelper.asyncExecIfAlive(view, (Runnable) view::reloadAll);

        allCursorResults.addAll(results);
      }

      SwtHelper.asyncExecIfAlive(view, (Runnable) view::onRefresh);

      return allCursorResults;
    });
    task = chunksTask;
    executor.execute(chunksTask);

    // Runs on the calling thread right after submission, before any results arrive.
    view.refreshResults();
    view.onFocusLost();
  }

  /**
   * Creates the shell and its executor.
   */
  private void createIntelliShell() throws ExecutableException {
    // Runs when the shell ends, and hands the close handling back to the UI thread.
    Runnable runnable = () -> {
      SwtHelper.asyncExecIfAlive(view, (Runnable) view::beforeClose);
    };

    MongoConnection connection = getConnection();
    MongoTools mongoTools = view.connectWithDialog();
    // No executable could be found and the user cancelled its configuration: no shell to create.
    if (mongoTools == null) {
      throw new ExecutableException(ExecutableSource.USER_SPECIFIED, "The 'mongo' shell executable cannot be found.");
    }

    intelliShell = new MongoShell(connection, name, runnable, mongoTools, serverSupplier);

    // One thread means submitted prompts can never run concurrently on the shell.
    executor = Executors.newSingleThreadExecutor(
        task -> new NamedThread(task,
            "IntelliShellExecutorService"));
  }

  /**
   * A helper method to shutdown the shell.
   */
  private void disposeShell() {
    if (task != null) {
      // Interrupts a running task; the shell is then stopped and the executor shut down and
      // nulled, so createIntelliShell must run before the next submit.
      task.cancel(true);
    }
    if (intelliShell != null) {
      intelliShell.stop(true);
    }

    if (executor != null) {
      executor.shutdown();
      // Shutdown does not wait, so a cancelled task may still be finishing on the old thread.
      executor = null;
    }
  }

  /** Opens the script history of the view: see IntelliShellComposite.showHistory. */
  public void openHistory() {
    view.showHistory();
  }

  /** Same as {@link #launch(Runnable, Consumer)}: starts the shell, then runs the callback. */
  public void runThen(Runnable callback, Consumer onFailure) {
    launch(callback, onFailure);
  }

  public void launch(Runnable callback, Consumer delegate) {
    ConnectionContext ctx = new ConnectionContext(view.getShell());
    ctx.setTitle("Starting IntelliShell");
    ctx.setMessage("Starting IntelliShell...");

    // Set when the user cancels startup, so the success callback is not run later.
    AtomicBoolean autoCancelled = new AtomicBoolean();
    ctx.setCancelCallback((CancelCallback) () -> {
      autoCancelled.set(true);

      // Tells the shell to cancel.
      delegate.accept(null);
    });

    // Start the IntelliShell.
    NamedThread thread = new NamedThread(() -> {
      try {
        initializeShell(ctx);

        runner = new CachingShellMetadataSource(intelliShell);

        completions = new QueryAnalyzer(intelliShell);
        completions.setHelperEntriesSupplier(this::getHelperEntries);

        secondaryCompletions = new QueryAnalyzer(intelliShell);
        // the start has its outcome, so closing the context below is no cancellation
        ctx.flush();

        SwtHelper.asyncExecIfAlive(view, (Runnable) () -> {
          // Perform the tasks onto the UI thread after the shell is initialized.
          if (!autoCancelled.get()) {
            callback.run();
          }

          // A shell that exited during startup is closed right away.
          view.prepareForSave();

          if (!intelliShell.isRunning()) {
            view.beforeClose();
          }
        });
      } catch (Exception e) {
        ctx.log(ctx.getTitle(), false, e, false);
        // The context is closed here and again in finally; the delegate gets the error on the UI
        // thread.
        ctx.close();

        SwtHelper.asyncExecIfAlive(view, (Runnable) () -> {
          delegate.accept(e);
        });
      } finally {
        // On success the delegate is never called, so the cancel callback is its only other
        // caller.
        ctx.close();

        SwtHelper.asyncExecIfAlive(view, (Runnable) view::resetLayout);

        if (allowsScripts()) {
          // focus caret in the active tab.
          SwtHelper.asyncExecIfAlive(view, (Runnable) view::focusActiveEditor);
        }
      }
    }, "IntelliShellController - Start Shell");
    thread.start();
  }

  /**
   * A LinkedList of completion helpers: cls always, and t3edit, t3run and open script names only
   * when scripts are disallowed.
   */
  private List getHelperEntries() {
    List list = new LinkedList();
    list.add(new EnvironmentElement("cls ", "shell-helper"));
    if (!allowsScripts()) {
      list.add(
          new EnvironmentElement("t3edit ", "shell-helper", "t3edit <path>"));
      list.add(
          new EnvironmentElement("t3run ", "shell-helper", "t3run <path>"));

      list.add(new EnvironmentElement("t3run ", "shell-helper", "t3run <script-name>"));

      list.addAll(view.getEditors().stream()
          .map(ScriptEditor::getName)
          .map(StringEscapeUtils::escapeEcmaScript)
          .map((item) -> "t3run " + "\"" + item + "\"")
          .map((item) -> new EnvironmentElement(item, "shell-helper"))
          .collect(Collectors.toList()));
    }

    return list;
  }

  private void initializeShell(app.utils.connman.ConnectionLogger ctx) throws Exception {
    intelliShell.startShell(ctx);
  }

  public void restartShell() {
    try {
      // Set first so isRunning reports false while the old shell stops; either launch outcome
      // clears it.
      restarting = true;
      disposeShell();
      initialize();
      launch(() -> {
        restarting = false;
      }, (Consumer<Exception>) error -> {
        restarting = false;
        if (error != null) {
          view.showError("Error Starting Shell",
              "Unable to restart shell", error);
        }
      });
    } catch (ExecutableException ex) {
      // Also cleared when creation fails, or the shell would stay marked as restarting for good.
      restarting = false;
      view.showShellNotFound();
    }
  }
}
