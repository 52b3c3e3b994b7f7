package t3.eldanex.actions.observer;

/**
 * Told by a {@link MaskingObservable} whenever it changed.
 */
public interface MappingSource {

    /**
     * Called once for each change the observable reports.
     */
    void onChanged(Object sender);
}
