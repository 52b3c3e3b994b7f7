package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.connman.storage.AbstractConnectionStore;
import t3.utils.NamedThread;

/**
 * base behavior for the connection manager: submits connection work to a
 * thread pool, opens the connection dialog and maintains the stored
 * connection tree.
 */
public abstract class AbstractConnectionManager
{
    /**
     * Calls the overridable createExecutor while subclass fields are still unset.
     */
    public AbstractConnectionManager()
    {
        this.executor = createExecutor();
    }

    /**
     * our executor service.
     */
    private ListeningExecutorService executor;

    /**
     * tracks pending futures created by the manager
     */
    private final FutureTracker pendingFutures = new FutureTracker();


    /**
     * Shuts down the connection thread pool and replaces it with a fresh one.
     */
    public void shutdown()
    {
        Logger.debug( "Shutting down connections in progress" );
        // Interrupts running tasks; the manager stays usable because a new pool replaces this one.
        executor.shutdownNow();
        executor = createExecutor();
        // Futures of the old pool are forgotten even if they have not finished yet.
        pendingFutures.clear();
    }


    /**
     * determines whether we have any tasks in progress.
     *
     * @return flag indicating if there are any tracked tasks that are not done yet
     */
    public boolean hasPendingTasks()
    {
        // hasPending returns true when nothing is left, so this negation yields true while tracked
        // work is unfinished.
        return ! pendingFutures.hasPending();
    }


    /**
     * submits a runnable and tracks the resulting future.
     *
     * @param toRun the item to execute. may not be null (NPE)
     * @return the future of the submitted runnable
     */
    protected final synchronized ListenableFuture submit( final Runnable toRun )
    {
        final ListenableFuture future = this.executor.submit( toRun );
        this.pendingFutures.track( future );
        return future;
    }


    /**
     * submits a runnable which yields the given result value and tracks the resulting future.
     *
     * @param toRun the item to execute. may not be null (NPE)
     * @param value the result of the future once the runnable completes
     * @return the future of the submitted runnable
     */
    protected final synchronized ListenableFuture submitWithResult( final Runnable toRun, final Object value )
    {
        final ListenableFuture future = this.executor.submit( toRun, value);
        this.pendingFutures.track( future );
        return future;
    }


    /**
     * submits a callable and tracks the resulting future.
     *
     * @param toRun the callable to execute. may not be null (NPE)
     * @return the future required to get the result
     */
    protected final synchronized ListenableFuture submitCallable( final Callable toRun )
    {
        final ListenableFuture future = this.executor.submit( toRun );
        this.pendingFutures.track( future );
        return future;
    }


    /**
     * Carries out the given connection action for a node.
     *
     * @param conn        the node to connect
     * @param conTestMode the action to carry out
     * @param cLogger     the logger to report to
     * @return the thread task
     */
    public abstract Future runAction( final ConnectionNode conn, final ConnectionAction conTestMode, final ConnectionLogger cLogger );

    /**
     * expands the given tree element
     *
     * @param toExpand the element to expand
     */
    public abstract void disposeConnection( Object toExpand );

    /**
     * connects the given node.
     * @param rootConnection the node to connect to.
     * @return the thread task
     */
    public abstract Future connect( ConnectionNode rootConnection, ConnectionLogger logger );


    /// =========================================================================================
    /// dialog launching methods.
    ///
    /// all overloads route to openDialog( shell, fn, modal, mode ), which handles the setup.
    /// each extending implementation creates the actual dialog via createDialog.
    /// =========================================================================================

    /**
     * convenience proxy for openDialog( shell, null, TransferMode.OTHER ).
     *
     * @param shell the shell to use for the window created
     * @return impl-specific return type
     */
    public Object openDialog( final Shell shell )
    {
        return this.openDialog( shell, null, TransferMode.OTHER );
    }


    public Object openDialog( final Shell shell, final TransferMode transferMode )
    {
        return this.openDialog( shell, null, transferMode );
    }


