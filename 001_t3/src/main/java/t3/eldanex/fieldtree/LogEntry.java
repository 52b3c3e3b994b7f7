/*
 * Holds one log record's level, message and timestamp in final fields; the constructor takes the
 * timestamp second, before the message.
 */
package t3.eldanex.fieldtree;

import java.util.Date;

class LogEntry {

    private final LogLevel level;
    private final LogMessage logMessage;
    private final Date timestamp;

    LogEntry(final LogLevel level, final Date timestamp, final LogMessage logMessage) {
        this.level = level;
        this.logMessage = logMessage;
        this.timestamp = timestamp;
    }

    final LogLevel getLevel() {
        return level;
    }

    final LogMessage getLogMessage() {
        return logMessage;
    }

    final Date getTimestamp() {
        return timestamp;
    }
}
