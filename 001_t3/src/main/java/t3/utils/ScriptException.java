package t3.utils;

/**
 * A failure in a script, carrying the script text so it can be shown with the error.
 */
public class ScriptException extends Exception {

    /**
     * Kept as given, so the error can show the exact text that failed.
     */
    private final String script;

    public ScriptException(String message, Throwable cause, String script) {
        super(message, cause);
        this.script = script;
    }

    public String getScript() {
        return script;
    }
}
