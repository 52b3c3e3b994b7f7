/*
 * Holds a privilege action's name, fixed at construction, and a description that can be changed.
 */
package t3.utils.access.model;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * One privilege action (such as find or insert) with its description.
 */
public class ActionNode {

	private final String name;
	private String description;

	public ActionNode(String name) {
		// With no description given, the empty string is used, so this constructor never leaves
		// the description null.
		this(name, "");
	}

	public ActionNode(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Static, so every action shares the single icon IconRegistry returns for IconKey.Privilege.
	 */
	public static Image getIcon() {
		return IconRegistry.getImage(IconKey.Privilege);
	}

	@Override
	public String toString() {
		// Only the name, so lists and trees show the action without its description.
		return name;
	}
}
