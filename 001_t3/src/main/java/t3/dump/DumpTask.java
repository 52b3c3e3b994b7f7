/*
 * Reads mongodump output one line at a time and routes each line to the BackgroundOp registered in
 * the shared tasks map under a derived key. The key is a collection key, a users-and-roles key or
 * the oplog key. Each line is first stripped of its leading time stamp, then tried against the
 * patterns in a fixed order, and the first match wins. Lines whose key has no registered op are
 * dropped. A "Failed:" line is logged on the job as an error and triggers the optional error
 * handler. Any other line is logged on the job at normal level.
 */
package t3.dump;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.docsview.MessageLevel;
import t3.utils.jsonio.ToolOutputJob;
import t3.utils.progress.BackgroundOp;

/**
 * Runs mongodump and moves its output onto the operations of the dumped collections (keyed by
 * keyFor), of the users and roles, and of the oplog.
 */
public class DumpTask extends ToolOutputJob {

    /**
     * Removes a leading ISO-style date stamp up to and including the first tab, leaving only the
     * message text.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}T[^\\t]*\\t");
    /**
     * E.g. "[####......]  shop.orders  120/500  (24.0%)" gives database "shop", collection
     * "orders" and progress 120 of 500. The database group stops at the first dot, so "shop.a.b"
     * gives collection "a.b".
     */
    private static final Pattern PROGRESS = Pattern.compile("^\\[[#.]*\\]\\s+([^.\\s]+)\\.(\\S+)\\s+(\\d+)/(\\d+)\\s+\\(.*\\)\\s*$");
    /**
     * E.g. "done dumping shop.orders (500 documents)"; the singular "document" matches too.
     */
    private static final Pattern DONE = Pattern.compile("^done dumping ([^.\\s]+)\\.(\\S+) \\((\\d+) documents?\\)\\s*$");
    private static final Pattern WRITING = Pattern.compile("^writing ([^.\\s]+)\\.(\\S+) to .*$");
    private static final Pattern USERS = Pattern.compile("^(?:dumping|writing) users and roles (?:for|of) (?:database )?([^\\s.]+).*$");

    private final Map<Object, BackgroundOp> tasks;
    private Runnable errorHandler;

    public DumpTask(DumpContext context, Map<Object, BackgroundOp> tasks, BackgroundOp root) {
        super(context, root, tasks);
        this.tasks = tasks;
    }

    public static String keyFor(String database, String collection) {
        return collectionKey(database, collection);
    }

    public static String usersAndRolesKey(String database) {
        return "users-and-roles:" + database;
    }

    public static String oplogKey() {
        return "oplog";
    }

    public void setErrorHandler(Runnable errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    protected void processLine(String line) {
        // Trimming after the removal makes a line of only a stamp or blanks empty, and such lines
        // are skipped.
        String text = TIMESTAMP.matcher(line).replaceFirst("").trim();
        if (text.isEmpty()) {
            return;
        }
        Matcher m = PROGRESS.matcher(text);
        if (m.matches()) {
            // The groups hold only digits, so parseLong can throw only when the count exceeds the
            // long range.
            applyTo(keyFor(m.group(1), m.group(2)), op -> op.setProgress(Long.parseLong(m.group(3)), Long.parseLong(m.group(4))));
            return;
        }
        Matcher done = DONE.matcher(text);
        if (done.matches()) {
            applyTo(keyFor(done.group(1), done.group(2)), op -> {
                op.logMessage(text, BackgroundOp.INDEX_NONE, MessageLevel.NORMAL);
                op.flush();
            });
            return;
        }
        // Because this pattern is tried before the oplog check, a line such as "writing
        // local.oplog.rs to ..." goes to that collection's op, not to the oplog op.
        Matcher writing = WRITING.matcher(text);
        if (writing.matches()) {
            applyTo(keyFor(writing.group(1), writing.group(2)), op -> op.logMessage(text, BackgroundOp.INDEX_NONE, MessageLevel.NORMAL));
            return;
        }
        Matcher users = USERS.matcher(text);
        if (users.matches()) {
            String db = users.group(1);
            applyTo(usersAndRolesKey(db), op -> {
                op.logMessage(text, BackgroundOp.INDEX_NONE, MessageLevel.NORMAL);
                op.flush();
            });
            return;
        }
        // A "Failed:" line that mentions the oplog skips this branch so it reaches the error
        // handling below.
        if (text.contains("oplog") && !text.startsWith("Failed:")) {
            applyTo(oplogKey(), op -> {
                op.logMessage(text, BackgroundOp.INDEX_NONE, MessageLevel.NORMAL);
                // The oplog op is flushed only at the capture write or at completion; other oplog
                // lines are only logged.
                if (text.startsWith("writing captured oplog") || text.startsWith("done")) {
                    op.flush();
                }
            });
            return;
        }
        if (text.startsWith("Failed:")) {
            logAtLevel(text, MessageLevel.ERROR);
            if (errorHandler != null) {
                errorHandler.run();
            }
            return;
        }
        logAtLevel(text, MessageLevel.NORMAL);
    }

    /**
     * Looks up the op for the key and runs the action only if one is registered.
     */
    private void applyTo(String key, java.util.function.Consumer<BackgroundOp> action) {
        BackgroundOp op = tasks.get(key);
        if (op != null) {
            action.accept(op);
        }
    }
}
