package t3.utils.access.model;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.RootDocument;

/**
 * A database user: name, database, the password to set (empty when unchanged), custom data and
 * the roles granted directly and inherited.
 */
public class ConnectionUser {

	private String name;
	private String db;
	private String password = "";
	private RootDocument customData;
	private final List<Role> roles = new ArrayList<>();
	private final List<Role> inheritedRoles = new ArrayList<>();

	public ConnectionUser(String name, String db) {
		this.name = name;
		this.db = db;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDb() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public RootDocument getCustomData() {
		return customData;
	}

	public void setCustomData(RootDocument customData) {
		this.customData = customData;
	}

	public List<Role> getRoles() {
		// Returns the live list, so changes by the caller change the user.
		return roles;
	}

	public List<Role> getInheritedRoles() {
		return inheritedRoles;
	}

	/** Adds the roles the user does not have yet. */
	public void addRoles(List<Role> added) {
		for (Role role : added) {
			// Uses Role.equals, so duplicates inside the added list are also added only once.
			if (!roles.contains(role)) {
				roles.add(role);
			}
		}
	}

	public void addInheritedRole(Role role) {
		if (!inheritedRoles.contains(role)) {
			inheritedRoles.add(role);
		}
	}

	public void removeRoles(List<Role> removed) {
		if (removed != null) {
			// Only direct roles are removed, and null does nothing.
			roles.removeAll(removed);
		}
	}

	/** True when one of the user's direct roles matches the filter (the blank role matches all). */
	public boolean hasRole(Role filter) {
		// The filter's name must not be null. Only direct roles are checked, not inherited ones.
		if (filter == null || filter.getName().isEmpty()) {
			return true;
		}
		for (Role role : roles) {
			if (role.matches(filter)) {
				return true;
			}
		}
		return false;
	}

	/** A copy for editing; its role lists are new lists of the same roles. */
	public ConnectionUser copy() {
		ConnectionUser copy = new ConnectionUser(name, db);
		copy.updateFrom(this);
		return copy;
	}

	/** Takes over name, database, password, custom data and roles of the other user. */
	public void updateFrom(ConnectionUser other) {
		name = other.name;
		db = other.db;
		password = other.password;
		// Custom data is shared by reference, not copied.
		customData = other.customData;
		// Copied before clearing, so that updateFrom(this) keeps the roles instead of emptying
		// them.
		List<Role> otherRoles = new ArrayList<>(other.roles);
		List<Role> otherInherited = new ArrayList<>(other.inheritedRoles);
		roles.clear();
		roles.addAll(otherRoles);
		inheritedRoles.clear();
		inheritedRoles.addAll(otherInherited);
	}

	@Override
	public String toString() {
		return name + "@" + db;
	}
}