    /**
     * convenience proxy for openDialog( shell, fn, false, TransferMode.OTHER ).
     *
     * @param shell      the shell to use for the window created
     * @param connection the callback handed to the dialog
     * @return impl-specific return type
     */
    public Object openDialog( final Shell shell, final Function connection )
    {
        return this.openDialog( shell, connection, false, TransferMode.OTHER );
    }


    /**
     * convenience proxy for openDialog( shell, fn, false, mode ).
     *
     * @param shell      the shell to use for the window created
     * @param connection the callback handed to the dialog
     * @return impl-specific return type
     */
    public Object openDialog( final Shell shell, final Function connection, final TransferMode transferMode )
    {
        return this.openDialog( shell, connection, false, transferMode );
    }


    /**
     * convenience proxy for openDialog( shell, fn, fModal, TransferMode.OTHER ).
     *
     * @param shell      the shell to use for the window created
     * @param connection the callback handed to the dialog
     * @param fModal     a flag to indicate if the dialog should be modal.
     * @return impl-specific return type
     */
    public Object openDialog( final Shell shell, final Function connection, final boolean fModal )
    {
        return this.openDialog( shell, connection, fModal, TransferMode.OTHER );
    }



    /**
     * opens the connection dialog. an already open dialog is cancelled first.
     *
     * @param shell        the shell to use for the window created
     * @param connection   the callback handed to the dialog
     * @param fIsModal     a flag to indicate if the dialog should be modal.
     * @param transferMode the mode of operation (migration, etc)
     * @return the dialog's result if it was closed with OK; null otherwise
     */
    public Object openDialog( final Shell shell, final Function connection, final boolean fIsModal, final TransferMode transferMode )
    {
        // At most one dialog at a time; an open one is cancelled instead of stacking a second.
        if ( getDialog() != null )
        {
            Logger.warn( "MODAL behavior of ConnectionManagerWindow was ignored" );
            getDialog().cancelPressed();
        }

        try
        {
            createDialog( shell, transferMode);
            getDialog().setConnectionFactory( connection );
            // Dangling parents and cycles are fixed before the tree is loaded into the dialog.
            repairConnections();
            getDialog().setConnections( getConnections() );
            if ( fIsModal )
            {
                getDialog().setBlockOnOpen( true );
            }

            // Blocks here for a modal dialog; getDialog may be null afterwards if the dialog was
            // released meanwhile.
            final int rval = getDialog().open();

            // Anything but OK, including cancel, returns null.
            return ( getDialog() != null && rval == Window.OK ) ? getDialog().getResult() : null;
        }
        finally
        {
            // clear our the dialog references to avoid leaks
            releaseDialog();
        }
    }


    /**
     * constructs the connection dialog
     *
     * @param shell        the shell for the dialog
     * @param transferMode the mode of operation for the dialog
     */
    protected abstract void createDialog( Shell shell, TransferMode transferMode );


    /*
     * releases the dialog created by createDialog.
     */
    protected abstract void releaseDialog();


    /**
     * Updates the connection with the given ID
     *
     * @param connectionId the ID of the connection
     */
    abstract void cloneConnection( UUID connectionId );


    /**
     * Creates a new empty connection
     * @return the new connection node
     */
    protected abstract ConnectionNode createConnectionNode();


    /**
     * Creates a new group with the given name and adds it to the connections.
     *
     * @param name     the name of the group
     * @param parentId the ID of the parent group; null for the root
     */
    public void createGroup( final String name, final UUID parentId )
    {
        final ConnectionNode newNode = createConnectionNode();

        newNode.setName( name );
        newNode.setParentId( parentId );

        newNode.setGroup( true );

        addConnection( newNode );

    }


    /**
     * Service the request to delete the connection with the given ID
     *
     * @param connectionId the ID of the connection
     * @param shell        the shell to use
     * @return the future of the request
     */
    public abstract ListenableFuture connectFromWelcome( UUID connectionId, Shell shell);


