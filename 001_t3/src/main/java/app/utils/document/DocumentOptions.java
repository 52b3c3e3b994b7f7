/*
 * Default rules are SQUASH array mode with sub-documents included.
 */
package app.utils.document;

public interface DocumentOptions {

    default ArrayMode getArrayMode(){
        return ArrayMode.SQUASH;
    }

    default boolean isIncludeSubs(){
        return true;
    }

}
