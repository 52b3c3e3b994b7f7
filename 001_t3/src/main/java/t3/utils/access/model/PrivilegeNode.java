package t3.utils.access.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * A privilege of a role: a resource and the actions allowed on it.
 */
public class PrivilegeNode {

	/**
	 * Empty names stand for every database and every collection.
	 */
	private Resource resource = Resource.of("", "");
	private final List<ActionNode> actions = new ArrayList<>();

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public List<ActionNode> getActions() {
		return actions;
	}

	/** The privilege this tree node shows. */
	public PrivilegeNode getPrivilege() {
		// Returns itself, so the node can stand where a privilege is expected.
		return this;
	}

	public boolean isClusterWide() {
		return resource.isCluster() || resource.isAnyResource();
	}

	public boolean isDatabaseWide() {
		// Also true for an empty database name, which means every database with no collection
		// named.
		return !isClusterWide() && resource.getCollection().isEmpty();
	}

	/** The resource and the number of actions, for one line of the privilege tree. */
	public String toShortString() {
		// Example: the default resource with one action gives "db: <any>, collection: <any> (1
		// action)".
		return resource + " (" + actions.size() + (actions.size() == 1 ? " action)" : " actions)");
	}

	public static Image getIcon() {
		return IconRegistry.getImage(IconKey.Privilege);
	}

	@Override
	public String toString() {
		return resource + ": " + actions.stream().map(ActionNode::getName).collect(Collectors.joining(", "));
	}
}
