/*
 * Keeps a task's messages in insertion order, without duplicates, and copies each new one up the
 * parent chain. The max severity it reports drives BackgroundOp.hasProblem.
 */
package t3.utils.progress;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.utils.docsview.MessageLevel;

public class MessageLog
{
    private final Set<Message> messages;
    final BackgroundOp task;

    public MessageLog(BackgroundOp task)
    {
        this.task = task;
        messages = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    final void addMessage(Message message)
    {
        // Empty text is dropped below WARNING, while empty warnings and errors are kept.
        if (Strings.isNullOrEmpty(message.message) && message.severity.severity < MessageLevel.WARNING.severity)
            return;

        // Because of Message.equals, a message with the same text and severity is kept only once,
        // with its first timestamp.
        messages.add(message);

        // forward to the parent's log, prefixed with this task's title
        if (task.parent != null)
        {
            // The call recurses up the chain, so a grandparent receives "parent - child - text".
            task.parent.messageLog.addMessage(new Message(String.format("%s - %s", task.title, message.message), message.severity));
        }
    }

    public boolean isEmpty()
    {
        return messages.isEmpty();
    }

    public List<Message> getMessages()
    {
        synchronized (messages)
        {
            return List.copyOf(messages);
        }
    }

    /**
     * Returns NORMAL for an empty log.
     */
    public MessageLevel getMaxSeverity()
    {
        synchronized (messages)
        {
            return messages.stream()
                    .map(x -> x.severity)
                    .distinct()
                    .max(Comparator.comparingInt(a -> a.severity))
                    .orElse(MessageLevel.NORMAL);
        }
    }

}
