package t3.tools;

import app.utils.docsview.MessageLevel;

/**
 * Receives what RestoreTool.parseLine reads from a line of mongorestore output. The task name is
 * the database and the operation the collection a line is about.
 */
public interface ToolOutputListener {

    void onLeveledMessage(String taskName, String operation, String message, MessageLevel level);

    void onLevelMessage(String message, MessageLevel level);

    void onByteProgress(String taskName, String operation, long done, long total);

    void onFailure(String error);

    void onItemDone(String taskName, String operation, String message, long itemCount);

    void onTaskLevelMessage(String message, MessageLevel level);
}
