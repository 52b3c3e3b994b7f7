/*
 * Feeds a JFace tree viewer from a flat list of connection nodes linked to each other by parent
 * IDs. Each getElements call runs filterConnections, which either keeps the whole input or, when
 * the manager's filter text holds a query, searches a cached index and rebuilds the ancestor chain
 * of every hit. The result lands in filteredConnections, which getChildren, getParent and
 * hasChildren then read, so they only see what the last getElements call left there. The tree's
 * expansion state is snapshotted when a search starts and restored once the query is cleared.
 */
package app.utils.connman;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Widget;

import t3.utils.SearchableNode;
import t3.utils.search.SearchIndex;
import t3.utils.search.SearchIndexCache;
import t3.utils.search.SearchIndex;
import t3.utils.widgets.SwtHelper;

public class ConnectionTreeContentProvider implements ITreeContentProvider
{
    /**
     * Cache of search indexes built over arrays of searchable nodes.
     */
    private SearchIndexCache cache;
    /**
     * Nodes visible after the last filter pass, roots and descendants alike, in the order they
     * were added.
     */
    private List<ConnectionNode> filteredConnections;
    /**
     * True while no expansion snapshot is held: the first search pass takes a snapshot and clears
     * the flag, and an unfiltered pass restores the snapshot only while the flag is clear, then
     * sets it again.
     */
    boolean needsRefresh;
    /**
     * Keys of the nodes that were expanded just before the current search began.
     */
    Set<String> expandedIds;

    final ConnectionTreeView manager;

    public ConnectionTreeContentProvider( final ConnectionTreeView manager_ )
    {
        manager = manager_;
        filteredConnections = new ArrayList<>();
        // Starting with the flag set means the first unfiltered pass restores nothing and the
        // first search takes a snapshot.
        needsRefresh = true;
        resetCache();
    }

    public void resetCache()
    {
        // Replacing the cache means indexes built before this call are no longer reused.
        cache = new SearchIndexCache( 5, SearchIndex::new );
    }

    /**
     * Maps the given keys to nodes through the manager's connectionsByKey and expands them; keys
     * with no node are skipped.
     */
    private void restoreExpanded( final Set<String> nodes )
    {
        // restore the expansion state of the tree
        if ( nodes == null || nodes.isEmpty() )
            return;

        // locate the nodes for the given IDs
        final List<ConnectionNode> paths = new ArrayList<>();
        for ( final String id : nodes )
        {
            final ConnectionNode node = manager.connectionsByKey.get( id );

            // skip IDs that are no longer known
            if ( node != null ) paths.add( node );
        }

        if ( ! paths.isEmpty() )
        {
            // The expansion runs later on the display thread, after this call returns, so the tree
            // may already be disposed by then; hence the check.
            manager.tree.getDisplay().asyncExec( () -> {
                if (! SwtHelper.isWidgetNullOrDisposed( manager.tree ) )
                    manager.treeViewer.setExpandedElements( paths.toArray() );
            } );
        }
    }

