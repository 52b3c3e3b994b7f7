/*
 * The defaults describe a view that isn't read-only or expandable, does nothing on refresh, and
 * reports 0 for both offsets.
 */
package app.utils.docsview;

/**
 * Optional hooks for a documents view.
 */
public interface DocumentViewHooks {
    default boolean isReadOnly(){
        return false;
    }
    default boolean isExpandable(){
        return false;
    }
    default void refresh(){
    }
    default long getStartOffset(){
        return 0;
    }
    default long getEndOffset(){
        return 0;
    }
}
