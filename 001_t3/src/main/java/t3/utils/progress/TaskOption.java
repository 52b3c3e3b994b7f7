/*
 * Flags read by BackgroundOp through hasOption; the set given to a task is copied at construction
 * and cannot change afterwards.
 */
package t3.utils.progress;

public enum TaskOption
{
    PROGRESS_IN_TITLE,
    ADD_PROGRESS_AT_END,
    PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
    SHOW_PROGRESS_PERCENTAGE_ONLY,
    INDETERMINATE_PROGRESS,
    NO_DONE_MESSAGE_IN_DESCRIPTION,
}