    /**
     * Service to remove the connection with the given ID
     *
     * @param connectionToDelete the ID of the connection
     * @return flag indicating success
     */
    abstract boolean editConnection( UUID connectionToDelete );

    /**
     * Removes the given connections from the stored connections, along with
     * any children they may have.
     *
     * @param connections the collection of selected connections. children are added to it.
     */
    void deleteConnections( final List connections )
    {
        // grab all the connections that we know about
        final List<ConnectionNode> allConnections = getStore().loadConnections();

        // collect the groups among the selection
        final Queue<UUID> remainingGroups = new LinkedList<>();
        for ( final ConnectionNode connection : (List<ConnectionNode>)connections )
        {
            // check for groups!
            if ( connection.isGroup() )
            {
                remainingGroups.add( connection.getId() );
            }
        }

        // Breadth-first walk over groups; a cycle in parent IDs would never end here, which
        // repairConnections is meant to prevent.
        while ( ! remainingGroups.isEmpty() )
        {
            final UUID uuid = remainingGroups.remove();

            // look through the list for anyone w/ that parent. that would be our members.
            for ( final ConnectionNode connection : allConnections )
            {
                if ( uuid.equals( connection.getParentId() ) )
                {
                    connections.add( connection );
                    if ( connection.isGroup() )
                    {
                        remainingGroups.add( connection.getId() );
                    }
                }
            }
        }

        // remove the collected set from the stored connections
        for ( final ConnectionNode connection : (List<ConnectionNode>)connections )
        {
            final UUID uuid = connection.getId();
            // Only the first entry with each ID is removed; an ID listed twice in the selection is
            // skipped the second time.
            for (int i = 0; i < allConnections.size(); i++)
            {
                if (  allConnections.get( i ).getId().equals( uuid ) )
                {
                    allConnections.remove( i );
                    break;
                }
            }
        }

        // flush the new list
        getStore().saveConnections(allConnections);
        getDialog().setConnections( getConnections() );
    }


    /**
     * Service to rename a connection.
     *
     * @param node    the connection to rename
     * @param newName the connection's new name
     */
    void renameGroup( final ConnectionNode node, final String newName )
    {
        // grab all the connections that we know about
        final List<ConnectionNode> allConnections = getStore().loadConnections();
        for ( final ConnectionNode connection : allConnections )
        {
            if ( Objects.equals( connection.getId(), node.getId() ) )
            {
                connection.setName(newName);
                node.setName(newName);
                break;
            }
        }

        // flush the connections
        getStore().saveConnections(allConnections);
    }


    /**
     * Creates a brand new parent node
     *
     * @param uuid the ID to use
     */
    abstract void createConnection( UUID uuid );


