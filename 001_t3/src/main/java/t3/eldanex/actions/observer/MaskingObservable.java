package t3.eldanex.actions.observer;

/**
 * Keeps {@link MappingSource} observers and tells them of its changes.
 */
public interface MaskingObservable {

    void addObserver(MappingSource observer);

    void removeObserver(MappingSource observer);

    /**
     * Calls onChanged on every observer that is currently registered.
     */
    void notifyObservers();
}
