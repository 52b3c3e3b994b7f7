package t3.utils.tree;

import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.utils.tree.folders.ConnectionTreeLeaf;

/**
 * Base class for named items under a ConnectionTreeLeaf. Colour and connection lookups go through
 * the parent's DatabaseNode.
 */
public abstract class CollectionItemNode extends TreeFolderNode {
	
	protected ConnectionTreeLeaf parent;
	protected String name;
	protected final String path;
	private boolean selected = false;
	
	public CollectionItemNode(String name, ConnectionTreeLeaf parent){
		
		if(parent == null)
		{
			Logger.error("Creating ListCollectionsNode with null parent!");
		}
		
		this.parent = parent;
		this.name = name;
		// The path is fixed here; setName does not update it, so after renaming "a" to "b" the
		// path still ends in ".a".
		this.path = parent == null ? name : parent.getDatabaseNode().getPath() + "." + name;
	}
		
	public ConnectionTreeLeaf getParent(){
		return parent;
	}

	@Override
	public DatabaseNode getParentDatabase() {
		return parent == null ? null : parent.getDatabaseNode();
	}

	/** The database node: see getParentDatabase. */
	public DatabaseNode getDatabase() {
		return getParentDatabase();
	}

	/** The database node: see getParentDatabase. */
	public DatabaseNode getDatabaseNode() {
		return getParentDatabase();
	}

	/** The connection of this collection: see getConnection. */
	public MongoConnection getCollectionConnection() {
		return getConnection();
	}

	/** Whether this is the files or chunks collection of a GridFS bucket whose companion exists. */
	public boolean isBucketCollection() {
		return hasCompanionCollection();
	}

	/** The bucket name: the name without its ".files"/".chunks" suffix. */
	public String getBucketName() {
		return CollectionNode.stripGridFsSuffix(getName());
	}

	public String getDatabaseName(){
		DatabaseNode parentNode = getParentDatabase();
		// Gives an empty string, not null, when no database is reachable.
		return parentNode == null ? "" : parentNode.getName();
	}
	
	@Override
	public MongoConnection getConnection() {
		DatabaseNode c = getParentDatabase();
		if(c == null) return null;
		
		ConnectionNode cc = c.getServer();
		if(cc == null) return null;
		
		return cc.getConnection();
	}

	public void remove(){
		// Without a parent, removal does nothing.
		if(parent == null)
			return;

		parent.removeChild(this);
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** A placeholder item (for example "Couldn't load!") is marked selected: it stands for no collection. */
	public boolean isUnavailable() {
		return isSelected();
	}

	public String getDisplayName() {
		return getName();
	}

	/** Whether the collection has a companion (a GridFS ".files"/".chunks" pair). */
	public boolean hasCompanionCollection() {
		return false;
	}

	public boolean isView() {
		return false;
	}

	/** Whether the item groups collections (a GridFS bucket) rather than being one. */
	public boolean isFolder() {
		return false;
	}

	/** Hands the detail lines of this item to the consumer; an item without details gives none. */
	@SuppressWarnings("rawtypes")
	public void collectDetails(java.util.function.Consumer consumer, boolean forParent) {
	}

	public String getSubtitle(){
		return "";
	}
	
	public boolean isReadOnly(){
		return false;
	}
	
	public String getName() {
		return this.name;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public String getPath() {
		return path;
	}
	
	public String toString() {
		return name;
	}
	
	@Override
	public Color getColor() {
		if(getConnection() == null) return super.getColor();
		if(getParent() == null) return super.getColor();
		
		// Colours are keyed by the current name, so after a rename the colour set under the old
		// name is no longer found.
		return getConnection().getDeploymentInfo().getColor(getDatabaseName(), getParent().getFolderName(), getName());
	}
	
	@Override
	public void setColor(Color color) {
		if(getConnection() == null) return;
		if(getParent() == null) return;
		
		getConnection().getDeploymentInfo().setColor(color, getDatabaseName(), getParent().getFolderName(), getName());
	}

	@Override
	public SourceItem getParentNode() {
		return getParent();
	}
	
}
