package t3.utils.export.widgets;

/**
 * Told when the user asks to connect or disconnect the source.
 */
public interface SourceListener {

    /**
     * Runs when the button is clicked while no source connection is shown.
     */
    void onConnect();

    void onDisconnect();
}