    /**
     * Returns the count shown in the status label: the full list size when unfiltered, otherwise
     * the number of search hits.
     */
    private int filterConnections( final List<?> connections )
    {
        if ( connections != null && ! connections.isEmpty() )
        {
            if ( ! this.manager.filterText.getQuery().isPresent() )
            {
                // No query at all: show everything and, if a search took a snapshot, restore its
                // expansion.
                filteredConnections = new ArrayList<>( (List<ConnectionNode>) connections );
                if ( ! needsRefresh )
                {
                    restoreExpanded( expandedIds );
                }
                needsRefresh = true;
                return filteredConnections.size();
            }
            else
            {
                final String query_ = this.manager.filterText.getQuery().get().toLowerCase();
                // A query that is empty is handled exactly like having no query.
                if (query_.isEmpty())
                {
                    filteredConnections = new ArrayList<>( (List<ConnectionNode>) connections );
                    if (! needsRefresh )
                    {
                        restoreExpanded( expandedIds );
                    }
                    needsRefresh = true;
                    return filteredConnections.size();
                }
                else
                {
                    // attempt to assure we only get a type which we can use - the connections tree
                    // is used generically, and could be provided with a list of anything.
                    final List<SearchableNode> trees = connections.stream()
                        .filter( SearchableNode.class::isInstance ).map( SearchableNode.class::cast ).collect( Collectors.toList() );

                    // If any element is not a SearchableNode, no index can be built, so the whole
                    // list is shown unfiltered and no snapshot will be restored later.
                    if ( trees.size() != connections.size() )
                    {
                        filteredConnections = new ArrayList<>((List<ConnectionNode>) connections);
                        needsRefresh = true;
                        return filteredConnections.size();
                    }
                    else
                    {
                        if ( needsRefresh )
                        {
                            // Only the first search pass after an unfiltered view takes a
                            // snapshot; later passes of the same search keep that one.
                            expandedIds = this.manager.snapshotExpandedKeys();
                            needsRefresh = false;
                        }

                        // get the filtered and scored nodes to find hits for
                        final SearchIndex cached = this.cache.getIndex(trees.toArray(new SearchableNode[0]));

                        // The query is split on whitespace into distinct non-empty tokens, so
                        // "prod  db" gives the set {prod, db}.
                        final Set<String> tokens = Stream.of(query_.split("\\s+"))
                            .filter(( s ) -> ! s.isEmpty())
                            .map(String::toLowerCase)
                            .collect(Collectors.toSet());

                        // in order for us to build the requested tree, we'll need to actually vet out all
                        // ancestors, so that a match is shown together with the groups that contain it
                        // rather than just as a lone leaf.
                        //
                        // start with the matches - we'll work our way backwards from there
                        filteredConnections.clear();
                        // The count is taken before any ancestors are pulled in, so the status
                        // label shows hits only, not the groups added around them.
                        final Deque<ConnectionNode> remaining = new ArrayDeque<>( cached.search( tokens ) );
                        // IDs already placed in filteredConnections, so each node is added once
                        // and a child is added only after its parent.
                        final Set<UUID> included = new HashSet<>();
                        // Parent keys of every non-root node visited; they are expanded afterwards
                        // so the hits become visible.
                        final Set<String> remainingExpanded = new HashSet<>();
                        final int count = remaining.size();

                        while ( ! remaining.isEmpty() )
                        {
                            final ConnectionNode node = remaining.poll();

                            // we can skip anything already in our list of "to be output" IDs!
                            if ( included.contains( node.getId() ) )
                                continue;

                            // root nodes can always be added
                            if ( node.getParentId() == null )
                            {
                                included.add( node.getId() );
                                filteredConnections.add( node );
                                continue;
                            }

                            // we're not a root node; check if our ancestors are included
                            remainingExpanded.add( String.valueOf( node.getParentId() ) );
                            if ( ! included.contains( node.getParentId() ) )
                            {
                                final ConnectionNode parent = manager.connectionsByKey.get( String.valueOf( node.getParentId() ) );

                                // the parent may be unknown; in that case the node is dropped.
                                // otherwise handle the parent first and check the child again afterwards
                                if ( null != parent )
                                {
                                    // The node goes back first and its parent in front of it, so
                                    // the parent is handled first. With hit C under B under root
                                    // A, the deque grows to A, B, C, and the nodes are then added
                                    // in that order.
                                    remaining.addFirst( node );
                                    remaining.addFirst( parent );
                                }
                            }
                            else
                            {
                                included.add( node.getId() );
                                filteredConnections.add( node );
                                continue;
                            }
                        }

                        // and now restore the expanded list
                        restoreExpanded( remainingExpanded );

                        return count;
                    }
                }
            }
        }

        // Null or empty input shows nothing, and the set flag keeps any old snapshot from being
        // restored later.
        filteredConnections.clear();
        needsRefresh = true;
        return 0;
    }

    @Override
    public Object[] getElements( Object inputElement )
    {
        // The input must be a List; filtering runs again on every call, so each viewer refresh
        // searches anew.
        final int count = filterConnections( (List<?>)inputElement );

        if ( this.manager.showFilter && ! SwtHelper.isWidgetNullOrDisposed((Widget) this.manager.statusLabel))
        {
            // With a count of 1 this reads "1 match", otherwise e.g. "3 matches"; the parent is
            // laid out again because the text width changes.
            this.manager.statusLabel.setText(count + (count == 1 ? " match" : " matches"));
            this.manager.statusLabel.getParent().layout(true, true);
        }

        // Only root nodes are top-level elements; every deeper level comes from getChildren.
        return filteredConnections.stream()
            .filter( connection -> connection.getParentId() == null )
            .toArray();
    }

    @Override
    public Object[] getChildren( Object parentElement )
    {
        // Only groups have children: the filtered nodes whose parent ID equals this node's ID,
        // found by scanning the whole list.
        if ( parentElement instanceof ConnectionNode && ((ConnectionNode)parentElement).isGroup())
        {
            final ConnectionNode node = (ConnectionNode)parentElement;
            return filteredConnections.stream()
                .filter( connection -> node.getId().equals( connection.getParentId()) )
                .toArray();
        }

        return new Object[0];
    }

    @Override
    public Object getParent( Object element )
    {
        if ( element instanceof ConnectionNode)
        {
            final ConnectionNode node = (ConnectionNode)element;

            if ( node.getParentId() == null )
                return null;

            // The parent is looked up in the filtered list only, so a parent missing from it
            // yields null.
            for ( final ConnectionNode connection : filteredConnections )
            {
                if ( connection.getId().equals( node.getParentId()))
                    return connection;
            }
        }

        return null;
    }

    @Override
    public boolean hasChildren( Object element )
    {
        // Matches getChildren: true only for a group with at least one filtered child.
        if ( element instanceof ConnectionNode && ((ConnectionNode)element).isGroup() )
        {
            final ConnectionNode node = (ConnectionNode)element;
            return filteredConnections.stream()
                .anyMatch( connection -> node.getId().equals( connection.getParentId() ) );
        }
        return false;
    }
}
