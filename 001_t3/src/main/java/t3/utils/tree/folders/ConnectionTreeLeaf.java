package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.connman.MongoConnection;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SourceItem;
import t3.utils.tree.TreeFolderNode;

/**
 * A folder under a database node (collections, views, system collections, GridFS buckets). Its
 * children are built from the names the connection has loaded for the database; until then it
 * has none.
 */
public abstract class ConnectionTreeLeaf<T extends CollectionItemNode> extends TreeFolderNode {

	private final DatabaseNode database;

	/** Null until the names are loaded. */
	private List<T> children;

	protected ConnectionTreeLeaf(DatabaseNode database) {
		this.database = database;
	}

	/** The names of the children, from the connection's loaded data; null when not loaded yet. */
	protected abstract List<?> loadNames(MongoConnection connection, String database);

	/** Builds the child for a loaded name; the child adds itself to this folder. */
	protected abstract void createChild(Object name);

	/** The key under which colours of this folder's children are kept. */
	public abstract String getFolderName();

	public DatabaseNode getDatabaseNode() {
		return database;
	}

	@Override
	public DatabaseNode getParentDatabase() {
		return database;
	}

	@Override
	public SourceItem getParentNode() {
		return database;
	}

	public String getDatabaseName() {
		return database.getName();
	}

	public String getConnectionName() {
		return database.getServerName();
	}

	public List<T> getChildren() {
		// A null names list leaves children null, so the next call tries again; once loaded, the
		// list is reused until invalidate.
		if (children == null) {
			MongoConnection connection = getConnection();
			List<?> names = connection == null ? null : loadNames(connection, getDatabaseName());
			if (names != null) {
				// The list must exist before createChild, because each child calls addChild on
				// this folder; assigning it after the loop would replace the list the children
				// were just added to.
				children = new ArrayList<>();
				for (Object name : names) {
					createChild(name);
				}
			}
		}
		// The empty list for the unloaded state is immutable.
		return children == null ? Collections.emptyList() : children;
	}

	/** Whether the children are known: the connection has loaded them. */
	public boolean isLoaded() {
		// This tries to load first, so asking whether the folder is loaded may load it.
		getChildren();
		return children != null;
	}

	public void addChild(T child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public void removeChild(CollectionItemNode child) {
		if (children != null) {
			children.remove(child);
		}
	}

	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	public boolean hasChild(String name) {
		return getChild(name) != null;
	}

	public T getChild(String name) {
		for (T child : getChildren()) {
			// The match is case-sensitive; among duplicate names, the first child wins.
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/** Drops the children, to be built again from the connection's data when next asked for. */
	public void invalidate() {
		children = null;
	}

	/** Builds the children again from the connection's data. */
	public void refresh() {
		invalidate();
		getChildren();
	}

	/** Removes all children; the folder stays loaded. */
	public void clear() {
		if (children != null) {
			// The list stays non-null, so getChildren does not reload it.
			children.clear();
		}
	}
}
