/*
 * Whether a task covers the whole configuration or only the selection.
 */
package t3.f.scheduling;

public enum TaskScope {
    ALL,
    SELECTION
}
