package t3.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.connman.MongoConnectionInfo;
import app.utils.docsview.MessageLevel;
import t3.utils.ToolHandle;
import t3.utils.executable.ExecutableException;

/**
 * The mongorestore executable found for a connection. It builds restore commands and reads the
 * lines mongorestore prints.
 */
public class RestoreTool implements ToolHandle {

    // mongorestore prefixes each line with a timestamp and a tab
    private static final Pattern TIMESTAMP = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}T[^\\t]*\\t");
    private static final Pattern PROGRESS = Pattern.compile("^\\[[#.]*\\]\\s+([^.\\s]+)\\.(\\S+)\\s+([\\d.]+)\\s*([KMGT]?B)/([\\d.]+)\\s*([KMGT]?B)\\s+\\(.*\\)\\s*$");
    private static final Pattern FINISHED = Pattern.compile("^finished restoring ([^.\\s]+)\\.(\\S+) \\((\\d+) documents?(?:, \\d+ failures?)?\\)\\s*$");
    private static final Pattern RESTORING = Pattern.compile("^restoring ([^.\\s]+)\\.(\\S+) from .*$");
    private static final Pattern FAILED = Pattern.compile("^Failed: (.*)$");

    private final String executablePath;
    private String helpText;

    RestoreTool(String executablePath) {
        this.executablePath = executablePath;
    }

    public static RestoreTool create(MongoConnectionInfo mci, MongoSettings settings) throws ExecutableException {
        return new RestoreTool(MongoTools.resolve(mci.getMongoRestore(settings), "mongorestore"));
    }

    public String getExecutablePath() {
        return executablePath;
    }

    /**
     * Whether the executable's help text lists the flag, e.g. "--oplogReplay".
     */
    public synchronized boolean supportsFlag(String flag) {
        if (helpText == null) {
            helpText = MongoTools.readHelp(executablePath);
        }
        return helpText.contains(flag);
    }

    public RestoreCommand createCommand(MongoConnectionInfo connection) {
        return new RestoreCommand(executablePath, MongoTools.connectionArguments(connection));
    }

    /**
     * Tells the listener what one output line says: byte progress of a collection, a finished
     * collection with its document count, a collection being started, a failure, or a general
     * message.
     */
    public static void parseLine(String line, ToolOutputListener listener) {
        String text = TIMESTAMP.matcher(line).replaceFirst("").trim();
        if (text.isEmpty()) {
            return;
        }
        Matcher m = PROGRESS.matcher(text);
        if (m.matches()) {
            listener.onByteProgress(m.group(1), m.group(2), toBytes(m.group(3), m.group(4)), toBytes(m.group(5), m.group(6)));
            return;
        }
        m = FINISHED.matcher(text);
        if (m.matches()) {
            listener.onItemDone(m.group(1), m.group(2), text, Long.parseLong(m.group(3)));
            return;
        }
        m = RESTORING.matcher(text);
        if (m.matches()) {
            listener.onLeveledMessage(m.group(1), m.group(2), text, MessageLevel.NORMAL);
            return;
        }
        m = FAILED.matcher(text);
        if (m.matches()) {
            listener.onFailure(m.group(1));
            return;
        }
        String lower = text.toLowerCase();
        if (lower.startsWith("error") || lower.contains(" error ")) {
            listener.onLevelMessage(text, MessageLevel.ERROR);
        } else if (lower.startsWith("warning") || lower.contains("warning:")) {
            listener.onLevelMessage(text, MessageLevel.WARNING);
        } else {
            listener.onTaskLevelMessage(text, MessageLevel.NORMAL);
        }
    }

    private static long toBytes(String amount, String unit) {
        double value = Double.parseDouble(amount);
        switch (unit) {
            case "KB": value *= 1024; break;
            case "MB": value *= 1024 * 1024; break;
            case "GB": value *= 1024L * 1024 * 1024; break;
            case "TB": value *= 1024L * 1024 * 1024 * 1024; break;
            default: break;
        }
        return (long) value;
    }
}
