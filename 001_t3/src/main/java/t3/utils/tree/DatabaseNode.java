/*
 * Represents one database of a connection in the tree. It owns four folder nodes (collections,
 * views, system collections and GridFS buckets), and each folder builds its children from the
 * names the connection has loaded. Refresh, invalidate, clear and the name-based lookups are
 * forwarded to those folders. For the tooltip, loadChildren asks the connection cache for the
 * database stats document asynchronously and hands formatted text to the caller's consumer.
 * Colours are stored per database name in the connection's deployment info.
 */
package t3.utils.tree;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import app.utils.document.Timestamped;
import t3.utils.TextUtils;
import t3.utils.tree.folders.CollectionTreeNode;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.ProcedureTreeNode;
import t3.utils.tree.folders.SystemCollectionTreeNode;

public class DatabaseNode extends SourceItem{
	private final String name;
	private final String path;
	private final ConnectionNode server;
	
	private final CollectionTreeNode collectionsFolder;
	private final FunctionsFolder functionsFolder;
	private final SystemCollectionTreeNode viewsFolder;
	private final ProcedureTreeNode usersFolder;
	
	public DatabaseNode(String name, ConnectionNode server) {
		this.name = name;
		this.server = server;
		// The path is the connection's description, a slash, then the database name, and it is
		// fixed at construction.
		this.path = server.getConnection().describe() + "/" + name;
		
		server.addDatabase(this);
		
		this.collectionsFolder = new CollectionTreeNode(this);
		this.functionsFolder = new FunctionsFolder(this);
		this.usersFolder = new ProcedureTreeNode(this);
		this.viewsFolder = new SystemCollectionTreeNode(this);
		
	}

