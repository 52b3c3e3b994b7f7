package app.utils.gui;

/**
 * How an upsell dialog ended: the user now has the feature, or not.
 */
public enum UpsellResult {
    BOOSTED,
    DISMISSED;

    /**
     * True only for BOOSTED.
     */
    public boolean wasBoosted() {
        return this == BOOSTED;
    }
}