    /**
     * Service to move connections in tree to different locations
     *
     * @param targetNode ConnectionNode
     * @param sourceIds List of UUID
     * @param position DropPosition
     */
    void moveConnections( final ConnectionNode targetNode, final List sourceIds, final DropPosition position )
    {
        // grab all the connections that we know about
        ConnectionNode connection = null;
        // The list order is the display order, so a move is done by removing and reinserting at an
        // index.
        final List<ConnectionNode> allConnections = getStore().loadConnections();
        if ( sourceIds != null && ! sourceIds.isEmpty() )
        {
            for ( final UUID sourceId : (List<UUID>)sourceIds )
            {
                int sourceIndex = -1;
                int destinationIndex = -1;

                connection = null;
                if ( sourceId != null )
                {
                    // this is the target for the source connection
                    if ( targetNode != null && targetNode.getId() != null )
                    {
                        // destination is a ConnectionNode
                        ConnectionNode destination = null;
                        for (int i = 0; i < allConnections.size(); i++ )
                        {
                            final ConnectionNode current = allConnections.get(i);
                            if ( sourceId.equals( current.getId() ) )
                            {
                                // locate the source for the move
                                connection = current;
                                sourceIndex = i;
                            }

                            // For AS_FIRST_CHILD the destination is the first current child of the
                            // target, and the node is later inserted before it; a target group
                            // with no children makes the move skip.
                            if ( position == DropPosition.AS_FIRST_CHILD )
                            {
                                if (destination == null && targetNode.getId().equals(current.getParentId()))
                                {
                                    // use child node to compute a target location
                                    destinationIndex = i;
                                    destination = current;
                                }
                            }
                            else
                            {
                                // locate the destination for the move
                                if ( targetNode.getId().equals( current.getId() ) )
                                {
                                    destination = current;
                                    destinationIndex = i;
                                }
                            }

                            // we've found them both
                            if (null != connection && null != destination )
                                break;
                        }

                        // found both source and target
                        if (null == connection || null == destination || connection == destination || (position == DropPosition.ON && destination.getId().equals( connection.getParentId() )) )
                        {
                            continue;
                        }
                        else if ( position == DropPosition.ON && destination.isGroup() )
                        {
                            // change the dragged item's parent id to the drop target's
                            allConnections.remove( sourceIndex );
                            connection.setParentId(destination.getId());
                            allConnections.add( connection );
                        }
                        // drop before destination container
                        else if (position == DropPosition.BEFORE || position == DropPosition.ON || position == DropPosition.AS_FIRST_CHILD)
                        {
                            // remove the dragged item at its current location
                            allConnections.remove(sourceIndex);

                            // take over the parent id of the destination
                            connection.setParentId(destination.getParentId());

                            // need to slide back as the dest node shifts when the dragged one is removed
                            if ( sourceIndex < destinationIndex )
                            {
                                destinationIndex--;
                            }

                            // drop before the destination
                            allConnections.add( destinationIndex, connection );
                        }

                        // drop after destination container
                        else if ( position == DropPosition.AFTER )
                        {
                            // remove the dragged item at its current location
                            allConnections.remove( sourceIndex );

                            // take over the parent id of the destination
                            connection.setParentId(destination.getParentId());

                            // finally use the destination index to drop after
                            if ( sourceIndex < destinationIndex )
                            {
                                destinationIndex--;
                            }

                            // Insert just after the destination, e.g. destination 5, source 2
                            // lands at index 5.
                            allConnections.add( destinationIndex + 1, connection );
                        }
                    }
                    else
                    {
                        // at the tree root
                        for ( int i = 0; i < allConnections.size(); i++)
                        {
                            if ( sourceId.equals( allConnections.get( i ).getId() ) )
                            {
                                connection = allConnections.get( i );
                                connection.setParentId( null );
                                // Appended before removing so index i still points at the original
                                // entry when it is removed.
                                allConnections.add( connection );
                                allConnections.remove( i );
                                break;
                            }
                        }
                    }
                }
            }

            // flush the connections
            getStore().saveConnections(allConnections);

            // update the UI connections with the new order and the selection
            getRestrictionState().setConnections( (List) allConnections );
            // Selection goes to the last node processed, or null if that one was skipped.
            getDialog().setConnectionsAndSelect( allConnections, connection );
        }
    }


    /**
     * Adds the given connections to the stored connections.
     *
     * @param toPaste the connections to add.
     */
    public void addConnections( final List toPaste )
    {
        // grab all the connections that we know about
        final List<ConnectionNode> allConnections = getStore().loadConnections();

        // update the list of connections in the store
        allConnections.addAll( toPaste );
        getStore().saveConnections(allConnections);

        // set the connections in the restriction state
        getRestrictionState().setConnections( (List) allConnections );

        // add the new items to the connections window
        getDialog().setConnections( allConnections );
        getDialog().selectConnections( toPaste );
    }


