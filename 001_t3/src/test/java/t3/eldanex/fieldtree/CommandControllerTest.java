/*
 * Drives CommandController with a counter action registered under a UUID and reads the undo and
 * redo stacks through the counter's value. Commands run by id, so an action must be registered
 * before execute and stays available until unregistered.
 */
package t3.eldanex.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.eldanex.fieldtree.action.UndoableAction;

/**
 * Undo and redo of the data masking editor's actions: only actions that changed something are
 * recorded, a new action drops the redo entries, and at most 10 actions can be undone.
 */
class CommandControllerTest {

    /** Adds one to a counter when it runs (if allowed), subtracts on undo. */
    static class Step implements UndoableAction {
        int value;
        /**
         * When false, execute changes nothing and returns false, which the controller takes as
         * nothing to record.
         */
        boolean allowed = true;

        @Override
        public boolean execute() {
            if (allowed)
                value++;
            return allowed;
        }

        @Override
        public void undo() {
            value--;
        }

        @Override
        public void redo() {
            value++;
        }
    }

    @Test
    void undoesAndRedoesRecordedActions() {
        CommandController controller = new CommandController();
        Step step = new Step();
        UUID id = UUID.randomUUID();
        controller.register(step, id);
        int[] notified = {0};
        // The observer counts notifications; three executes give 3 even though the third changed
        // nothing and was not recorded.
        controller.addObserver(c -> notified[0]++);

        controller.execute(id);
        controller.execute(id);
        step.allowed = false;
        controller.execute(id);
        assertEquals(2, step.value);
        assertEquals(3, notified[0]);

        controller.undo();
        controller.undo();
        // Two recorded steps and two undos take 2 back to 0; a further undo on the empty stack
        // leaves it at 0.
        assertEquals(0, step.value);
        assertFalse(controller.canUndo());
        controller.undo();
        assertEquals(0, step.value);

        controller.redo();
        assertEquals(1, step.value);
        assertTrue(controller.canRedo());
        step.allowed = true;
        // A new recorded action clears the redo entry left by the earlier undo, so the value goes
        // from 1 to 2 and nothing can be redone.
        controller.execute(id);
        assertFalse(controller.canRedo());
        assertEquals(2, step.value);
    }

    @Test
    void keepsTheLastTenActions() {
        CommandController controller = new CommandController();
        Step step = new Step();
        UUID id = UUID.randomUUID();
        controller.register(step, id);
        for (int i = 0; i < 12; i++)
            controller.execute(id);
        while (controller.canUndo())
            controller.undo();
        // Of 12 executions only the last 10 are undone, leaving 12 - 10 = 2; ten redos bring it
        // back to 12.
        assertEquals(2, step.value);
        for (int i = 0; i < 10; i++)
            controller.redo();
        assertEquals(12, step.value);
        assertFalse(controller.canRedo());
    }

    @Test
    void rejectsUnknownCommands() {
        CommandController controller = new CommandController();
        UUID id = UUID.randomUUID();
        // An id never registered makes execute throw; unregistering the same id twice throws the
        // same way.
        assertThrows(IllegalArgumentException.class, () -> controller.execute(id));
        controller.register(new Step(), id);
        assertTrue(controller.isRegistered(id));
        controller.unregister(id);
        assertThrows(IllegalArgumentException.class, () -> controller.unregister(id));
    }
}
