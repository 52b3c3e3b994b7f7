/*
 * Connection logger that drops every message and reports a null name. The public no-argument
 * constructor leaves owner null, and no method here reads it.
 */
package t3.compare2;

import app.utils.connman.ConnectionLogger;

public class NoOpConnectionListener implements ConnectionLogger {
    public NoOpConnectionListener() {
        this(null);
    }

    NoOpConnectionListener(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void log(String message, boolean appendCr, Throwable e, boolean markAsError) {
    }

    @Override
    public void info(String message) {
    }

    @Override
    public void flush() {
    }
}
