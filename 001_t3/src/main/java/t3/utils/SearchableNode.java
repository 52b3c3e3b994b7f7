package t3.utils;

import java.util.Collection;

/**
 * A tree node that the search box can find by its keywords.
 */
public interface SearchableNode {

    /**
     * The words a search can match this node by.
     */
    Collection<String> getKeywords();
}
