/*
 * Builds ViewNode children from the view definitions the connection has loaded for the database.
 * Unlike the name-based folders, each loaded element here is a ViewDefinition, which createChild
 * casts.
 */
package t3.utils.tree.folders;

import java.util.List;

import app.utils.connman.MongoConnection;
import app.utils.connman.ViewDefinition;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ViewNode;

/**
 * The "Views" folder of a database.
 */
public class FunctionsFolder extends ConnectionTreeLeaf<ViewNode> {

	public FunctionsFolder(DatabaseNode database) {
		super(database);
	}

	@Override
	protected List<?> loadNames(MongoConnection connection, String database) {
		return connection.getViews(database);
	}

	@Override
	protected void createChild(Object view) {
		new ViewNode((ViewDefinition) view, this);
	}

	/**
	 * Appends an already built node, with the same effect as addChild.
	 */
	public void addNode(ViewNode node) {
		addChild(node);
	}

	@Override
	public String getFolderName() {
		return "$Views";
	}

	@Override
	public String getName() {
		return "Views";
	}
}
