/*
 * A log entry holding its text, severity and creation time; a null text is stored as an empty
 * string.
 */
package t3.utils.progress;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Date;

import app.utils.docsview.MessageLevel;

public class Message
{
    private final Instant timestamp = Instant.now();
    final String message;
    final MessageLevel severity;

    Message(String text, MessageLevel severity)
    {
        this.message = Strings.nullToEmpty(text);
        this.severity = severity;
    }

    /**
     * Equality and the hash use only text and severity and ignore the timestamp, so a repeated
     * message at the same level equals the earlier one.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Message message = (Message) o;

        if (!this.message.equals(message.message))
            return false;
        return severity == message.severity;
    }

    @Override
    public int hashCode()
    {
        return 31 * this.message.hashCode() + severity.hashCode();
    }

    public boolean isWarning()
    {
        return severity == MessageLevel.WARNING;
    }

    public String toDisplayString()
    {
        // Formats with Date.toString, which uses the JVM's default time zone.
        return String.format("%s:  %s", Date.from(timestamp), message);
    }
}
