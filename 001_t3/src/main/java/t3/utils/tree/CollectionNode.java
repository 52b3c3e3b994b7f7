/*
 * Represents one collection in the connection tree. It keeps a list of IndexNode children and
 * answers GridFS questions from the collection name and the names of its siblings in the database
 * node. It also decides whether collection stats may be shown. For tooltips it asks the connection
 * cache for stats asynchronously and turns the returned document into labelled lines, or into a
 * short error line when the load fails.
 */
package t3.utils.tree;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.RootDocument;
import app.utils.document.Timestamped;
import t3.utils.tree.registry.NodeRegistry;

/**
 * Tree node for a collection; its children are IndexNode entries, and it registers itself
 * with the registry on construction.
 */
public class CollectionNode extends CollectionItemNode {
	/**
	 * Holds IndexNode objects only, since hasChild, getChild and hasLoadedChildren cast each
	 * element to IndexNode. Each IndexNode adds itself here from its constructor, so addChild is
	 * normally reached through that constructor.
	 */
	private final List children = new ArrayList();

	public CollectionNode(String name, NodeRegistry registry) {
		super(name, registry);
		registry.register(this);
	}

	/**
	 * The placeholder entry adds itself through the IndexNode constructor. Because it is flagged
	 * as loading, hasLoadedChildren reports false while it is the only child.
	 */
	public void showLoading() {
		new IndexNode("Loading...", this).setLoading(true);
	}

	@Override
	public String getDisplayName() {
		return stripGridFsSuffix(name);
	}

	/**
	 * Looks for the partner collection in the same database: "fs.files" checks for "fs.chunks",
	 * and "fs.chunks" checks for "fs.files". A name with neither suffix is never part of a pair.
	 */
	@Override
	public boolean hasCompanionCollection() {
		if (name.endsWith(".files")) {
			String base = name.substring(0, name.length() - ".files".length());
			return parent.getDatabaseNode().hasCollectionOrView(base + ".chunks");
		} else if (name.endsWith(".chunks")) {
			String base = name.substring(0, name.length() - ".chunks".length());
			return parent.getDatabaseNode().hasCollectionOrView(base + ".files");
		}

		return false;
	}

	public static boolean isGridFsName(String name) {
		if (name.endsWith(".files")) {
			return true;
		}
		if (name.endsWith(".chunks")) {
			return true;
		}
		return false;
	}

	/**
	 * Cuts ".files" or ".chunks" from the end, so "photos.files" gives "photos". A name with
	 * neither suffix gives an empty string, not the name itself.
	 */
	public static String stripGridFsSuffix(String name) {
		if (name.endsWith(".files")) {
			return name.substring(0, name.length() - ".files".length());
		}
		if (name.endsWith(".chunks")) {
			return name.substring(0, name.length() - ".chunks".length());
		}
		return "";
	}

	/** Whether the name has a GridFS suffix (".files" or ".chunks"). */
	public boolean isGridFsItem() {
		return isGridFsName(getName());
	}

	/** Whether this collection belongs to a GridFS bucket: see isBucketCollection. */
	public boolean isGridFsBucket() {
		return isBucketCollection();
	}

	public boolean isNodeBusy() {
		return false;
	}

	public void addChild(IndexNode node) {
		this.children.add(node);
	}

	public List getChildren() {
		return children;
	}

	public void removeChild(IndexNode node) {
		children.remove(node);
	}

