package t3.eldanex.fieldtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import t3.eldanex.fieldtree.action.UndoableAction;

/**
 * The typical pattern followed by a DMController is: 
 * <ol> 
 * <li> Create a command. </li> 
 * <li> Register the command to this controller with an ID. </li> 
 * <li> Execute the
 * command through this controller by passing the ID of the registered command. This will execute the command and,
 * if it reports success, record it in the undo history. </li>
 * </ol>
 */
public class CommandController {

    /**
     * Undo history is limited to 10 entries.
     */
    private final UndoHistory history = new UndoHistory(10);
    private final Map<UUID, UndoableAction> commands;
    private final List<Consumer<CommandController>> observers;

    public CommandController() {
        observers = new ArrayList<>();
        commands = new HashMap<>();
    }

    /**
     * Registers a command to this controller so that it can be executed (or undone/redone). The registered command can
     * then be executed by calling {@link #execute(UUID)} passing the same ID.
     * 
     * <br/>
     * <br/>
     * 
     * Calling this method multiple times with the same ID updates the previous command registered with that ID.
     * 
     * @param command The command to be registered
     * @param cmdID The ID with which the command will be executed (or undone/redone).
     */
    public synchronized void register(final UndoableAction command, final UUID cmdID) {
        // Replacing the command under an ID has no effect on entries already in the undo history.
        Objects.requireNonNull(command, "Command to be registered cannot be null");
        Objects.requireNonNull(cmdID, "Command's identifier cannot be null");
        commands.put(cmdID, command);
    }

    /**
     * Unregisters command from this controller.
     * 
     * @param cmdID The ID of the command to be unregistered
     * @throws IllegalArgumentException when no command is registered with {@code cmdID}
     */
    public void unregister(final UUID cmdID) {
        // Removal happens first, so the check only throws when nothing was registered.
        final UndoableAction toUnregister = commands.remove(cmdID);
        ensureRegistered(cmdID, toUnregister);
    }

    /**
     * @param cmdID The ID of the command to check
     * @return Whether a command with {@code cmdID} is currently registered into this controller
     */
    public synchronized boolean isRegistered(final UUID cmdID) {
        Objects.requireNonNull(cmdID);
        return commands.containsKey(cmdID);
    }

    /**
     * @param cmdID The ID of the command that will be executed
     * 
     * @throws IllegalArgumentException when the command with {@code cmdID} is not registered as executable to this
     *         controller
     */
    public void execute(final UUID cmdID) {
        
        final UndoableAction executableCmd = commands.get(cmdID);
        ensureRegistered(cmdID, executableCmd);
        
        // Only a command that reports success enters the history, yet observers are notified
        // either way.
        if (executableCmd.execute()) {
            history.push(executableCmd);
        }
        
        notifyObservers();
    }

    /**
     * Reverts the most recently executed {@link UndoableAction}. If nothing can be undone, the method does nothing.
     */
    public synchronized void undo() {
        // The history yields the action to revert; calling it here keeps the history and the state
        // in step.
        final Optional<UndoableAction> action = history.undo();
        
        if (action.isEmpty()) return;
        
        action.get().undo();
        notifyObservers();   
    }

    /**
     * Restores the most recently undone change. If nothing has been undone, the method does nothing.
     */
    public synchronized void redo() {
        final Optional<UndoableAction> action = history.redo();
        
        if ( action.isEmpty() ) return;
        
        action.get().redo();
        notifyObservers();     
    }

    /**
     * @return Whether there is currently an action that can be undone
     */
    public synchronized boolean canUndo() {
        return history.canUndo();
    }

    /**
     * @return Whether there is currently an action that can be redone
     */
    public synchronized boolean canRedo() {
        return history.canRedo();
    }

    /**
     * Adds an observer to be notified when an action or undo/redo operation is performed.
     * 
     * @param observer The observer to be added
     */
    public synchronized void addObserver(final Consumer<CommandController> observer) {
        observers.add(observer);
    }

    /**
     * Observers run on the calling thread, in the order they were added.
     */
    private void notifyObservers() {
        for (final Consumer<CommandController> observer : observers) {
            observer.accept(this);
        }
    }
    
    private void ensureRegistered(final UUID cmdID, final UndoableAction command) {
        if (command == null) {
            throw new IllegalArgumentException(
                    String.format("The command with 'cmdID': %s is not registered to this DMController", cmdID));
        }

    }
    
}
