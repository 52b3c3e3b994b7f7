/*
 * Contract for actions that run once, then can be undone and redone.
 */
package t3.eldanex.fieldtree.action;

public interface UndoableAction {
    boolean execute();
    void undo();
    void redo();
}
