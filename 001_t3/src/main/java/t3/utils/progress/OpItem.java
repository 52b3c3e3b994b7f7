/*
 * One display line of a task, whose volatile text is rewritten by BackgroundOp from worker threads
 * and read by views.
 */
package t3.utils.progress;

public class OpItem
{
    private final BackgroundOp task;
    volatile String text;

    OpItem(BackgroundOp task, String text)
    {
        this.task = task;
        this.text = text;
    }

    public BackgroundOp getTask()
    {
        return task;
    }

    public String getText()
    {
        return text;
    }
}
