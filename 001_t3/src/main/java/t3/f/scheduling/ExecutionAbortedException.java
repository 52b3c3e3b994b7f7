/*
 * Checked exception with no state of its own, thrown to stop a task's execution.
 */
package t3.f.scheduling;

public class ExecutionAbortedException extends Exception {
}
