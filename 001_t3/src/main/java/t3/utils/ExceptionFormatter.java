package t3.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Turns exceptions into text for messages and logs: their messages along the cause chain, or
 * their stack traces.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /** The throwable and its causes, outermost first; a cause seen before ends the chain. */
    private static List<Throwable> chain(Throwable th) {
        List<Throwable> list = new ArrayList<>();
        // Identity, not equals, so distinct throwables that compare equal are all kept. A cause
        // pointing back to an earlier one stops the loop instead of cycling forever.
        Map<Throwable, Boolean> seen = new IdentityHashMap<>();
        for (Throwable t = th; t != null && seen.put(t, Boolean.TRUE) == null; t = t.getCause()) {
            list.add(t);
        }
        return list;
    }

    /** The message of the throwable, or its class name when it has none. */
    public static String formatMessage(Throwable th) {
        if (th == null) {
            return "";
        }
        String message = th.getLocalizedMessage();
        // A blank message counts as none, so every throwable yields some text.
        return message == null || message.trim().isEmpty() ? th.getClass().getName() : message;
    }

    /** The messages along the cause chain, one per line, without repeats. */
    public static String format(Throwable th) {
        List<String> messages = new ArrayList<>();
        for (Throwable t : chain(th)) {
            String m = formatMessage(t);
            // Only exactly equal texts are dropped, e.g. a wrapper that repeats its cause's
            // message.
            if (!messages.contains(m)) {
                messages.add(m);
            }
        }
        return String.join("\n", messages);
    }

    /** The title, then the messages along the cause chain. */
    public static String format(String title, Throwable th) {
        String details = format(th);
        if (title == null || title.isEmpty()) {
            return details;
        }
        // Details are empty only when th is null, since every throwable yields at least its class
        // name.
        return details.isEmpty() ? title : title + "\n\n" + details;
    }

    /** The message, followed by the cause's messages when there is a cause. */
    public static String formatWithCause(String message, Throwable cause) {
        if (cause == null) {
            // Returns null when message is null.
            return message;
        }
        return format(message, cause);
    }

    /** The texts the function gives for each throwable of the chain, skipping null and repeats. */
    public static String collectMessages(Throwable th, Function<Throwable, String> messageOf) {
        List<String> messages = new ArrayList<>();
        for (Throwable t : chain(th)) {
            String m = messageOf.apply(t);
            if (m != null && !messages.contains(m)) {
                messages.add(m);
            }
        }
        return String.join("\n", messages);
    }

    /** The throwable itself or its nearest cause of the type, or null. */
    public static <T extends Throwable> T findCause(Throwable th, Class<T> type) {
        // The throwable itself is checked first, so it is returned when it already has the type.
        for (Throwable t : chain(th)) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
        }
        return null;
    }

    public static String getStackTrace(Throwable th) {
        StringWriter sw = new StringWriter();
        // th must not be null.
        th.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String formatStackTrace(Throwable th) {
        return getStackTrace(th);
    }
}