    /**
     * Adds a single connection to the stored connections.
     *
     * @param connection the connection to add
     */
    protected void addConnection( final ConnectionNode connection )
    {
        // grab all the connections that we know about
        final List<ConnectionNode> allConnections = getStore().loadConnections();

        // update the list of connections in the store
        allConnections.add( connection );
        getStore().saveConnections(allConnections);

        // set the connections in the restriction state
        getRestrictionState().setConnections( (List) allConnections );

        // add the new items to the connections window
        getDialog().setConnectionsAndSelect( allConnections, connection );
    }


    /**
     * Adds the given connections to the stored connections.
     *
     * @param connections the connections to add
     */
    public void addConnectionNodes( final ConnectionNode... connections )
    {
        addConnections(Arrays.asList( connections ));
    }


    /**
     * Gets the full list of connections to display
     *
     * @return list of connections
     */
    public List getConnections()
    {
        // The restriction state always receives the same list that is handed out.
        final List connections = prepareConnections(getStore().loadConnections());
        this.getRestrictionState().setConnections( connections );
        return connections;
    }


    /**
     * Detaches nodes whose parent is missing or is not a group, breaks group cycles, and saves
     * only if something changed.
     */
    protected void repairConnections()
    {
        final List<ConnectionNode> allConnections = getStore().loadConnections();

        // bias towards a map for detecting invalid values
        boolean fixupNeeded = false;
        final Map<UUID, ConnectionNode> map = new HashMap<>();
        for ( final ConnectionNode node : allConnections )
        {
            map.put( node.getId(), node );
        }

        // Runs before the cycle check so validateHierarchy only sees parents that exist and are
        // groups.
        for ( final ConnectionNode node : allConnections )
        {
            // detect dangling connections and move them to the root
            final UUID parentId = node.getParentId();
            if ( parentId != null )
            {
                final ConnectionNode parent = map.get( parentId );
                if ( parent == null )
                {
                    Logger.error( "Detected dangling connection: " + node.getId().toString() + " " + parentId.toString() + " ... fixed" );
                    node.setParentId(null);
                    fixupNeeded = true;
                }
                else if ( ! parent.isGroup() )
                {
                    Logger.error( "Detected parent that isn't a group: " + node.getId().toString() + " " + parentId.toString() + " ... fixed" );
                    node.setParentId(null);
                    fixupNeeded = true;
                }
            }
        }


        for ( final ConnectionNode node : allConnections )
        {
            if ( node.isGroup() )
            {
                // iterate the connections to detect cycles. rather than just being
                // quiet about them, we break them and log which group was cut.
                try
                {
                    node.getGroupPath( allConnections );
                }
                catch ( final IllegalStateException ex )
                {
                    Logger.error( "Cutting group cycle at " + node.getId().toString() );
                    // Making the group a root breaks the cycle at this node, and later groups
                    // validate against the updated parents.
                    node.setParentId(null);
                    fixupNeeded = true;
                }
            }
        }

        if ( fixupNeeded )
            getStore().saveConnections(allConnections);
    }


    /**
     * Moves the given connections to the front of the stored list, at the root level.
     * At most as many connections as are selected in the restriction state are moved.
     *
     * @param connections the connections to move.
     */
    public void moveToTop( final List connections )
    {
        final AbstractConnectionStore storage = getStore();
        final List<ConnectionNode> allConnections = new ArrayList<>( getStore().loadConnections() );

        // Bounded by both the restriction state's selected count and the list length.
        for ( int i = 0; i < this.getRestrictionState().getSelectedCount() && i < connections.size(); i++ )
        {
            // remove the stored entry with the same ID and put the node at position i
            final ConnectionNode node = (ConnectionNode)connections.get(i);
            for ( int j = 0; j < allConnections.size(); j++ )
            {
                if ( Objects.equals( allConnections.get(j).getId(), node.getId() ) )
                {
                    allConnections.remove(j);
                    break;
                }
            }

            node.setParentId(null);
            allConnections.add( i, node );
        }

        // flush the connections
        storage.saveConnections(allConnections);
    }


