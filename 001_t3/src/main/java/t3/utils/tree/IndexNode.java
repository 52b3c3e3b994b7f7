package t3.utils.tree;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.ColorPreferenceStore;
import app.utils.connman.MongoConnection;

/**
 * A named entry under a CollectionNode; it adds itself to that parent when it is built.
 */
public class IndexNode extends TreeFolderNode {

	private String name;
	private final CollectionNode collection;
	private boolean selected = false;
	/** A placeholder entry such as "Loading...", not an index. */
	private boolean loading = false;
	
	public IndexNode(String name, CollectionNode parent){
		this.name = name;
		this.collection = parent;
		// Constructing is enough to attach the node; adding it to the parent again would list it
		// twice.
		parent.addChild(this);
	}

	public String getName() {
		return name;
	}

	public CollectionNode getCollection() {
		return collection;
	}

	@Override
	public DatabaseNode getParentDatabase() {
		return collection == null ? null : collection.getParentDatabase();
	}

	/** The database node: see getParentDatabase. */
	public DatabaseNode getDatabase() {
		return getParentDatabase();
	}

	/** The collection node this entry belongs to: see getCollection. */
	public CollectionNode getCollectionNode() {
		return getCollection();
	}

	/** Same as {@link #getCollection()}. */
	public CollectionNode getParentCollection() {
		return getCollection();
	}

	/** Same as {@link #getCollection()}. */
	public CollectionNode getParentElement() {
		return getCollection();
	}
	
	public String getDatabaseName(){
		return collection == null ? null : collection.getDatabaseName();
	}
	
	public String getCollectionName(){
		// Unlike getDatabaseName, which gives null, this gives an empty string when there is no
		// collection.
		return getCollection() == null ? "" : getCollection().getName();
	}
	
	/**
	 * Exact, case-sensitive match on "_id_".
	 */
	/** Whether this is the default index, the one on _id: see isIdField. */
	public boolean isDefaultIndex() {
		return isIdField();
	}

	public boolean isIdField(){
		return name.equals("_id_");
	}

	public String toString() {
		return name;
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isPlaceholder() {
		return loading;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public void setColor(Color color) {
		// Any missing link makes this a no-op, so no colour is stored under a partial key.
		if(getConnection() == null) return;
		if(getCollection() == null) return;
		if(getCollection().getParent() == null) return;

		// The key order is database, parent folder name, collection, entry name.
		getConnection().getDeploymentInfo().setColor(color, collection.getDatabaseName(), collection.getParent().getFolderName(), collection.getName(), getName());
	}
	
	@Override
	public Color getColor() {
		// Without a connection or collection, the inherited colour is used.
		if(getConnection() == null) return super.getColor();
		if(getCollection() == null) return super.getColor();

		ColorPreferenceStore cps = getConnection().getDeploymentInfo();
		// The folder part of the key is chosen here, not taken from the parent, so a colour set
		// above is read back only when the parent's folder name equals this key.
		String folder = MongoConnection.isSystemCollection(collection.getDatabaseName(), getCollection().getName()) ? "$System" : "$Collections";
		
		// The key order matches setColor: database, folder, collection, entry name.
		return cps.getColor(collection.getDatabaseName(), folder, getCollection().getName(), getName());
	}

	@Override
	public SourceItem getParentNode() {
		return getCollection();
	}

}
