package t3.eldanex.masking.dialog;

/**
 * Receives the events the masking method panels and the example editor raise.
 */
public interface MaskEventListener {

    void handleEvent(Enum event, Object data);

    /**
     * This only forwards to handleEvent; both names reach the same code.
     */
    default void onEvent(Enum event, Object data) {
        handleEvent(event, data);
    }
}