    /**
     * Returns the connection for a given UUID
     *
     * @param connectionId the unique ID
     *
     * @return the ConnectionNode mapped to this uuid; null if there is none
     */
    public ConnectionNode findConnection( final UUID connectionId )
    {
        // Loads from the store on every call and also updates the restriction state as a side
        // effect.
        final List<ConnectionNode> connections = getConnections();
        return connections.stream()
            .filter( f -> Objects.equals( connectionId, f.getId() ) )
            .findFirst()
            .orElse( null );
    }


    /**
     * Hook to adjust the stored connections before they are displayed. Returns them unchanged by default.
     *
     * @param storedConnections the stored connections
     * @return the connections to display
     */
    protected List prepareConnections( final List storedConnections )
    {
        return storedConnections;
    }


    /**
     * apply a color to the supplied node, and all of its children.
     *
     * @param node the node to colorize. will be applied to children as well (recursively).
     */
    protected void setColor( final ConnectionNode node, final Color color )
    {
        final List<ConnectionNode> allConnections = getStore().loadConnections();

        final Queue<ConnectionNode> groups = new LinkedList<>();
        groups.add( node );
        while ( ! groups.isEmpty() )
        {
            final ConnectionNode parent = groups.poll();

            // set the color and apply the styling
            parent.getColorStore().setColor( color );

            // walk the connections list. for all matching children, apply this color
            // recursively (add them to our queue)
            for ( final ConnectionNode test : allConnections )
            {
                if (parent.getId().equals(test.getParentId()))
                {
                    groups.add(test);
                }
            }
        }
    }


    /**
     * creates an executor service for use in the manager implementation: a
     * cached thread pool with named threads, wrapped as a listening executor.
     *
     * @return the created executor service
     */
    protected ListeningExecutorService createExecutor()
    {
        // Cached pool: threads are created on demand and idle ones reused; they are daemons, so an
        // idle pool does not keep the process running after Exit.
        return MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(
                NamedThread.threadFactory("Connection Manager Thread")));
    }


    protected abstract AbstractConnectionStore getStore();

    protected abstract ConnectionDialogBase getDialog();
    protected abstract RestrictionState getRestrictionState();

    /**
     * finds the connection node by UUID, updates it from the given node and moves it to the specified parent.
     *
     * @param movedNode   the node whose data is copied into the stored one
     * @param sourceId    the id of the stored connection to update
     * @param destination the id of the new parent
     * @return false if no stored connection has the source id
     */
    protected boolean replaceAndMove( final ConnectionNode movedNode, final UUID sourceId, final UUID destination )
    {
        // our target item
        ConnectionNode sourceConnection = null;

        // grab all the connections that we know about
        final List<ConnectionNode> allConnections = getStore().loadConnections();

        // find the source.
        for ( final ConnectionNode connection : allConnections )
        {
            // A null sourceId throws a NullPointerException here.
            if ( sourceId.equals( connection.getId() ) )
            {
                sourceConnection = connection;
                // The second argument is false in every call shown here.
                sourceConnection.copyFrom(movedNode, false);
                break;
            }
        }

        // not found
        if ( null == sourceConnection )
            return false;

        // record the parent
        final UUID parentId = sourceConnection.getParentId();

        // set the parent to the destination and save
        sourceConnection.setParentId( destination );
        getStore().saveConnections(allConnections);

        // Attributes stored under the old ID are moved to the ID of the node that was copied in.
        getStore().remapAttributes( sourceConnection.getId(),  movedNode.getId());

        // update and reselect the tree nodes in the dialog
        getDialog().setConnectionsAndSelect( getConnections(), sourceConnection );

        // move the node onto its destination if the parent changed
        if ( ! Objects.equals( parentId, destination ) )
            moveConnections( findConnection( destination ), Collections.singletonList( sourceConnection.getId() ), DropPosition.ON );

        return true;
    }
}
