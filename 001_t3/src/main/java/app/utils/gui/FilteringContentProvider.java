/*
 * Wraps a delegate content provider and narrows its elements to those matching the filter text's
 * keywords. getElements asks the delegate for the elements, filterElements searches them, and
 * postFilter may adjust the result. Filtering applies only when every element is a SearchableNode.
 * Search indexes for the node arrays are kept in a SearchIndexCache, so repeated searches over the
 * same nodes can reuse one.
 */
package app.utils.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.SearchableNode;
import t3.utils.search.SearchIndex;
import t3.utils.search.SearchIndexCache;

@Deprecated
public class FilteringContentProvider implements IStructuredContentProvider {

    final FilterText filterText;
    protected final IStructuredContentProvider delegate;
    /**
     * Holds up to cacheSize indexes and builds missing ones with SearchIndex::new.
     */
    private final SearchIndexCache cache;


    /**
     * Creates a FilteringContentProvider using the provided FilterText as a predicate.
     *
     * @param filterText the filter text
     * @param delegate the underlying content provider
     */
    public FilteringContentProvider(final FilterText filterText,
                                    final IStructuredContentProvider delegate) {
        // Uses a cache size of 5.
        this(filterText, delegate, 5);
    }


    /**
     * Creates a FilteringContentProvider using the provided FilterText as a predicate.
     *
     * @param filterText the filter text
     * @param delegate the underlying content provider
     * @param cacheSize the cache size for the filtered content
     */
    public FilteringContentProvider(final FilterText filterText,
                                    final IStructuredContentProvider delegate,
                                    final int cacheSize) {
        this.filterText = filterText;
        this.delegate = Objects.requireNonNull(delegate);
        this.cache = new SearchIndexCache(cacheSize, SearchIndex::new);
    }


    @SuppressWarnings({"rawtypes", "unchecked"})
    protected Object[] filterElements(Object[] elements) {
        // Null or empty input always yields a new empty array, never null.
        if (elements == null || elements.length == 0) {
            return new Object[0];
        }
        // With no filter value, or an empty one, all elements pass through unchanged.
        if (!filterText.getFilterValue().isPresent()) {
            return elements;
        }
        String keyword = filterText.getFilterValue().get().toLowerCase();
        if (keyword.isEmpty()) {
            return elements;
        }

        // Only filter when every element is a connection.
        List connections = Arrays.stream(elements)
            .filter(SearchableNode.class::isInstance)
            .map(SearchableNode.class::cast)
            .collect(Collectors.toList());
        // Mixed arrays are returned unfiltered. For example, two nodes and one string show all
        // three elements.
        if (connections.size() != elements.length) {
            return elements;
        }

        // The keyword is split on runs of whitespace, and empty pieces are dropped. For example, "
        // Foo  bar" becomes {"foo", "bar"}. How the words match nodes is decided by SearchIndex.
        return cache.getIndex((SearchableNode[]) connections.toArray(new SearchableNode[0]))
            .search(
                Stream.of(keyword.split("\\s+"))
                    .filter(word -> !word.isEmpty())
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet())
            )
            .toArray();
    }


    /**
     * This is a hook that receives the delegate's unfiltered elements and the filtered ones. By
     * default it keeps the filtered array.
     */
    protected Object[] postFilter(Object[] e, Object[] f) {
        return f;
    }


    @Override
    public void inputChanged(final Viewer viewer,
                             final Object oldInput,
                             final Object newInput) {
        delegate.inputChanged(viewer, oldInput, newInput);
    }


    @Override
    public Object[] getElements(final Object inputElement) {
        // The delegate is asked twice: one result goes to postFilter unchanged, and the other is
        // filtered.
        return postFilter(delegate.getElements(inputElement), filterElements(delegate.getElements(inputElement)));
    }

}
