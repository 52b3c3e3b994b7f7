package t3.utils.widgets;

/**
 * An action run by a key or a button.
 */
public abstract class TriggerAction {

    public abstract void execute();

    /**
     * Subclasses may override this to wrap execute; here it just runs it.
     */
    public void trigger() {
        execute();
    }
}
