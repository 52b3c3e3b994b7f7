/*
 * Where TaskManager creates a task: LOCAL for saves, SERVER before Server 3T execution.
 */
package t3.f.scheduling;

public enum TaskLocation {
    LOCAL,
    SERVER
}