	/**
	 * Both lookups scan the list in order and match names exactly. getChild returns the first
	 * match, or null when none matches.
	 */
	public boolean hasChild(String name) {
		for (Object obj : children) {
			IndexNode child = (IndexNode) obj;
			if (child.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public IndexNode getChild(String name) {
		for (Object obj : children) {
			IndexNode child = (IndexNode) obj;
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Two nodes count as the same collection when their names and database names are equal; the
	 * connection is not compared.
	 */
	public boolean isSameCollection(CollectionNode other) {
		if (other == null) {
			return false;
		}
		return name.equals(other.getName()) && this.getDatabaseName().equals(other.getDatabaseName());
	}

	/**
	 * A single placeholder child, such as the "Loading..." entry, means nothing has loaded yet;
	 * an empty list still counts as loaded.
	 */
	public boolean hasLoadedChildren() {
		if (children.size() == 1 && ((IndexNode) children.get(0)).isPlaceholder()) {
			return false;
		}
		return true;
	}

	public void clear() {
		children.clear();
	}

	/**
	 * Stats need a non-null name outside the "system." prefix, a connection, a server at version
	 * 3.2.0 or later, and a database other than admin, local or config. Each check returns false
	 * as soon as it fails.
	 */
	public boolean canShowStats() {
		if (name == null) {
			return false;
		}
		if (name.startsWith("system.")) {
			return false;
		}
		final MongoConnection connection = getConnection();
		if (connection == null) {
			return false;
		}
		if (!connection.isVersionOrLater(ServerVersion.of(3, 2, 0))) {
			return false;
		}
		return isUserDatabase(getDatabaseName());
	}

	/**
	 * Only the names admin, local and config are excluded; any other name, null included, counts
	 * as a user database.
	 */
	public static boolean isUserDatabase(String dbName) {
		if ("admin".equals(dbName)) {
			return false;
		}
		if ("local".equals(dbName)) {
			return false;
		}
		if ("config".equals(dbName)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public void fetchToolTip(final Consumer consumer, boolean reload) {
		if (consumer == null) {
			return;
		}
		final MongoConnection connection = getConnection();
		if (connection == null) {
			return;
		}
		if (reload) {
			connection.getCache().removeStats(getDatabaseName(), getName());
		}
		final ListenableFuture future = connection.getCache().loadStatsAsync(getDatabaseName(), getName());
		// The executor just calls run, so the listener runs on the thread that completes the
		// future, or at once if the future is already done. By then the future is finished, so the
		// 100 ms get does not wait. A failure is reported as the collection name followed by one
		// status line, and a successful null result reports nothing.
		future.addListener(() -> {
			if (future.isCancelled()) {
				consumer.accept(String.format("Collection: %s\nCancelled", getName()));
				return;
			}
			RootDocument doc = null;
			try {
				doc = (RootDocument) future.get(100, TimeUnit.MILLISECONDS);
			} catch (ExecutionException e) {
				consumer.accept(String.format("Collection: %s\nUnable to retrieve collection stats.", getName()));
			} catch (InterruptedException e) {
				consumer.accept(String.format("Collection: %s\nInterrupted", getName()));
			} catch (TimeoutException e) {
				consumer.accept(String.format("Collection: %s\nTimed out", getName()));
			}

			if (doc != null) {
				consumer.accept(formatStats(doc));
			}
		}, runnable -> runnable.run());
	}

	/**
	 * Builds one line per recognised stats field and skips fields that are missing or of another
	 * type. For example, ns "shop.orders" and count 12345 give "Collection: shop.orders\nCount:
	 * 12,345", because Locale.US groups digits with commas. Returns null when no line was
	 * produced.
	 */
	private static String formatStats(RootDocument doc) {
		if (doc == null) {
			return null;
		}
		List list = new ArrayList();
		// Any exception while reading fields is swallowed, so the lines gathered before it are
		// still returned.
		try {
			final Object ns = doc.get("ns");
			if (ns instanceof String) {
				list.add("Collection: " + ns.toString());
			}
			final Object count = doc.get("count");
			if (count instanceof Number) {
				list.add("Count: " + NumberFormat.getNumberInstance(Locale.US).format(count));
			}
			final Object size = doc.get("size");
			if (size instanceof Number) {
				list.add("Size: " + TextUtils.formatSize((Number) size));
			}
			final Object storageSize = doc.get("storageSize");
			if (storageSize instanceof Number) {
				list.add("Storage Size: " + TextUtils.formatSize((Number) storageSize));
			}
			final Object indexes = doc.get("nindexes");
			if (indexes instanceof Number) {
				list.add("Indexes: " + NumberFormat.getNumberInstance(Locale.US).format(indexes));
			}
			final Object totalIndexSize = doc.get("totalIndexSize");
			if (totalIndexSize instanceof Number) {
				list.add("Total Index Size: " + TextUtils.formatSize((Number) totalIndexSize));
			}
			// Only documents that carry a timestamp get the fetch time, formatted in the default
			// time zone with its name.
			if (doc instanceof Timestamped) {
				list.add("Stats Fetched: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(((Timestamped) doc).getTimestamp()));
			}
		} catch (Throwable ignore) {
		}
		if (list.isEmpty()) {
			return null;
		}
		return String.join("\n", list);
	}
}
