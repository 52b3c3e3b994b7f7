/*
 * Deletes one array element from one document. It gives the owner the document _id, the array and
 * a one-item index list parsed from the element name; fewer than one affected element is an error.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.MongoConnection;
import app.utils.document.ArrayValue;

/**
 * Removes one element, given by its index, from an array of one document.
 */
class RemoveElementCommand extends UpdateTaskCommand {

	final Object _id;
	final List pathSegments;
	final String elementName;
	final ArrayValue array;

	RemoveElementCommand(MongoDocsEditor owner, MongoConnection connection, String database, String collection, Object _id,
			List pathSegments, String elementName, ArrayValue array) {
		super(owner, connection, database, collection);
		this._id = _id;
		this.pathSegments = pathSegments;
		this.elementName = elementName;
		this.array = array;
	}

	@Override
	public void execute() {
		List indexes = new ArrayList();
		// The element name is the decimal index, so "3" becomes 3; a name that is not a number
		// throws NumberFormatException before anything is written.
		indexes.add(Integer.parseInt(elementName));
		affectedCount = owner.removeArrayElements(getMongoCollection(), _id, array, indexes);
		if (affectedCount < 1) {
			throw new IllegalStateException("Could not remove array element " + elementName);
		}
	}
}
