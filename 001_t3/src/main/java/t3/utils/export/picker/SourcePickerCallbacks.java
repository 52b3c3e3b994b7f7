package t3.utils.export.picker;

/**
 * What a source picker asks of its owner: to choose a source, or to clear the chosen one.
 */
public interface SourcePickerCallbacks {

    void onPick();

    /**
     * Comes from the clear button, which is enabled only while a source is shown.
     */
    void onClear();
}
