package t3.dump;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.MongoConnectionInfo;
import t3.tools.MongoSettings;
import t3.tools.MongoTools;
import t3.utils.CommandArgument;
import t3.utils.ToolHandle;
import t3.utils.executable.ExecutableException;

/**
 * The mongodump executable found for a connection. It knows which flags the executable supports
 * (from its --help text) and builds the context a dump runs with.
 */
public class DumpTool implements ToolHandle {

    private final String executablePath;
    /**
     * Fixed per tool and read through getSetting.
     */
    private final Map<String, Object> settings = new HashMap<>();
    private String helpText;

    DumpTool(String executablePath) {
        this.executablePath = executablePath;
        // mongodump leaves the "local" database out of a dump of all databases
        settings.put("isLocalExcludedFromFullExport", Boolean.TRUE);
    }

    public static DumpTool create(MongoConnectionInfo mci, MongoSettings settings) throws ExecutableException {
        // Fails with ExecutableException when no mongodump path can be resolved for the
        // connection.
        return new DumpTool(MongoTools.resolve(mci.getMongoDump(settings), "mongodump"));
    }

    public String getExecutablePath() {
        return executablePath;
    }

    public <T> T getSetting(String key, Class<T> type) {
        // An unknown key gives null; a stored value of another type throws ClassCastException.
        return type.cast(settings.get(key));
    }

    public CommandArgument toArgument(MongodumpFlag flag, String value) {
        return new CommandArgument(flag.getFlag(), value);
    }

    /**
     * Whether the executable's help text lists the flag, e.g. "--queryFile".
     */
    public synchronized boolean supportsFlag(String flag) {
        // Read once, on first use, and kept; synchronized so that concurrent callers do not each
        // run the executable.
        if (helpText == null) {
            helpText = MongoTools.readHelp(executablePath);
        }
        // Any occurrence of the flag in the help text counts.
        return helpText.contains(flag);
    }

    public DumpContext createContext(MongoConnectionInfo connection) {
        // Each call builds a new context whose dump arguments start empty.
        return new DumpContext(executablePath, MongoTools.connectionArguments(connection));
    }
}
