/*
 * Callback that is told when a RestrictionState changes and receives that state.
 */
package app.utils.connman;

public interface RestrictionListener {
    void restrictionsChanged(RestrictionState state);
}