	public void refresh() {
		collectionsFolder.refresh();
		functionsFolder.refresh();
		viewsFolder.refresh();
		usersFolder.refresh();
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getPath(){
		return this.path;
	}
	
	public List getCollections() {
		// A new list, so callers may change it; getViews and getFunctions instead return the
		// folder's own child list when it has entries.
		List list = new ArrayList();
		
		if(hasCollections()) {
			list.addAll(collectionsFolder.getChildren());
		}
		
		return list;
	}
	
	public List getViews() {
		if(hasViews())
			return viewsFolder.getChildren();
		
		return Collections.emptyList();
	}
	
	public List getFunctions(){
		if(hasFunctions())
			return functionsFolder.getChildren();
		
		return Collections.emptyList();
	}
	
	public ConnectionNode getServer(){
		return this.server;
	}

	public boolean hasCollectionOrView(String name) {
		// Asking either folder may make it build its children from the connection's loaded names.
		return collectionsFolder.hasChild(name) || viewsFolder.hasChild(name);
	}
	
	public boolean hasFunction(String name) {
		return functionsFolder.hasChild(name);
	}

	public CollectionNode getCollection(String name){
		CollectionNode res = collectionsFolder.getChild(name);
		if(res == null)
		{
			// The collections folder wins when both folders hold the same name; the system folder
			// is searched only when the collections folder has no match.
			res = viewsFolder.getChild(name);
		}
		return res;
	}
	
	public ViewNode getFunction(String name){
		return functionsFolder.getChild(name);
	}

	public BucketNode getUser(String name) {
		return usersFolder.getChild(name);
	}
	
	public String toString(){
		return this.name;
	}
	
	public boolean hasCollections() {
		return collectionsFolder.hasChildren();
	}
	
	public boolean hasViews() {
		return viewsFolder.hasChildren();
	}	

	public boolean hasUsers() {
		return usersFolder.hasChildren();
	}
	
	public boolean hasFunctions() {
		return functionsFolder.hasChildren();
	}

	public void clear()
	{
		collectionsFolder.clear();
		functionsFolder.clear();
		viewsFolder.clear();
		usersFolder.clear();
	}

	@Override
	public MongoConnection getConnection() {
		// Null when there is no server node; loadChildren then returns without reporting anything.
		return server == null ? null : server.getConnection();
	}
	
	public String getServerName()
	{
		return server == null ? "" : server.getName();
	}
	
	public void invalidate() {
		collectionsFolder.invalidate();
		functionsFolder.invalidate();
		usersFolder.invalidate();
		viewsFolder.invalidate();
	}

	public boolean isExternal() {
		return isExternalName(name);
	}

	public static boolean isExternalName(String name) {
		if(name == null) return false;
		// Compared in lower case, so "$External" and "$EXTERNAL" also match.
		return name.toLowerCase().equals("$external");
	}
	
	/**
	 * An empty list gives false. Any element that is not a DatabaseNode throws
	 * ClassCastException.
	 */
	public static boolean containsExternal(List nodes) {
		// A null element throws NullPointerException when isExternal is called on it.
		for(DatabaseNode node : (List<DatabaseNode>)nodes)
			if(node.isExternal())
				return true;
		
		return false;
	}

	@Override
	public SourceItem getParentNode() {
		return getServer();
	}

	@Override
	public void setColor(Color color) {
		// Needs a connection; the colour is keyed by this database's name.
		getConnection().getDeploymentInfo().setColor(color, getName());
	}
	
	@Override
	public Color getColor() {
		return getConnection().getDeploymentInfo().getColor(getName());
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	/** The database shows stats: see {@link #isLeaf()}. */
	@Override
	public boolean isContainer() {
		return isLeaf();
	}

	/** Hands the database stats text to the consumer: see {@link #loadChildren(Consumer, boolean)}. */
	@Override
	public void fetchToolTip(Consumer consumer, boolean reload) {
		loadChildren(consumer, reload);
	}

	@Override
	public void loadChildren(Consumer results, boolean forceRefresh) {
		// Without a consumer or a connection, nothing is loaded and nothing is reported.
		if(results == null) 
			return;

		MongoConnection conn = getConnection();
		
		if(conn == null)
			return;
		
		if(forceRefresh) {
			// Removes this database's cached stats document before loading it again.
			conn.getCache().removeDocument(getName());
		}
		
		final ListenableFuture<RootDocument> crs = conn.getCache().loadDocumentAsync(getName());
		
		// The listener runs once the future is done, so the short get below reads a finished
		// result. Each outcome sends at most one message: either an error line or the formatted
		// stats.
		crs.addListener(() -> {
			if(crs.isCancelled()) {
				results.accept(String.format("Database: %s\nCancelled", getName()));									
			}
			else {
				RootDocument stats = null;
				
				try {
					// Errors leave stats null, so only the error text is sent; a null result sends
					// nothing at all.
					stats = crs.get(100, TimeUnit.MILLISECONDS);
				}
				catch (ExecutionException e) {
					results.accept(String.format("Database: %s\nUnable to retrieve collection stats.", getName()));
				}
				catch (InterruptedException e) {
					results.accept(String.format("Database: %s\nInterrupted", getName()));
				}
				catch (TimeoutException e) {
					results.accept(String.format("Database: %s\nTimed out", getName()));
				}
				
				if(stats != null)
				{
					results.accept(formatStats(stats));
				}
			}
		}, 
		// run the listener on the thread that completes the future
		r -> r.run());										
	}
	
	private static String formatStats(RootDocument stats) {
		if(stats == null) return "";

		List l = new ArrayList<>();
		
		try {
			Object obj = stats.get("db");
			// Each field is added only when it is present with the expected type, so stats holding
			// just db "test" and collections 3 give "Database: test\nCollections: 3".
			if(obj instanceof String) {
				l.add("Database: " + obj.toString());
			}

			obj = stats.get("collections");
			if(obj instanceof Number) {
				// Counts use US grouping, so 1234567 shows as "1,234,567"; sizes go through
				// TextUtils.formatSize instead.
				l.add("Collections: " + NumberFormat.getNumberInstance(Locale.US).format(obj));
			}

			obj = stats.get("objects");
			if(obj instanceof Number) {
				l.add("Objects: " + NumberFormat.getNumberInstance(Locale.US).format(obj));
			}
			
			obj = stats.get("dataSize");
			if(obj instanceof Number) {
				l.add("Data Size: " + TextUtils.formatSize((Number)obj));
			}
			
			obj = stats.get("storageSize");
			if(obj instanceof Number) {
				l.add("Storage Size: " + TextUtils.formatSize((Number)obj));
			}

			obj = stats.get("indexes");
			if(obj instanceof Number) {
				l.add("Indexes: " + NumberFormat.getNumberInstance(Locale.US).format(obj));
			}
			
			obj = stats.get("indexSize");
			if(obj instanceof Number) {
				l.add("Index Size: " + TextUtils.formatSize((Number)obj));
			}
			
			if(stats instanceof Timestamped) {
				// The fetch time is shown only for stats documents that carry a timestamp, and it
				// is formatted in the default time zone.
				l.add("Stats Fetched: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format( ((Timestamped)stats).getTimestamp()));
			}
		}
		catch (Throwable e) {}
		
		// Any exception while reading fields is swallowed, so the lines gathered before it are
		// still returned; an empty list gives an empty string.
		return String.join("\n", l);
	}

	/** Whether the collections of this database have been loaded. */
	public boolean isLoaded() {
		// Asking may itself try to build the collections from the connection's loaded names.
		return collectionsFolder.isLoaded();
	}

	public CollectionTreeNode getCollectionsFolder() {
		return collectionsFolder;
	}

	/** The collections folder node: see getCollectionsFolder. */
	public CollectionTreeNode getItemNode() {
		return getCollectionsFolder();
	}

	public FunctionsFolder getFunctionsFolder() {
		return functionsFolder;
	}

	public SystemCollectionTreeNode getViewsFolder() {
		return viewsFolder;
	}

	public ProcedureTreeNode getUsersFolder() {
		return usersFolder;
	}
	
}
